/*
 * Registers Picasso's provider and attaches PipFragment with a solid 120x90 photo. It picks module
 * 1, then switches to tab 1 and picks foreground tile 13. It polls until stickerView returns a
 * different foreground bitmap object, then checks that bitmap is grey. Finally save must hand back
 * a non-empty bitmap, and back reports false.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hairstyes.color.changer.R;

/** The picture-in-picture panel added as the frame editor adds it: a frame, a filtered foreground, save. */
@RunWith(RobolectricTestRunner.class)
public class PipFragmentTest {
    /**
     * The bitmap from onApply.
     */
    Bitmap saved;
    /**
     * The onFinish flag, boxed so null means it never ran.
     */
    Boolean closed;

    /**
     * Lays the list out, then clicks the row's inner sticker-frame view when the row has one and
     * the row itself otherwise, so both item layouts work.
     */
    static void click(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 2000, 300);
        android.view.View item = list.findViewHolderForAdapterPosition(position).itemView;
        android.view.View frame = item.findViewById(R.id.imv_item_sticker_frame);
        (frame != null ? frame : item).performClick();
    }

    @Test
    public void savingHandsBackTheComposedPicture() throws Exception {
        // Picasso takes its context from this content provider, so it is registered before the
        // fragment loads images through Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 160, 220));
        PipFragment panel = new PipFragment();
        panel.setBaseBitmaps(photo);
        panel.setCallback(new EditorFragment.EditCallback() {
            @Override
            public void onApply(Bitmap bitmap) {
                saved = bitmap;
            }

            @Override
            public void onFinish(boolean hasApply) {
                closed = hasApply;
            }
        });
        panel.setArguments(new Bundle());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel, "pip_fragment").commitNow();

        click(panel.moduleRecycler, 1);
        assertEquals(1, panel.moduleAdapter.getSelectedPosition());
        panel.tabLayout.getTabAt(1).select();
        Bitmap before = panel.stickerView.getForegroundBitmap();
        click(panel.foregroundRecycler, 13);
        // Compared by reference: the loop ends when stickerView returns a new bitmap object, or
        // after 500 rounds of 10 ms.
        for (int i = 0; i < 500 && panel.stickerView.getForegroundBitmap() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        int grey = panel.stickerView.getForegroundBitmap().getPixel(10, 10);
        // For the photo's colour, red 40 and blue 220 differ by 180, so red within 1 of blue shows
        // the foreground turned grey.
        assertEquals(Color.red(grey), Color.blue(grey), 1);

        panel.getView().findViewById(R.id.btnSave_pip).performClick();
        assertNotNull(saved);
        assertTrue(saved.getWidth() > 0);
        panel.getView().findViewById(R.id.btnBack_pip).performClick();
        assertEquals(false, closed);
    }
}
