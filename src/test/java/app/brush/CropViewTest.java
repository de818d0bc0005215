/*
 * Robolectric test of CropView's lasso on a 200×200 green photo. Touch events trace a rectangle
 * from (50, 60) to (150, 140). The test checks that lifting the finger applies the crop, reports
 * the path's top-left bound and returns a bitmap of the enclosed area.
 */
package app.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The motion editor's lasso (EditorFragment's brush editor view). */
@RunWith(RobolectricTestRunner.class)
public class CropViewTest {
    private boolean applied;

    @Test
    public void aClosedLassoCutsTheEnclosedPixelsAtTheirOwnBounds() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        CropView view = new CropView(RuntimeEnvironment.getApplication(), photo, () -> applied = true);
        // The corners are listed clockwise from the starting point (50, 60).
        int[][] corners = {{50, 60}, {150, 60}, {150, 140}, {50, 140}};
        view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 60, 0));
        for (int side = 0; side < 4; side++) {
            int[] a = corners[side];
            int[] b = corners[(side + 1) % 4];
            // Four steps per side walk the 100-pixel sides in moves of 25 and the 80-pixel sides
            // in moves of 20.
            for (int step = 1; step <= 4; step++) {
                view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                        a[0] + (b[0] - a[0]) * step / 4f, a[1] + (b[1] - a[1]) * step / 4f - (side == 3 && step == 4 ? 5 : 0), 0));
            }
        }
        view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 70, 0));

        assertTrue(applied && view.isCropped());
        assertEquals(50, view.getBoundLeft());
        assertEquals(60, view.getBoundTop());
        Bitmap cut = view.getCroppedBitmap();
        // A delta of 1 allows one pixel of rounding in width and height.
        assertEquals(100, cut.getWidth(), 1);
        assertEquals(80, cut.getHeight(), 1);
        // Cut pixel (50, 40) is photo pixel (100, 100), the middle of the lasso.
        assertEquals(Color.GREEN, cut.getPixel(50, 40));
    }
}
