/*
 * Attaches FilterFragment to a host with a solid-colour 40x30 photo and records both
 * OnPreviewListener callbacks. On the texture tab, tile 1 renders asynchronously and is awaited by
 * polling, while tile 12 is past the free tiles and leaves the selection unchanged. On the preset
 * tab, tile 2 produces a changed preview while the source photo keeps its colour.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hairstyes.color.changer.R;

/** The overlay/texture/preset panel added to a host as the frame editor adds it. */
@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {
    /**
     * The last bitmap from renderFinished.
     */
    Bitmap rendered;
    /**
     * The last bitmap from onPreviewChanged.
     */
    Bitmap previewed;

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), draining the main looper each round, and
     * stops as soon as done is true. It returns quietly on timeout, so callers assert afterwards.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Lays the list out in a 2000x300 box so tiles up to the clicked position get view holders; a
     * tile outside that box has no holder and the lookup returns null.
     */
    static void clickTile(FilterFragment panel, int listId, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = panel.getView().findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 2000, 300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aTextureTileRendersOverThePhotoAndAPresetTileFiltersIt() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(90, 120, 150));
        FilterFragment panel = FilterFragment.newInstance();
        panel.setSourceBitmap(photo);
        panel.setPreviewListener(new FilterFragment.OnPreviewListener() {
            @Override
            public void renderFinished(Bitmap bitmap) {
                rendered = bitmap;
            }

            @Override
            public void onPreviewChanged(Bitmap preview) {
                previewed = preview;
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel, "adjust_fragment").commitNow();

        // Tab 1 holds the texture list.
        panel.tabLayout.getTabAt(1).select();
        clickTile(panel, R.id.texture_RecyclerView, 1);
        waitFor(() -> rendered != null);
        assertNotNull(rendered);
        assertEquals(photo.getWidth(), rendered.getWidth());
        assertNotEquals(photo.getPixel(20, 15), rendered.getPixel(20, 15));

        // past the free tiles the lock holds: nothing is selected or rendered
        clickTile(panel, R.id.texture_RecyclerView, 12);
        // Both the parameter and the adapter still hold index 1 from the earlier click.
        assertEquals(1, panel.mParameter.selectedTextureIndex);
        assertEquals(1, panel.textureAdapter.getSelectedIndex());

        panel.tabLayout.getTabAt(0).select();
        // Cleared so that the assertNotNull below proves this click produced the preview.
        previewed = null;
        clickTile(panel, R.id.beauty_RecyclerView, 2);
        assertNotNull(previewed);
        assertNotEquals(photo.getPixel(20, 15), previewed.getPixel(20, 15));
        // The source photo itself keeps its original colour.
        assertEquals(Color.rgb(90, 120, 150), photo.getPixel(20, 15));
    }
}
