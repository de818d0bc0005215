/*
 * Robolectric test of the sticker eraser, built over a StickerView holding a solid blue bitmap and
 * wired to a listener that records the undo and redo button states in a map. Mode 2 strokes clear
 * the sticker's alpha, and mode 3 strokes bring the original pixels back. After undo, after redo
 * and after a new stroke that follows an undo, the test checks both the pixels and the button
 * states.
 */
package app.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.bramerel.editor.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import hairstyes.color.changer.R;

/** The frame editor's sticker eraser, wired as FrameEditorActivity wires it. */
@RunWith(RobolectricTestRunner.class)
public class EraserViewTest {
    /**
     * Holds the latest state for each button; a key is absent until its first callback, and get
     * then returns null.
     */
    private final Map<String, Boolean> buttons = new HashMap<>();

    private static void stroke(EraserView view, float x0, float x1, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Moves run from x0 to x1 inclusive in steps of 10 along row y, so 10 to 90 sends nine
        // move events.
        for (float x = x0; x <= x1; x += 10) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y, 0));
        // The view is drawn after the up event, as on screen, before the test reads its bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    private int alphaAt(EraserView view, int x, int y) {
        return Color.alpha(view.getSourceBitmap().getPixel(x, y));
    }

    @Test
    public void eraseRestoreUndoAndRedoChangeTheStickerPixelsAndTheButtons() {
        Bitmap sticker = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.BLUE);
        StickerView stickerView = new StickerView(RuntimeEnvironment.getApplication(), sticker, null, null, null,
                "", "", R.drawable.iic_flip, R.drawable.iic_addition);
        EraserView eraser = new EraserView(RuntimeEnvironment.getApplication(), stickerView);
        eraser.setUndoRedoStageChangeListener(new EraserView.UndoRedoListener() {
            public void onUndoEnabled() { buttons.put("undo", true); }
            public void onUndoDisabled() { buttons.put("undo", false); }
            public void onRedoEnabled() { buttons.put("redo", true); }
            public void onRedoDisabled() { buttons.put("redo", false); }
        });
        // With size 20, a stroke along row 50 stays clear of row 10, which is 40 pixels away.
        eraser.setSizeEraser(20);
        eraser.setHardnessEraser(100);
        eraser.setMode(2);

        stroke(eraser, 10, 90, 50);
        assertEquals(0, alphaAt(eraser, 50, 50));
        // Row 10 keeps full alpha, which shows the erase stayed inside the stroke.
        assertEquals(255, alphaAt(eraser, 50, 10));
        assertTrue(buttons.get("undo") && !buttons.get("redo"));

        eraser.undo();
        assertEquals(255, alphaAt(eraser, 50, 50));
        assertTrue(!buttons.get("undo") && buttons.get("redo"));
        eraser.redo();
        assertEquals(0, alphaAt(eraser, 50, 50));
        assertTrue(buttons.get("undo") && !buttons.get("redo"));

        // A stroke after an undo leaves nothing to redo.
        eraser.undo();
        // A new stroke on row 20 after an undo clears the redo step left by that undo.
        stroke(eraser, 10, 90, 20);
        assertTrue(buttons.get("undo") && !buttons.get("redo"));
        eraser.redo();
        // redo has nothing to replay: row 50 keeps its undone alpha of 255 while row 20 holds the
        // new stroke.
        assertEquals(255, alphaAt(eraser, 50, 50));
        assertEquals(0, alphaAt(eraser, 50, 20));

        eraser.setMode(3);
        stroke(eraser, 10, 90, 20);
        assertEquals(255, alphaAt(eraser, 50, 20));
        // Restore brings back the full colour, not just the alpha: the pixel equals blue again.
        assertEquals(Color.BLUE, eraser.getSourceBitmap().getPixel(50, 20));
    }
}
