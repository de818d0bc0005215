package com.bramerel.editor.slimbody;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScaleImageTest {

    @Test
    public void oneFingerStrokesArriveInPictureCoordinates() {
        ScaleImage view = new ScaleImage(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 400);
        // 200 x 100 fitted into 400 x 400: scale 2, 100 px of margin above.
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        List<float[]> calls = new ArrayList<>();
        view.setOnTouchInterface((action, x, y, size) -> calls.add(new float[]{action, x, y, size}));

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 250, 0));

        assertEquals(3, calls.size());
        float[][] expected = {{0, 100, 50, 1}, {1, 150, 75, 1}, {2, 150, 75, 1}};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                assertEquals(expected[i][j], calls.get(i)[j], 0.01f);
            }
        }
    }
}
