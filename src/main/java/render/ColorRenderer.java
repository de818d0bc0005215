/*
 * Makes the colour layer of the hair and skin colour tool: the photo's shading in one colour.
 * Each layer pixel is the colour times (scale + (1 - scale) × the photo pixel's luminance), with
 * the photo pixel's alpha, so the layer keeps the light and dark of the hair and a black pixel
 * still shows the colour at `scale`. Renders run one at a time on a background thread, in the
 * order asked; each result is written on the activity's UI thread into the one colour bitmap that
 * getColorBitmap returns, so a paint that shades with that bitmap follows the new colour.
 */
package render;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ColorRenderer {

    public interface OnResultListener {
        void onResult(Bitmap colorBitmap);
    }

    /** One thread, which ends when idle, so renders finish in the order they were asked. */
    public final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    public OnResultListener resultListener;
    public Activity activity;
    /** The photo's pixels, copied in prepare so later edits of the photo don't change the layer. */
    public int[] photo;
    public int width;
    public int height;
    public float scale;
    public Bitmap colorBitmap;
    public volatile boolean released;

    public ColorRenderer() {
        worker.allowCoreThreadTimeOut(true);
    }

    public void setOnResultListener(OnResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Copies the photo and renders the first layer, in hairColor when hair is true and in
     * skinColor otherwise; onPrepared runs on the UI thread once getColorBitmap holds it.
     */
    public void prepare(Activity activity, Bitmap bitmap, boolean hair, int hairColor, int skinColor, float scale, Runnable onPrepared) {
        this.activity = activity;
        this.scale = scale;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        photo = new int[width * height];
        bitmap.getPixels(photo, 0, width, 0, 0, width, height);
        colorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        render(hair ? hairColor : skinColor, onPrepared);
    }

    public void setColor(int color) {
        render(color, this::deliver);
    }

    public void setPickedColor(int color) {
        setColor(color);
    }

    public void renderColor(Activity activity, int color, float scale) {
        this.activity = activity;
        this.scale = scale;
        setColor(color);
    }

    public Bitmap getColorBitmap() {
        return colorBitmap;
    }

    /** Drops the renders still pending; nothing is delivered after this. */
    public void release() {
        released = true;
        worker.shutdownNow();
    }

    public void deliver() {
        if (resultListener != null) {
            resultListener.onResult(colorBitmap);
        }
    }

    public void render(int color, Runnable then) {
        final float layerScale = scale;
        worker.execute(() -> {
            int[] layer = colorLayer(photo, color, layerScale);
            activity.runOnUiThread(() -> {
                if (released) {
                    return;
                }
                colorBitmap.setPixels(layer, 0, width, 0, 0, width, height);
                then.run();
            });
        });
    }

    public static int[] colorLayer(int[] photo, int color, float scale) {
        int red = (color >> 16) & 0xFF, green = (color >> 8) & 0xFF, blue = color & 0xFF;
        int[] layer = new int[photo.length];
        for (int i = 0; i < photo.length; i++) {
            int p = photo[i];
            float luminance = (0.299f * ((p >> 16) & 0xFF) + 0.587f * ((p >> 8) & 0xFF) + 0.114f * (p & 0xFF)) / 255f;
            float shade = scale + (1f - scale) * luminance;
            layer[i] = (p & 0xFF000000) | Math.round(red * shade) << 16 | Math.round(green * shade) << 8 | Math.round(blue * shade);
        }
        return layer;
    }
}
