/*
 * Lists the bundled stickers: one type 3 item per image in the asset folders "stickers" and
 * "stickerDefault", with its asset path, in folder order.
 */
package app.ui;

import android.content.Context;

import hairstyle.changer.color.support.source.presenter.StickerGridItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerProvider {

    public static List<StickerGridItem> getStickers(Context context) {
        List<StickerGridItem> items = new ArrayList<>();
        for (String folder : new String[]{"stickers", "stickerDefault"}) {
            try {
                for (String name : context.getAssets().list(folder)) {
                    StickerGridItem item = new StickerGridItem(-1, folder + "/" + name);
                    item.setType(3);
                    items.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return items;
    }
}
