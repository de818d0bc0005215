/*
 * Drives a StartPointSeekBar laid out 240 px wide with touch events and records what its listener
 * receives, then checks that narrowing the range pulls the stored progress back inside it.
 */
package com.bramerel.editor.slimbody;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartPointSeekBarTest {

    @Test
    public void dragReportsRoundedProgressWithinTheRange() {
        StartPointSeekBar bar = new StartPointSeekBar(RuntimeEnvironment.getApplication());
        // Sizes the bar directly so touch x maps onto a known 240 px width; the test expects x =
        // 120, the middle, to read as 50 in the 0..100 range.
        bar.layout(0, 0, 240, 60);
        bar.setRange(0, 100);
        bar.setProgress(75);
        List<Long> progress = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar b) {
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar b) {
                // A -1 marks the stop callback in the same list, so one assertion checks both the
                // values and the order they arrived in.
                progress.add(-1L);
            }

            @Override
            public void onProgressChanged(StartPointSeekBar b, long value) {
                progress.add(value);
            }
        });
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 30, 0));
        // x = 1000 lies far past the right edge; the expected 100 shows the value is held at the
        // top of the range.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1000, 30, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000, 30, 0));
        assertEquals(List.of(50L, 100L, -1L), progress);

        // A narrower range clamps the progress into it.
        bar.setRange(-50, 50);
        // The last progress, 100, is above the new maximum of 50, so the bar is expected to report
        // 50.
        assertEquals(50, bar.getProgress(), 0);
    }
}
