package hairstyle.changer.color.imageloader.state.entity;

import android.graphics.Bitmap;

import matrixutil.GalleryHelper;

/** One photo of an album grid, by its file path. */
public class GridViewItem {
    public static final int THUMB_SIZE = 300;
    public String imagePath;

    public GridViewItem(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    /** The photo, decoded at about size pixels on its longer side (null when unreadable). */
    public Bitmap getOriginImageByUri(int size) {
        return GalleryHelper.loadScaledBitmap(imagePath, 0, size);
    }

    /** The photo's grid thumbnail. */
    public Bitmap getImage() {
        return getOriginImageByUri(THUMB_SIZE);
    }
}
