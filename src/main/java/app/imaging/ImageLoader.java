package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import app.image.ImageUtils;
import matrixutil.GalleryHelper;

public class ImageLoader {
    /**
     * Decodes the image at path with the power-of-two sample size that brings its longer side to
     * maxSize or less, upright by its EXIF orientation; sampleOut[0] gets the sample size and
     * rotationOut[0] the rotation in degrees.
     */
    public static Bitmap loadBitmap(String path, int maxSize, int[] sampleOut, int[] rotationOut) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int orientation = 0;
        try {
            orientation = ImageUtils.readExifOrientation(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sampleOut[0] = sampleSize;
        rotationOut[0] = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        return bitmap == null ? null : GalleryHelper.applyExifOrientation(bitmap, orientation);
    }

    /** The longer side of the screen, in pixels. */
    public static int getMaxImageSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
