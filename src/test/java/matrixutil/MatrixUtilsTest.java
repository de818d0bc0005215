/*
 * Checks MatrixUtils by mapping a bitmap's full rectangle through the matrices it builds, and by
 * reading scale and translation back from known matrices.
 */
package matrixutil;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixUtilsTest {

    /**
     * Returns where the bitmap's 0, 0, width, height rectangle lands under m. mapRect changes r in
     * place.
     */
    private static RectF mapped(Matrix m, Bitmap b) {
        RectF r = new RectF(0, 0, b.getWidth(), b.getHeight());
        m.mapRect(r);
        return r;
    }

    @Test
    public void fitCenterPutsAWideBitmapInTheMiddleOfATallFrame() {
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The scale is min(300/200, 600/100) = 1.5, giving 300x150, centred at top (600 - 150) / 2
        // = 225.
        RectF r = mapped(MatrixUtils.fitCenterMatrix(wide, 300, 600), wide);
        assertEquals(0f, r.left, 0.5f);
        assertEquals(300f, r.right, 0.5f);
        assertEquals(225f, r.top, 0.5f);
        assertEquals(375f, r.bottom, 0.5f);
    }

    @Test
    public void fitCenterFitsATallBitmapByHeightInAWideFrame() {
        Bitmap tall = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
        // The scale is min(400/100, 200/400) = 0.5, giving 50x200, centred at left (400 - 50) / 2
        // = 175.
        RectF r = mapped(MatrixUtils.fitCenterMatrix(tall, 400, 200), tall);
        assertEquals(200f, r.height(), 0.5f);
        assertEquals(175f, r.left, 0.5f);
    }

    @Test
    public void fitRectCoversTheRectFromItsTopLeftCorner() {
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // To cover a 100x200 rect, the 200x100 bitmap scales by max(100/200, 200/100) = 2 to
        // 400x200. It is anchored at the rect's corner (10, 20), not centred.
        RectF r = mapped(MatrixUtils.fitRectMatrix(new Rect(10, 20, 110, 220), wide), wide);
        assertEquals(10f, r.left, 0.01f);
        assertEquals(20f, r.top, 0.01f);
        assertEquals(200f, r.height(), 0.01f);
        assertEquals(400f, r.width(), 0.01f);
    }

    @Test
    public void scaleAndTranslationAreReadBackFromARotatedMatrix() {
        Matrix m = new Matrix();
        m.postScale(2f, 3f);
        m.postTranslate(5f, 7f);
        assertEquals(2f, MatrixUtils.getScaleX(m), 1e-4f);
        assertEquals(3f, MatrixUtils.getScaleY(m), 1e-4f);
        assertEquals(5f, MatrixUtils.getTranslateX(m), 1e-4f);
        assertEquals(7f, MatrixUtils.getTranslateY(m), 1e-4f);
        Matrix r = new Matrix();
        r.postScale(2f, 2f);
        // After the rotation the matrix holds 2cos30 ≈ 1.732 and 2sin30 = 1, whose combined length
        // is 2, and getScale must still give 2.
        r.postRotate(30f);
        assertEquals(2f, MatrixUtils.getScale(r), 1e-4f);
    }
}
