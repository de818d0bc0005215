/*
 * Checks ColorRenderer in two ways. First, colorLayer is checked as a pure per-pixel function.
 * Second, the asynchronous render pipeline is checked: its listener must get results in request
 * order, always in the renderer's one colour bitmap, and none after release.
 */
package render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorRendererTest {

    @Test
    public void layerIsTheColourShadedByThePhotoAndKeepsItsAlpha() {
        // With colour channels 200, 100, 50, black gives 60, 30, 15 and mid gray gives about 130,
        // 65, 33. The photo's alpha of 0 stays 0.
        int[] photo = {0xFFFFFFFF, 0xFF000000, 0xFF808080, 0x00FFFFFF};
        // scale 0.3: white gives the colour, black 30 % of it, mid gray 0.3 + 0.7 × 0.502 of it.
        assertArrayEquals(new int[]{0xFFC86432, 0xFF3C1E0F, 0xFF824121, 0x00C86432},
                ColorRenderer.colorLayer(photo, 0xFFC86432, 0.3f));
    }

    @Test
    public void rendersInOrderIntoOneBitmapAndNothingAfterRelease() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // A white photo makes each result pixel equal to the requested colour.
        photo.eraseColor(0xFFFFFFFF);
        ColorRenderer renderer = new ColorRenderer();
        List<Integer> results = new ArrayList<>();
        renderer.setOnResultListener(bitmap -> {
            assertSame(renderer.getColorBitmap(), bitmap);
            results.add(bitmap.getPixel(1, 0));
        });
        boolean[] prepared = {false};
        renderer.prepare(activity, photo, true, 0xFF112233, 0xFF445566, 0.3f, () -> prepared[0] = true);
        renderer.setColor(0xFFFF0000);
        renderer.renderColor(activity, 0xFF0000FF, 0.3f);
        // Results arrive only after real time passes and the main looper runs, so the loop does
        // both, for at most 200 rounds, until two results are in.
        for (int i = 0; i < 200 && results.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertEquals(true, prepared[0]);
        assertEquals(List.of(0xFFFF0000, 0xFF0000FF), results);

        // A colour set after release must produce no third result, even after waiting and idling.
        renderer.setColor(0xFF00FF00);
        renderer.release();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
    }
}
