package repository;

import android.content.Context;
import android.graphics.Bitmap;

import app.filter.ImageState;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the preset tiles of a filter list; getTiles runs each tile's thumbnail through its
 * chain and hands the finished tiles over, leaving the collection empty.
 */
public class EffectRepository {
    public static List<ImageState> tiles = new ArrayList<>();

    public static void clear() {
        tiles.clear();
    }

    public static void add(ImageState tile) {
        tiles.add(tile);
    }

    public static List<ImageState> getTiles(Context context) {
        List<ImageState> done = new ArrayList<>();
        for (ImageState tile : tiles) {
            if (tile.bitmap != null) {
                tile.bitmap = tile.editState.applyAll(tile.bitmap.copy(Bitmap.Config.ARGB_8888, true));
            }
            done.add(tile);
        }
        tiles.clear();
        return done;
    }
}
