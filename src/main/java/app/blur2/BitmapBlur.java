/*
 * Blurs a bitmap on the CPU: the source is scaled to the settings' size and box-blurred with the
 * settings' radius, three passes each way, which comes close to a gaussian blur.
 */
package app.blur2;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapBlur {

    /**
     * Returns a new bitmap; the source is left unchanged. A radius below 1 gives a plain scaled
     * copy.
     */
    public static Bitmap createBlurredBitmap(Context context, Bitmap source, SettingsHolder settings) {
        Bitmap out = Bitmap.createScaledBitmap(source, settings.width, settings.height, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        if (settings.radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, settings.radius, true);
            boxBlur(temp, pixels, w, h, settings.radius, false);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One running-sum pass along rows (horizontal) or columns, averaging each channel over the
     * 2 * radius + 1 pixels around each pixel, clamped at the edges.
     */
    public static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int c = in[index(line, Math.min(Math.max(k, 0), length - 1), w, horizontal)];
                a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = (int) (a / window) << 24 | (int) (r / window) << 16
                        | (int) (g / window) << 8 | (int) (b / window);
                int add = in[index(line, Math.min(i + radius + 1, length - 1), w, horizontal)];
                int drop = in[index(line, Math.max(i - radius, 0), w, horizontal)];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xFF) - ((drop >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((drop >> 8) & 0xFF);
                b += (add & 0xFF) - (drop & 0xFF);
            }
        }
    }

    public static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
