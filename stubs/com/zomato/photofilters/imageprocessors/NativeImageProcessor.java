/*
 * Stand-in for the zomato photo-filters library's NativeImageProcessor (JNI in the library): the
 * six pixel operations the filters call, done here in plain Java on ARGB pixel arrays. Alpha is
 * kept; every channel result is clamped to 0..255. The library file libNativeImageProcessor.so
 * that FrameEditorActivity loads is stubs/native/NativeImageProcessor.c.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Color;

public class NativeImageProcessor {

    /** Maps each of red, green and blue through the same 256-entry curve. */
    public static int[] applyRGBCurve(int[] pixels, int[] rgb, int width, int height) {
        return applyChannelCurves(pixels, rgb, rgb, rgb, width, height);
    }

    /** Maps each channel through its own curve; a null curve leaves that channel as it is. */
    public static int[] applyChannelCurves(int[] pixels, int[] red, int[] green, int[] blue, int width, int height) {
        for (int i = 0; i < width * height; i++) {
            int p = pixels[i];
            int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
            pixels[i] = Color.argb(Color.alpha(p), red == null ? r : red[r], green == null ? g : green[g], blue == null ? b : blue[b]);
        }
        return pixels;
    }

    /** Adds value to every channel. */
    public static void doBrightness(int[] pixels, int value, int width, int height) {
        doColorOverlay(pixels, value, 1f, 1f, 1f, width, height);
    }

    /** Stretches every channel away from mid-grey by the factor contrast (1 leaves it). */
    public static void doContrast(int[] pixels, float contrast, int width, int height) {
        for (int i = 0; i < width * height; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), contrast(Color.red(p), contrast),
                    contrast(Color.green(p), contrast), contrast(Color.blue(p), contrast));
        }
    }

    /** Adds depth times the given share of each channel: red += depth * red share, and so on. */
    public static void doColorOverlay(int[] pixels, int depth, float red, float green, float blue, int width, int height) {
        for (int i = 0; i < width * height; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), clamp(Color.red(p) + depth * red),
                    clamp(Color.green(p) + depth * green), clamp(Color.blue(p) + depth * blue));
        }
    }

    /** Moves every channel away from the pixel's grey by the factor level (0 or less gives grey, 1 leaves it). */
    public static void doSaturation(int[] pixels, float level, int width, int height) {
        float factor = Math.max(0f, level);
        for (int i = 0; i < width * height; i++) {
            int p = pixels[i];
            float grey = 0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p);
            pixels[i] = Color.argb(Color.alpha(p), clamp(grey + (Color.red(p) - grey) * factor),
                    clamp(grey + (Color.green(p) - grey) * factor), clamp(grey + (Color.blue(p) - grey) * factor));
        }
    }

    private static int contrast(int channel, float contrast) {
        return clamp(((channel / 255f - 0.5f) * contrast + 0.5f) * 255f);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
