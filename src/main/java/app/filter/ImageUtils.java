/*
 * Bitmap and media helpers: lists external MediaStore image paths as ToggleItems, decodes bitmaps
 * from assets, scales a bitmap to fit inside a box, and fills an exact size by centre-cropping.
 */
package app.filter;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.util.ToggleItem;

public class ImageUtils {

    static public ArrayList<ToggleItem> loadImages(Activity activity) {
        ArrayList<ToggleItem> list = new ArrayList<ToggleItem>();
        Uri path = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String path_column_index;
        String bucket_name_column_index;



        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        };

        Cursor cursor = activity.getContentResolver()
                .query(path,projection,null,null,null);
        if (cursor == null) {
            return list;
        }

        try {
            path_column_index = MediaStore.Images.ImageColumns.DATA;
            bucket_name_column_index = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
            int column_index = cursor.getColumnIndexOrThrow(path_column_index);
            // The returned index is discarded, so this call only makes the method throw when the
            // bucket column is absent.
            cursor.getColumnIndexOrThrow(bucket_name_column_index);

            while (cursor.moveToNext()) {
                String imgPath = cursor.getString(column_index);
                list.add(new ToggleItem(imgPath));
            }
        } finally {
            // Closes the cursor even if a column lookup throws.
            cursor.close();
        }
        return list;
    }

    /**
     * Returns null when the asset cannot be opened, and decodeStream likewise gives null for data
     * it cannot decode.
     */
    static public Bitmap loadAssetBitmap(Context context, String assetPath) {
        AssetManager assetManager = context.getAssets();
        Bitmap image = null;

        try {
            InputStream stream = assetManager.open(assetPath);
            try {
                image = BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return image;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {

        // When either bound is zero or negative, the original bitmap is returned unchanged.
        if (height > 0 && width > 0) {
            int image_w = bitmap.getWidth();
            int image_h = bitmap.getHeight();
            float factor = (float) image_w / (float) image_h;
            float frame_factor = (float) width /(float) height;
            // if the frame is wider than the image, fit it by height, and vice versa
            if(frame_factor > factor){
                width = (int)((float)height*factor);
            } else {
                height = (int)((float)width / factor);
            }
            // create the bitmap
            bitmap = Bitmap.createScaledBitmap(
                    bitmap, width,
                    height, true);
        }
        return bitmap;
    }

    /**
     * Takes height before width. The larger scale factor fills the whole target: for a 400x200
     * bitmap into 100x100, the factor is max(0.25, 0.5) = 0.5, so the bitmap becomes 200x100 at
     * left -50, and 50 px is cut from each side.
     */
    public static Bitmap cropCenter(Bitmap bitmap, int height, int width){
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float factor = Math.max((float)width/bitmapWidth, (float)height/bitmapHeight);

        float scaledImageViewWidth = bitmapWidth * factor;
        float scaledImageViewHeight = bitmapHeight * factor;

        float left = (width - scaledImageViewWidth) / 2;
        float top = (height - scaledImageViewHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledImageViewWidth, top + scaledImageViewHeight);

        // The output keeps the source bitmap's config.
        Bitmap dest = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(bitmap, null, targetRect, null);
        return dest;
    }
}
