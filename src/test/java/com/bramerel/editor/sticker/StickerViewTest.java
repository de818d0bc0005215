/*
 * Puts a StickerView holding a 100 x 50 red bitmap, translated to (100, 100), into a 400 x 400
 * frame and checks its drag, pinch and corner handles through dispatched touches. Listener
 * callbacks append to one shared events list, and the copy callback stores its bitmap and matrix,
 * so tests can check both what was reported and in what order. A last test checks that a motion
 * blur is baked into the saved bitmap without touching the source, and is dropped after a new
 * bitmap and a transform reset.
 */
package com.bramerel.editor.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.bramerel.frame.collageFunction.textsticker.BaseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import hairstyes.color.changer.R;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    /**
     * Filled by the selection, touch-up and delete callbacks in the order they fire; JUnit builds
     * a new test instance per test method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private FrameLayout layer;
    private StickerView sticker;
    private Bitmap copied;
    private Matrix copiedMatrix;

    @Before
    public void setUp() {
        layer = new FrameLayout(RuntimeEnvironment.getApplication());
        Bitmap source = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        sticker = new StickerView(layer.getContext(), source, null, icon, icon, "", "", R.drawable.iic_flip, R.drawable.iic_addition);
        sticker.setStickerViewEditModeListener(new StickerView.OnStickerActionListener() {
            @Override
            public void onStickerDeleted(StickerView view) {
                events.add("deleted");
            }

            @Override
            public void onStickerCopied(Bitmap bitmap, Matrix matrix) {
                copied = bitmap;
                copiedMatrix = matrix;
            }

            @Override
            public void onStickerSelected(StickerView view) {
                // Records "other" when the reported view is not this sticker, so a list comparison
                // catches a wrong view.
                events.add(view == sticker ? "selected" : "other");
            }
        });
        sticker.setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
            @Override
            public void onTouchUp(BaseData data) {
                events.add(data == sticker.getStickerData() ? "up" : "other");
            }
        });
        layer.addView(sticker);
        sticker.layout(0, 0, 400, 400);
        Matrix start = new Matrix();
        start.setTranslate(100, 100);
        // With this translation the bitmap covers view x 100..200 and y 100..150; every touch
        // coordinate below is chosen against that area.
        sticker.setMatix(start);
    }

    /**
     * Builds a MotionEvent with one pointer per x, y pair and pointer ids 0, 1, ...; four floats
     * give a two-finger event.
     */
    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Maps a point in bitmap coordinates to view coordinates with the sticker's current canvas
     * matrix, so the tests can read back where the bitmap now sits.
     */
    private float[] map(float x, float y) {
        float[] point = {x, y};
        sticker.canvasState.canvasMatrix.mapPoints(point);
        return point;
    }

    @Test
    public void dragsThenPinchesToScaleAndRotateAndReportsSelection() {
        // (120, 120) lies inside the bitmap's area, so the sticker is expected to consume the
        // touch.
        assertTrue(sticker.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 120, 120)));
        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 130));
        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 150, 130));
        // The finger moved by (30, 10), so the bitmap origin goes from (100, 100) to (130, 110).
        assertEquals(130, map(0, 0)[0], 0.01f);
        assertEquals(110, map(0, 0)[1], 0.01f);
        assertEquals(List.of("selected", "up"), events);
        assertTrue(sticker.viewSelected);

        // Second finger 40 px right of the first, then moved to 80 px below it: twice as far, a
        // quarter turn.
        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 140, 120));
        // Pointer index 1 is packed into the action bits, the form Android uses for a second
        // finger going down.
        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 120, 180, 120));
        // The second finger goes from (180, 120) to (140, 200): its distance from the first grows
        // from 40 to 80 and its direction turns from +x to +y.
        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 140, 120, 140, 200));
        float[] origin = map(0, 0);
        float[] unitX = map(1, 0);
        assertEquals(2f, sticker.getScale(), 0.01f);
        // After a scale of 2 and a quarter turn, the bitmap's x unit maps to (0, 2) relative to
        // the mapped origin.
        assertEquals(0f, unitX[0] - origin[0], 0.01f);
        assertEquals(2f, unitX[1] - origin[1], 0.01f);
    }

    @Test
    public void handlesCopyZoomAndDelete() {
        // A touch off the sticker is left to the views below.
        assertTrue(!sticker.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50)));
        // Selects the sticker directly, without a touch, before the handle touches below.
        sticker.setViewSelected(true);

        // (100, 150) is the bitmap's bottom-left corner; this touch is expected to fire the copy
        // callback with the source pixels and the current canvas matrix.
        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 150));
        assertEquals(100, copied.getWidth());
        assertEquals(Color.RED, copied.getPixel(5, 5));
        assertTrue(copiedMatrix.equals(sticker.canvasState.canvasMatrix));

        // The zoom handle, dragged from (200, 150) to (300, 200), doubles the size about the top left.
        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 150));
        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 200));
        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 300, 200));
        assertEquals(2f, sticker.getScale(), 0.01f);
        // Measured from the fixed top-left at (100, 100), the handle's offset goes from (100, 50)
        // to (200, 100), a factor of 2, so the left edge stays at 100 and the right edge moves to
        // 100 + 2 × 100 = 300.
        assertEquals(100, map(0, 0)[0], 0.01f);
        assertEquals(300, map(100, 50)[0], 0.01f);

        // (100, 100) is the top-left corner; the touch there is expected to remove the sticker,
        // and the only events recorded are the zoom drag's touch-up and the deletion.
        sticker.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        assertEquals(List.of("up", "deleted"), events);
        assertNull(sticker.getParent());
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void effectsAreBakedIntoTheSavedBitmapAndResetAfterAnEdit() {
        // Only the left 50 of the 100 columns are opaque red; the right half stays transparent.
        Bitmap halfRed = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 50; y++) {
                halfRed.setPixel(x, y, Color.RED);
            }
        }
        sticker.setBitmapSticker(halfRed);
        // Distance 50 at angle 0 smears the red half up to 10 px to the right.
        sticker.setMotionBlur(50, 0);
        Bitmap saved = sticker.getSavedStickerBitmap();
        // Column 55 picks up smeared red while column 70 stays empty, and the source bitmap itself
        // is left unblurred.
        assertTrue(Color.alpha(saved.getPixel(55, 25)) > 0);
        assertEquals(0, Color.alpha(saved.getPixel(70, 25)));
        assertEquals(0, Color.alpha(halfRed.getPixel(55, 25)));

        // An all-transparent bitmap; after it and a transform reset, the saved bitmap is expected
        // to be this same object, with no effect applied.
        Bitmap erased = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        sticker.setBitmapSticker(erased);
        sticker.resetTransform(0, 0, 0, 0, 0);
        assertSame(erased, sticker.getSavedStickerBitmap());
    }
}
