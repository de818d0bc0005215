/*
 * Attaches CropFragment over a 600x600 bitmap and reads the box that onCrop reports. button5
 * followed by apply must give width/height 1.5. button4 followed by OK must give 0.5.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import hairstyes.color.changer.R;

/** The crop panel added as the frame editor adds it: a ratio button, then apply. */
@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {
    /**
     * Left, top, right and bottom from the last onCrop call.
     */
    int[] crop;

    void tap(CropFragment panel, int id) {
        // idleFor runs main-looper tasks due within the next second, so work the panel posts, even
        // delayed, has run before each click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        panel.getView().findViewById(id).performClick();
    }

    @Test
    public void theAppliedCropHasTheChosenRatio() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CropFragment panel = new CropFragment();
        panel.setCropListener(new CropFragment.CropListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onCrop(int left, int top, int right, int bottom) {
                crop = new int[]{left, top, right, bottom};
            }
        });
        panel.setBitmap(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel, "crop_fragment").commitNow();

        tap(panel, R.id.button5);
        tap(panel, R.id.button_apply_action);
        // Width over height; a box of 600x400 would give 1.5.
        assertEquals(1.5f, (float) (crop[2] - crop[0]) / (crop[3] - crop[1]), 0.02f);
        tap(panel, R.id.button4);
        tap(panel, R.id.button_ok);
        assertEquals(0.5f, (float) (crop[2] - crop[0]) / (crop[3] - crop[1]), 0.02f);
    }
}
