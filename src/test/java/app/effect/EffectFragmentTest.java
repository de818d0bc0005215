/*
 * Gives EffectFragment an 80x80 image of vertical black and white stripes, taps the motion option
 * and lets background work finish. It then saves and checks that the onApply bitmap keeps the
 * width and differs on at least one pixel of row 40. Back then reports true to onFinish.
 */
package app.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.filter.EditorFragment;
import hairstyes.color.changer.R;

/** The focal/motion/radial blur panel: a motion blur is saved back to the host. */
@RunWith(RobolectricTestRunner.class)
public class EffectFragmentTest {
    /**
     * The bitmap from onApply.
     */
    Bitmap saved;
    /**
     * The onFinish flag, boxed so null means it never ran.
     */
    Boolean closed;

    @Test
    public void theSavedPictureIsBlurredAndBackCloses() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 80; y++) {
                // x % 8 < 4 makes columns 0-3 black and 4-7 white, repeating, so a blur that mixes
                // neighbours changes pixels along a row. A flat image could look unchanged.
                photo.setPixel(x, y, x % 8 < 4 ? Color.BLACK : Color.WHITE);
            }
        }
        EffectFragment panel = EffectFragment.newInstance();
        panel.setSourceBitmap(photo);
        panel.setListener(new EditorFragment.EditCallback() {
            @Override
            public void onApply(Bitmap bitmap) {
                saved = bitmap;
            }

            @Override
            public void onFinish(boolean hasApply) {
                closed = hasApply;
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel, "effect_fragment").commitNow();

        panel.getView().findViewById(R.id.imvMotion).performClick();
        // A fixed 100 rounds of draining the main looper with 10 ms sleeps, about one second, with
        // no early exit. Results posted from other threads get time to arrive before the save.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        panel.getView().findViewById(R.id.btnSave).performClick();
        assertEquals(photo.getWidth(), saved.getWidth());
        int changed = 0;
        for (int x = 0; x < 80; x++) {
            if (saved.getPixel(x, 40) != photo.getPixel(x, 40)) changed++;
        }
        assertNotEquals(0, changed);
        panel.getView().findViewById(R.id.btnBack).performClick();
        assertEquals(true, closed);
    }
}
