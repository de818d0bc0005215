/*
 * Robolectric test of BlurDrawView on a solid red photo. Where nothing is erased the view shows
 * grey; an erase stroke brings the red back; undo, redo and restore strokes move through the
 * history while the listener sets the button flags. The assertions read the view's bitmap only
 * after it has been drawn onto a throwaway canvas.
 */
package app.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The colour-splash brush: grey everywhere, colour where erased, with its undo history. */
@RunWith(RobolectricTestRunner.class)
public class BlurDrawViewTest {
    private boolean undo;
    private boolean redo;

    /**
     * The canvas is thrown away; only what drawing does to the view's own bitmap is checked.
     */
    private static void draw(BlurDrawView view) {
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    private static void stroke(BlurDrawView view, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The stroke moves from x 10 to 90 in steps of 10 along one row, so with width 20 at y 50
        // it covers pixel (50, 50) and misses row 10.
        for (float x = 10; x <= 90; x += 10) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, y, 0));
        draw(view);
    }

    private static int pixel(BlurDrawView view) {
        return view.getOriginalBitmap().getPixel(50, 50);
    }

    @Test
    public void erasingShowsTheColourAndUndoRedoAndRestoreStepThroughTheHistory() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        BlurDrawView view = new BlurDrawView(RuntimeEnvironment.getApplication(), photo, false);
        view.setOnUndoStateListener(new UndoStateListener() {
            public void setUndoEnabled(boolean enabled) { undo = enabled; }
            public void setRedoEnabled(boolean enabled) { redo = enabled; }
        });
        view.setStrokeWidth(20);
        view.setBlurRadius(100);
        view.setStateZoom(true);
        draw(view);
        // The view is drawn twice before any stroke, and neither draw may enable undo or redo.
        draw(view);
        assertFalse(undo || redo);
        int grey = view.getOriginalBitmap().getPixel(50, 10);
        // Equal red and green channels show the pixel was turned grey rather than left red.
        assertTrue(grey != Color.RED && Color.red(grey) == Color.green(grey));

        stroke(view, 50);
        assertEquals(Color.RED, pixel(view));
        // Row 10 is 40 pixels from the stroke's centre row, more than the stroke width, so it
        // stays grey.
        assertEquals(grey, view.getOriginalBitmap().getPixel(50, 10));
        assertTrue(undo && !redo);
        view.getOnUndoClick().undo();
        draw(view);
        assertEquals(grey, pixel(view));
        assertTrue(!undo && redo);
        view.getOnUndoClick().redo();
        draw(view);
        assertEquals(Color.RED, pixel(view));

        // Restoring paints the grey back; that stroke can be undone too.
        view.setRestore(true);
        stroke(view, 50);
        assertEquals(grey, pixel(view));
        assertTrue(undo);
        view.getOnUndoClick().undo();
        draw(view);
        // Undoing the restore brings back the red from the earlier erase, so that erase is still
        // in the history beneath the restore.
        assertEquals(Color.RED, pixel(view));
    }
}
