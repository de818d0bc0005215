/*
 * Drives CropImageView with synthetic touch events on a 400x400 bitmap. It checks that modes 3 and
 * 2 hold ratios of 0.5 and 2 even through an off-ratio corner drag. In mode 0, dragging the left
 * edge's midpoint moves only the left edge.
 */
package app.crop2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crop screen's rectangle: fixed ratios and free edges. */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {
    /**
     * Width over height from the view's position getters; the int numerator is cast to float first
     * so the division is not truncated, e.g. 400/800 gives 0.5, not 0.
     */
    private static float ratio(CropImageView view) {
        return (float) (view.getRightPos() - view.getLeftPos()) / (view.getBottomPos() - view.getTopPos());
    }

    /**
     * One gesture in three events, all at time 0: a down at the start, a single move to the end,
     * and an up at the end.
     */
    private static void drag(CropImageView view, float x0, float y0, float x1, float y1) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void ratioModesKeepTheirRatioAndFreeModeMovesOneEdge() {
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication(), null, 1000, 1000, photo, 2);
        assertEquals(800, view.getRightPos());

        view.setMode(3);
        assertEquals(0.5f, ratio(view), 0.01f);
        view.setMode(2);
        assertEquals(2f, ratio(view), 0.01f);
        // The drag of 100 left and 300 down does not fit a 2:1 box, so the view must correct it;
        // the ratio stays 2 and the left edge stays at 0.
        drag(view, view.bottomRight.x, view.bottomRight.y, view.bottomRight.x - 100, view.bottomRight.y + 300);
        assertEquals(2f, ratio(view), 0.01f);
        assertEquals(0, view.getLeftPos());

        view.setMode(0);
        int top = view.getTopPos();
        int bottom = view.getBottomPos();
        drag(view, view.leftEdgeMid.x, view.leftEdgeMid.y, view.leftEdgeMid.x + 100, view.leftEdgeMid.y + 50);
        assertEquals(top, view.getTopPos());
        assertEquals(bottom, view.getBottomPos());
        // A 100-pixel screen drag is divided by imageScale and doubled, the same factor that turns
        // the 400-pixel width into getRightPos 800. For example, imageScale 2.5 gives 40, then 80;
        // the tolerance of 2 covers rounding.
        assertEquals(Math.round(100 / view.imageScale) * 2, view.getLeftPos(), 2);
    }
}
