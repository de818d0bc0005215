/*
 * Runs single pixels of known colour through filters and compares the channels within 1. These
 * include brightness, saturation, exposure and overlay steps and per-channel curves.
 */
package app.filter2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.photofilter.ImageFilter;
import editor.curve.Knot;

/** The filter steps of the presets on known pixels (through ImageProcessors and the pixel operations). */
@RunWith(RobolectricTestRunner.class)
public class ImageFilterTest {

    /**
     * Wraps the colour in a 1x1 ARGB bitmap, applies the filter and splits the result pixel into
     * red, green and blue.
     */
    private static int[] apply(ImageFilter filter, int r, int g, int b) {
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        pixel.setPixel(0, 0, Color.rgb(r, g, b));
        int p = filter.apply(pixel).getPixel(0, 0);
        return new int[]{Color.red(p), Color.green(p), Color.blue(p)};
    }

    private static void assertRgb(int r, int g, int b, int[] rgb) {
        assertEquals("red", r, rgb[0], 1);
        assertEquals("green", g, rgb[1], 1);
        assertEquals("blue", b, rgb[2], 1);
    }

    @Test
    public void brightnessContrastSaturationAndOverlayMoveTheChannelsAndClamp() {
        // Each channel rises by 10 and stops at 255: 100 to 110, 60 to 70, 250 to 255.
        assertRgb(110, 70, 255, apply(new EffectOption(10), 100, 60, 250));
        // Factor 2 pushes the channels apart and clamps them: green 200 reaches 255, blue 27 falls
        // to 0.
        assertRgb(73, 255, 0, apply(new SaturationFilter(2f), 100, 200, 27));
        assertRgb(119, 119, 119, apply(new ExposureFilter(-100f), 200, 100, 0));
        // Exposure 1 leaves the pixel unchanged.
        assertRgb(200, 100, 0, apply(new ExposureFilter(1f), 200, 100, 0));
        assertRgb(120, 120, 255, apply(new ColorAdjustFilter(100, 0.2f, 0.2f, 0.1f), 100, 100, 250));
    }

    @Test
    public void curvesMapEachChannelThroughItsOwnTable() {
        // Both knots map to 255, so every input value becomes 255.
        Knot[] flatTop = {new Knot(0, 255), new Knot(255, 255)};
        // The second table changes red only; green and blue keep 20 and 30.
        assertRgb(255, 20, 30, apply(new CurvesFilter(null, flatTop, null, null), 10, 20, 30));
        // The first table changes all three channels.
        assertRgb(255, 255, 255, apply(new CurvesFilter(flatTop, null, null, null), 10, 20, 30));
    }
}
