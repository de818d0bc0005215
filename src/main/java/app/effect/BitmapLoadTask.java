package app.effect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramerel.frame.async.MyAsyncTask2;

import hairstyes.color.changer.R;

import hairstyle.changer.color.imageloader.state.entity.GridViewItem;

import java.lang.ref.WeakReference;

/**
 * BitmapLoadTask: Extracts image from GridViewItem on a background thread.
 * Updates ImageView safely once done.
 */
public class BitmapLoadTask extends MyAsyncTask2<Long, Void, Bitmap> {
    public long key = 0; // set when the task starts running

    public final WeakReference<ImageView> imageViewRef;
    public GridViewItem item;
    public boolean useOriginal;
    public Context context;
    public int size;

    public BitmapLoadTask(Context context, ImageView imageView, GridViewItem item, boolean useOriginal, int size) {
        imageViewRef = new WeakReference<>(imageView);
        this.item = item;
        this.useOriginal = useOriginal;
        this.context = context;
        this.size = size;
    }

    /**
     * Cancels the task attached to the view unless it is already loading the given key.
     * Returns true when a new load should be started.
     */
    public static boolean cancelPotentialWork(long key, ImageView imageView) {
        BitmapLoadTask bitmapLoadTask = getBitmapLoadTask(imageView);

        if (bitmapLoadTask == null) {
            return true;
        }

        if (bitmapLoadTask.key == 0 || bitmapLoadTask.key != key) {
            bitmapLoadTask.cancel(true);
            return true;
        }

        return false;
    }

    /**
     * Extracts the attached BitmapLoadTask from a TaskDrawable, if present.
     */
    public static BitmapLoadTask getBitmapLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof TaskDrawable) {
                return ((TaskDrawable) drawable).getTask();
            }
        }
        return null;
    }

    // -------------------------
    // --- ASYNC EXECUTION ---
    // -------------------------

    @Override
    public Bitmap doInBackground(Long... keys) {
        key = keys[0];
        Bitmap bitmap = null;

        try {
            if (useOriginal && item.getImagePath() != null) {
                bitmap = item.getOriginImageByUri(size);
            } else {
                bitmap = item.getImage();
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }

        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(context, context.getString(R.string.exception_load_bitmap), Toast.LENGTH_SHORT).show();
        }

        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
            final ImageView imageView = imageViewRef.get();
            final BitmapLoadTask bitmapLoadTask = getBitmapLoadTask(imageView);

            if (this == bitmapLoadTask && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    // -----------------------
    // --- INNER CLASS ---
    // -----------------------

    /**
     * Custom Drawable that holds a reference to a running BitmapLoadTask.
     * Used to cancel previous async tasks safely.
     */
    public static class TaskDrawable extends BitmapDrawable {
        public final WeakReference<BitmapLoadTask> task;

        public TaskDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
            super(res, bitmap);
            this.task = new WeakReference<>(task);
        }

        public BitmapLoadTask getTask() {
            return task.get();
        }
    }
}
