/*
 * Draws a closed square lasso on EditorFragment's editor view, then taps the eraser button, which
 * starts CutActivity. It checks the intent extras and the cropped bitmap in the private file
 * tmp191119. It then writes a solid red bitmap of that size under the same name, delivers
 * RESULT_OK and applies. Red must show inside the lasso and the green background outside it.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import hairstyes.color.changer.R;
import hairstyle.changer.color.support.source.CutActivity;

/** The lasso panel: a lasso, the round trip to the cut-out screen through tmp191119, apply. */
@RunWith(RobolectricTestRunner.class)
public class EditorFragmentTest {
    /**
     * The bitmap from onApply.
     */
    Bitmap applied;

    /**
     * Calls the view's own OnTouchListener directly, so the view must implement
     * View.OnTouchListener or the cast fails.
     */
    static void touch(View view, int action, float x, float y) {
        ((View.OnTouchListener) view).onTouch(view, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void theCutComesBackFromTheCutOutScreenAndIsApplied() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        EditorFragment panel = EditorFragment.newInstance();
        panel.setBitmap(photo);
        panel.setListener(new EditorFragment.EditCallback() {
            @Override
            public void onApply(Bitmap bitmap) {
                applied = bitmap;
            }

            @Override
            public void onFinish(boolean hasApply) {
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel, "blur_editor_fragment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // side is a quarter of the editor's source width, so the square spans the middle half. For
        // a 360-wide source, side is 90 and the corners run from 90 to 270.
        int side = panel.editorView.sourceBitmap.getWidth() / 4;
        int[][] corners = {{side, side}, {3 * side, side}, {3 * side, 3 * side}, {side, 3 * side}};
        touch(panel.editorView, MotionEvent.ACTION_DOWN, side, side);
        for (int i = 0; i < 4; i++) {
            int[] a = corners[i];
            int[] b = corners[(i + 1) % 4];
            for (int step = 1; step <= 4; step++) {
                // Four interpolated moves per edge, 16 in all. The last one is raised 5 pixels to
                // end at (side, side-5), so the path does not finish exactly on its starting
                // point.
                touch(panel.editorView, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * step / 4f, a[1] + (b[1] - a[1]) * step / 4f - (i == 3 && step == 4 ? 5 : 0));
            }
        }
        touch(panel.editorView, MotionEvent.ACTION_UP, side, side + 10);
        // The eraser button becomes visible once the lasso is closed.
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.btnEraser).getVisibility());

        panel.getView().findViewById(R.id.btnEraser).performClick();
        Intent cut = shadowOf(host).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(999, cut.getIntExtra("from", 0));
        // The cut's left bound is the square's left edge.
        assertEquals(side, cut.getIntExtra("boundLeft", 0));
        Bitmap sent = BitmapFactory.decodeStream(host.openFileInput("tmp191119"));
        // The cut spans the square's width of 2*side, within 2 pixels.
        assertEquals(2 * side, sent.getWidth(), 2);

        Bitmap erased = Bitmap.createBitmap(sent.getWidth(), sent.getHeight(), Bitmap.Config.ARGB_8888);
        erased.eraseColor(Color.RED);
        // The file goes back under the same name and private mode; the check after apply shows the
        // panel reads it from there.
        try (FileOutputStream out = host.openFileOutput("tmp191119", Activity.MODE_PRIVATE)) {
            erased.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands RESULT_OK for the started intent to the host, which passes it on to the fragment.
        shadowOf(host).receiveResult(cut, Activity.RESULT_OK, new Intent());
        panel.getView().findViewById(R.id.button_apply_action).performClick();
        // The photo width cancels out: 360*360/360 is 360. The applied image therefore has the
        // editor source's width.
        assertEquals(photo.getWidth() * panel.editorView.sourceBitmap.getWidth() / photo.getWidth(), applied.getWidth());
        // The lasso square's centre, at 1.5*side on both axes, takes the returned red.
        assertEquals(Color.RED, applied.getPixel(side + side / 2, side + side / 2));
        // A point 5 pixels in from the bottom-right corner is outside the lasso and stays green.
        assertEquals(Color.GREEN, applied.getPixel(applied.getWidth() - 5, applied.getHeight() - 5));
    }
}
