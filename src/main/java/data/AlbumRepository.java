/*
 * Builds the saved-photo album by keeping the image files of the app's Pictures subfolder,
 * ordering them by modification time and adding each path to both the album's path list and its
 * grid items.
 */
package data;

import android.app.Activity;
import android.os.Environment;

import hairstyes.color.changer.R;
import hairstyle.changer.color.imageloader.state.entity.GridViewItem;
import hairstyle.changer.color.support.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The photos the app saved, from its folder under Pictures (R.string.directory), newest first,
 * as one album; no album when the folder holds none.
 */
public class AlbumRepository {

    public static List<Album> loadAlbums(Activity activity) {
        List<Album> albums = new ArrayList<>();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.directory));
        // The name is lowercased before matching, so "IMG.JPEG" passes while "a.gif" does not;
        // listFiles gives null when the folder is missing.
        File[] files = dir.listFiles((folder, name) -> name.toLowerCase().matches(".*\\.(png|jpe?g|webp)"));
        if (files == null || files.length == 0) {
            return albums;
        }
        // Comparing b before a reverses the order: files stamped 200 and 100 come out 200 first.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        Album album = new Album();
        album.name = dir.getName();
        album.gridItems = new ArrayList<>();
        // Both lists grow in one loop, so index i names the same file in each.
        for (File file : files) {
            album.imagePathList.add(file.getAbsolutePath());
            album.gridItems.add(new GridViewItem(file.getAbsolutePath()));
        }
        albums.add(album);
        return albums;
    }
}
