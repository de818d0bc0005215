package com.bramerel.editor.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hairstyes.color.changer.R;

@RunWith(RobolectricTestRunner.class)
public class BlurEffectViewTest {

    @Test
    public void motionCopiesFadeByTheRangeMapperSteps() {
        // One opaque column at x = 100; motion 2 lays copy k at 0, 0, -10, +10, -20, +20 ... px.
        Bitmap source = Bitmap.createBitmap(200, 10, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) {
            source.setPixel(100, y, Color.WHITE);
        }
        BlurEffectView view = new BlurEffectView(RuntimeEnvironment.getApplication(), source, 200, 10, R.drawable.iic_delete);
        view.mode = 1;
        view.motion = 2;
        Bitmap blur = view.getBitmap();
        // Copy k is drawn with the alpha of step k - 1: 255 - i * 155 / 20 while i < 4, then
        // 100 - i * 100 / 20.
        assertEquals(255, Color.alpha(blur.getPixel(100, 5)));
        assertEquals(247, Color.alpha(blur.getPixel(90, 5)));
        assertEquals(239, Color.alpha(blur.getPixel(110, 5)));
        assertEquals(231, Color.alpha(blur.getPixel(80, 5)));
        assertEquals(80, Color.alpha(blur.getPixel(120, 5)));
    }
}
