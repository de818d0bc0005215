/*
 * Attaches BrushFragment over a grey 360x360 photo and selects tab 2 by way of tab 3. It picks
 * colour item 3 and draws a horizontal stroke through the image's centre, mapped into view
 * coordinates by brushView.transform. After save, the centre must be strongly red while a far
 * corner stays grey. Item 0 then opens an AlertDialog with a colour wheel, and a tap plus OK must
 * copy the wheel's colour into brushView.color.
 */
package brushes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import hairstyes.color.changer.R;

/** The brush panel added as the frame editor adds it: a colour stroke, the colour wheel, save. */
@RunWith(RobolectricTestRunner.class)
public class BrushFragmentTest {
    /**
     * The bitmap from onSave.
     */
    Bitmap saved;

    /**
     * Dispatches one event, then draws the view into a bitmap of at least 1x1. Bitmap.createBitmap
     * throws on a zero size, so Math.max guards a view not yet laid out.
     */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /**
     * The 2000x200 layout makes view holders exist for the clicked positions.
     */
    static View colorItem(BrushFragment panel, int position) {
        panel.brushList.measure(0, 0);
        panel.brushList.layout(0, 0, 2000, 200);
        return panel.brushList.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search of the view tree; it returns the first ColorPickerView found, or null.
     */
    static ColorPickerView findWheel(View view) {
        if (view instanceof ColorPickerView) return (ColorPickerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ColorPickerView found = findWheel(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aColourStrokeIsPaintedOnlyWhereDrawnAndTheWheelSetsTheColour() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        BrushFragment panel = BrushFragment.newInstance();
        panel.setCallback(new BrushFragment.Callback() {
            @Override
            public void onSave(Bitmap bitmap) {
                saved = bitmap;
            }

            @Override
            public void onBack() {
            }
        });
        panel.setSourceBitmap(photo);
        panel.setArguments(new Bundle());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel, "brushFragment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // the panel opens on the bundled brush sets; the Color tab is the third
        assertSame(panel.brushAdapter, panel.brushList.getAdapter());
        // Selecting tab 3 first makes the switch to tab 2 a real change, so onTabSelected runs
        // even if tab 2 were already current.
        panel.tabLayout.getTabAt(3).select();
        panel.tabLayout.getTabAt(2).select();
        colorItem(panel, 3).performClick();
        View canvas = panel.brushView;
        // The source image's centre in image coordinates; mapPoints turns it into view coordinates
        // in place.
        float[] middle = {panel.brushView.sourceBitmap.getWidth() / 2f, panel.brushView.sourceBitmap.getHeight() / 2f};
        panel.brushView.transform.mapPoints(middle);
        touch(canvas, MotionEvent.ACTION_DOWN, middle[0] - 120, middle[1]);
        // Moves every 30 pixels from -90 to +120 continue the stroke that starts 120 to the left,
        // spanning 240 pixels through the centre.
        for (int dx = -90; dx <= 120; dx += 30) {
            touch(canvas, MotionEvent.ACTION_MOVE, middle[0] + dx, middle[1]);
        }
        touch(canvas, MotionEvent.ACTION_UP, middle[0] + 120, middle[1]);
        panel.getView().findViewById(R.id.btnSave_brush).performClick();
        int mark = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // Red more than 60 above green at the centre shows the chosen colour was painted there.
        assertTrue(Color.red(mark) > Color.green(mark) + 60);
        // A point 5 pixels from the bottom-left corner is far from the stroke and keeps the
        // photo's grey.
        assertEquals(Color.GRAY, saved.getPixel(5, saved.getHeight() - 5));

        colorItem(panel, 0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView wheel = findWheel(dialog.getWindow().getDecorView());
        // The wheel is given a 300x300 layout so the touch at (150,280) lands inside it.
        wheel.layout(0, 0, 300, 300);
        touch(wheel, MotionEvent.ACTION_DOWN, 150, 280);
        touch(wheel, MotionEvent.ACTION_UP, 150, 280);
        // The selection must have moved away from white.
        assertNotEquals(Color.WHITE, wheel.getSelectedColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dialog's positive button, the brush takes the wheel's selected colour.
        assertEquals(wheel.getSelectedColor(), panel.brushView.color);
    }
}
