/*
 * Robolectric test of the cut-out eraser over a StickerView of a solid red photo, given a copy of
 * the photo and an identity matrix. Each change reaches the test through onEraserChange, which
 * stores the cut bitmap. Strokes along row 50 are checked against untouched row 10, while the undo
 * listener records the button states.
 */
package app.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.bramerel.editor.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.blur.UndoStateListener;
import hairstyes.color.changer.R;

/** The cut-out editor's refine eraser: erase and restore strokes with undo and redo. */
@RunWith(RobolectricTestRunner.class)
public class EraserViewTest {
    /**
     * The latest bitmap passed to onEraserChange; it stays null until the first change.
     */
    private Bitmap cut;
    private boolean undo;
    private boolean redo;

    private void stroke(EraserView view, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (float x = 10; x <= 90; x += 10) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, y, 0));
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void eraseUndoRedoAndRestoreChangeTheCutPixels() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        StickerView sticker = new StickerView(RuntimeEnvironment.getApplication(), photo, null, null, null,
                null, null, R.drawable.iic_flip, R.drawable.iic_addition);
        // An identity matrix, so the touch points line up with the same pixel coordinates the
        // assertions read.
        EraserView view = new EraserView(RuntimeEnvironment.getApplication(), sticker, photo.copy(Bitmap.Config.ARGB_8888, false), new Matrix());
        view.setOnEraserChange(bitmap -> cut = bitmap);
        view.setOnUndoStateListener(new UndoStateListener() {
            public void setUndoEnabled(boolean enabled) { undo = enabled; }
            public void setRedoEnabled(boolean enabled) { redo = enabled; }
        });
        view.setStrokeWidth(20);
        view.setBlurRadius(100);
        // The view is drawn once before any stroke, as it would be on screen.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

        stroke(view, 50);
        assertEquals(Color.TRANSPARENT, cut.getPixel(50, 50));
        // Row 10 lies outside the 20-pixel stroke along row 50, so it keeps the photo's red.
        assertEquals(Color.RED, cut.getPixel(50, 10));
        assertTrue(undo && !redo);
        view.getOnUndoClickListener().undo();
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(Color.RED, cut.getPixel(50, 50));
        assertTrue(!undo && redo);
        view.getOnUndoClickListener().redo();
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(Color.TRANSPARENT, cut.getPixel(50, 50));

        // Restore paints the photo back under the stroke; with nothing undone, redo does nothing.
        view.setRestore(true);
        stroke(view, 50);
        assertEquals(Color.RED, cut.getPixel(50, 50));
        // Called with nothing undone, it must complete without error; nothing is asserted after
        // it.
        view.getOnUndoClickListener().redo();
    }
}
