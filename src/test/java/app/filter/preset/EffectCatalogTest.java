/*
 * EffectCatalog.createAll builds 16 FilterChain presets, the first named Struck. Each chain runs
 * on its own 8x6 solid photo and must keep the width of 8. The chain named Adele must also return
 * equal red, green and blue.
 */
package app.filter.preset;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.photofilter.FilterChain;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectCatalogTest {

    @Test
    public void everyPresetRunsOnAPhotoAndAdeleTurnsItGrey() {
        List<FilterChain> presets = EffectCatalog.createAll(RuntimeEnvironment.getApplication());
        assertEquals(16, presets.size());
        assertEquals("Struck", presets.get(0).getName());
        for (FilterChain chain : presets) {
            // Each chain gets a fresh photo, so a change one chain makes to its input cannot reach
            // the next.
            Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(200, 60, 30));
            Bitmap out = chain.applyAll(photo);
            // The chain's name is the failure message, so a failure names the preset.
            assertEquals(chain.getName(), 8, out.getWidth());
            if (chain.getName().equals("Adele")) {
                int p = out.getPixel(3, 3);
                assertEquals(Color.red(p), Color.green(p));
                assertEquals(Color.green(p), Color.blue(p));
            }
        }
    }
}
