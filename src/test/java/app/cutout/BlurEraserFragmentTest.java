/*
 * Opens BlurEraserFragment in colorSplash mode on a solid red 720x360 photo and sets hardness to
 * 100. It paints one horizontal stroke along the middle row and saves, then checks the
 * EditorListener result: the original colour on the stroke and grey elsewhere. Undo followed by
 * another save turns the stroke area grey too, and back reports a close that is not by the user.
 */
package app.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import hairstyes.color.changer.R;

/** The colour-splash brush as the frame editor opens it: the photo turns grey except where painted. */
@RunWith(RobolectricTestRunner.class)
public class BlurEraserFragmentTest {
    /**
     * The last bitmap passed to onImageReady; each save overwrites it.
     */
    private Bitmap result;
    /**
     * Boxed, so null means onCloseRequested never ran.
     */
    private Boolean closedByUser;

    @Test
    public void colourSplashReturnsTheColourOnlyWherePainted() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(720, 360, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        BlurEraserFragment fragment = BlurEraserFragment.newInstance("colorSplash");
        fragment.setImageBitmap(photo);
        fragment.setListener(new BlurEraserFragment.EditorListener() {
            public void onImageReady(Bitmap bitmap) { result = bitmap; }
            public void onCloseRequested(boolean isByUser) { closedByUser = isByUser; }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "blur_fragment").commitNow();
        ShadowLooper.idleMainLooper();
        // In this mode the tab layout shows a single tab.
        assertEquals(1, fragment.tabLayout.getTabCount());

        ((SeekBar) activity.findViewById(R.id.seekbar_hardness)).setProgress(100);
        // This draw into a throwaway canvas comes before blurView.matrix is read. The stroke is
        // then mapped with the same matrix the view draws with.
        fragment.blurView.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        // The stroke runs from (100,180) to (620,180) in photo pixels, the middle row of the
        // 360-high photo. mapPoints rewrites both ends in place as view coordinates.
        float[] stroke = {100, 180, 620, 180};
        fragment.blurView.matrix.mapPoints(stroke);
        fragment.blurView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stroke[0], stroke[1], 0));
        // A move every 20 view pixels makes the brush cover the whole segment, not just its two
        // ends.
        for (float x = stroke[0]; x <= stroke[2]; x += 20) {
            fragment.blurView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, stroke[1], 0));
        }
        fragment.blurView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stroke[2], stroke[3], 0));
        fragment.blurView.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.btnSave).performClick();

        assertEquals(720, result.getWidth());
        // (360,180) lies on the stroke, so at full hardness it keeps the photo's exact colour.
        assertEquals(Color.RED, result.getPixel(360, 180));
        int grey = result.getPixel(360, 40);
        // Pure red has a red channel of 255 and a blue channel of 0, so equal red and blue shows
        // the pixel lost its colour. Row 40 is 140 pixels above the stroke.
        assertTrue(grey != Color.RED && Color.red(grey) == Color.blue(grey));
        // (50,180) is on the stroke's row but left of its start at x=100, so it must match the
        // other unpainted pixel.
        assertEquals(grey, result.getPixel(50, 180));

        activity.findViewById(R.id.btn_undo).performClick();
        fragment.blurView.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        activity.findViewById(R.id.btnSave).performClick();
        // After undo the stroke is gone, so the centre matches the unpainted grey.
        assertEquals(grey, result.getPixel(360, 180));
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(false, closedByUser);
    }
}
