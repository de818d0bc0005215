/*
 * Copies a bitmap's pixels into an int array of width times height entries in row order, lets
 * NativeImageProcessor transform them, and writes them back into the same bitmap, which is
 * returned. Callers therefore get their input bitmap modified. Bitmap.setPixels throws
 * IllegalStateException on an immutable bitmap, and only applyCurves catches it. A 1000x1000 image
 * needs a one-million-entry array, 4 MB, for each call.
 */
package app.photofilter;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;

public final class ImageProcessors {

    /**
     * The whole-image curve runs first, and the red, green and blue curves then run on its output.
     * If every curve is null, the pixels are written back unchanged.
     */
    public static Bitmap applyCurves(int[] rgbcurve, int[] redcurve, int[] greencurve, int[] bluecurve, Bitmap original) {

        int width = original.getWidth();
        int height = original.getHeight();
        int[] intArray = new int[width * height];
        original.getPixels(intArray, 0, width, 0, 0, width, height);

        // Starts as the read pixels, so the channel curves still have input when rgbcurve is null.
        int[] newIntArray = intArray;

        if (rgbcurve != null) {
            newIntArray = NativeImageProcessor.applyRGBCurve(intArray, rgbcurve, width, height);
        }
        if (redcurve != null || greencurve != null || bluecurve != null) {
            newIntArray = NativeImageProcessor.applyChannelCurves(newIntArray, redcurve, greencurve, bluecurve, width, height);
        }

        try{
            original.setPixels(newIntArray, 0, width, 0, 0, width, height);
        }catch (java.lang.IllegalStateException e){
            // immutable bitmap: leave it unchanged
        }
        return original;
    }

    public static Bitmap applyBrightness(final int mBrightness, Bitmap ori)
    {
        int width = ori.getWidth();
        int height = ori.getHeight();
        int[] intArray = new int[width * height];
        ori.getPixels(intArray, 0, width, 0, 0, width, height);

        // The return value is not used; the pixels are read back from intArray, so this depends on
        // the native call writing into that array.
        NativeImageProcessor.doBrightness(intArray,mBrightness,width,height);

        ori.setPixels(intArray,0,width,0,0,width,height);

        return ori;
    }

    public static Bitmap applyColorOverlay(final int color, final float microR, final float microG, final float microB, Bitmap ori)
    {
        int width = ori.getWidth();
        int height = ori.getHeight();
        int[] intArray = new int[width * height];
        ori.getPixels(intArray, 0, width, 0, 0, width, height);

        // Packs the overlay color and its three per-channel factors into one native call, which
        // writes into intArray.
        NativeImageProcessor.doColorOverlay(intArray,color,  microR,   microG,   microB, width, height);

        ori.setPixels(intArray,0,width,0,0,width,height);

        return ori;
    }

    public static Bitmap applyContrast( final float mContrast, Bitmap ori)
    {
        int width = ori.getWidth();
        int height = ori.getHeight();
        int[] intArray = new int[width * height];
        ori.getPixels(intArray, 0, width, 0, 0, width, height);

        NativeImageProcessor.doContrast(intArray, mContrast,width,height);

        ori.setPixels(intArray,0,width,0,0,width,height);

        return ori;
    }

    /**
     * Takes the bitmap as its first parameter, unlike the other helpers, but otherwise reads,
     * processes and writes pixels in the same way.
     */
    public static Bitmap applySaturation( Bitmap ori, final float mSaturation)
    {
        int width = ori.getWidth();
        int height = ori.getHeight();
        int[] intArray = new int[width * height];
        ori.getPixels(intArray, 0, width, 0, 0, width, height);

        NativeImageProcessor.doSaturation(intArray,mSaturation,width,height);

        ori.setPixels(intArray,0,width,0,0,width,height);

        return ori;
    }

}
