/*
 * Checks that CurveUtil.buildLut turns curve knots into a 256-entry lookup table, and that
 * clampLut saturates and rounds float values into 0..255.
 */
package editor.curve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurveUtilTest {

    @Test
    public void straightCurveMapsEachValueToItself() {
        // Two knots on the diagonal; each entry may be off by one to allow for rounding.
        int[] lut = CurveUtil.buildLut(new Knot[]{new Knot(0, 0), new Knot(255, 255)});
        assertEquals(256, lut.length);
        for (int i = 0; i < 256; i++) {
            assertTrue("entry " + i + " is " + lut[i], Math.abs(lut[i] - i) <= 1);
        }
    }

    @Test
    public void raisedMidpointLightensTheMiddleAndKeepsTheEnds() {
        // A knot at (128, 190) must be matched within 2, leave the end points at 0 and 255, and
        // give a table that never decreases.
        int[] lut = CurveUtil.buildLut(new Knot[]{new Knot(0, 0), new Knot(128, 190), new Knot(255, 255)});
        assertEquals(0, lut[0]);
        assertEquals(255, lut[255]);
        assertTrue("mid is " + lut[128], Math.abs(lut[128] - 190) <= 2);
        for (int i = 1; i < 256; i++) {
            assertTrue("monotone at " + i, lut[i] >= lut[i - 1]);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void oneKnotIsRefused() {
        // A single knot is expected to throw IllegalArgumentException.
        CurveUtil.buildLut(new Knot[]{new Knot(0, 0)});
    }

    @Test
    public void clampSaturatesAndRounds() {
        float[] curve = new float[256];
        // -3 saturates to 0, 262.1 to 255, and 127.6 rounds up to 128; the other 253 entries stay
        // 0.
        curve[0] = -3f;
        curve[1] = 262.1f;
        curve[2] = 127.6f;
        int[] lut = CurveUtil.clampLut(curve);
        assertArrayEquals(new int[]{0, 255, 128}, new int[]{lut[0], lut[1], lut[2]});
    }
}
