/*
 * Launches SlimBodyActivity on a 100 x 60 gray PNG and drives its skin colour tool, which paints a
 * coloured overlay over the photo: a swatch or picker colour, draw and erase strokes, undo and
 * redo, the compare button and Done, then checks the overlay layer and the saved picture. Helpers
 * act and then idle the paused main looper, while waitFor also sleeps real time so work off the
 * main thread can finish. stroke converts picture coordinates to view coordinates through the
 * image matrix and waits for each stroke's snapshot file before returning. A second test checks
 * that back asks before discarding and then finishes.
 */
package hairstyle.changer.color.fragment.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.skincolor.SkinColorTool;
import hairstyes.color.changer.R;
import hairstyle.changer.color.leading.delegate.timer.SaveAndShareActivity;

@RunWith(RobolectricTestRunner.class)
public class SlimBodyActivityTest {

    /**
     * Each colour channel is 128, the value the expected blends below are worked from.
     */
    static final int GRAY = 0xFF808080;

    /** A 100x60 gray photo in app storage, started the way PermissionHost.openSlimBodyEditor starts it. */
    static SlimBodyActivity start() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture is passed as a file Uri string under "path", with request code and flags as
        // extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlimBodyActivity.class)
                .putExtra("path", Uri.fromFile(file).toString())
                .putExtra("orientationImage", 0)
                .putExtra("HairColor", true)
                .putExtra("requestCode", SlimBodyActivity.REQUEST_CODE);
        // setup runs the activity through create, start and resume.
        ActivityController<SlimBodyActivity> controller = Robolectric.buildActivity(SlimBodyActivity.class, intent).setup();
        SlimBodyActivity activity = controller.get();
        // The photo is ready once the current tool, a SkinColorTool, has an overlay canvas;
        // nothing is touched before that.
        waitFor(() -> ((SkinColorTool) activity.currentTool).overlayCanvas != null);
        return activity;
    }

    /**
     * Alternates advancing the paused main looper by 20 ms with a 5 ms real sleep, so both posted
     * messages and work on other threads can finish; after at most 500 rounds the final assert
     * fails the test if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A horizontal stroke along picture row y from x0 to x1, in the view's coordinates. */
    static void stroke(SlimBodyActivity activity, int step, float x0, float x1, float y) throws InterruptedException {
        // Start, middle and end of the stroke in picture coordinates, mapped through the image
        // matrix into view coordinates so the touches land on those picture pixels.
        float[] points = {x0, y, (x0 + x1) / 2, y, x1, y};
        activity.scaleImage.getImageMatrix().mapPoints(points);
        touch(activity.scaleImage, MotionEvent.ACTION_DOWN, points[0], points[1]);
        touch(activity.scaleImage, MotionEvent.ACTION_MOVE, points[2], points[3]);
        touch(activity.scaleImage, MotionEvent.ACTION_MOVE, points[4], points[5]);
        touch(activity.scaleImage, MotionEvent.ACTION_UP, points[4], points[5]);
        // Each finished stroke is expected to write tool_<step>.jpg in the files folder; the test
        // waits until it is non-empty, then sleeps 50 ms more.
        File snapshot = new File(activity.getFilesDir(), "tool_" + step + ".jpg");
        waitFor(() -> snapshot.length() > 0);
        Thread.sleep(50);
    }

    static int overlay(SlimBodyActivity activity, int x, int y) {
        // Layer 1 of the LayerDrawable shown in scaleImage holds the painted overlay; its pixels
        // are read in picture coordinates.
        Bitmap layer = ((android.graphics.drawable.BitmapDrawable) ((LayerDrawable) activity.scaleImage.getDrawable()).getDrawable(1)).getBitmap();
        return layer.getPixel(x, y);
    }

    /**
     * After the click, 600 ms of main-looper time lets posted work and panel animations run.
     */
    static void click(SlimBodyActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void paintsHairEditsAndSavesOnlyWherePainted() throws Exception {
        SlimBodyActivity activity = start();
        // A swatch from the list.
        click(activity, R.id.btn_editor_skin_color);
        RecyclerView swatches = activity.findViewById(R.id.rcl_skin_color);
        // Picks the swatch at list position 7; the busy flag is waited on before drawing starts.
        swatches.findViewHolderForAdapterPosition(7).itemView.performClick();
        waitFor(() -> !activity.busy);
        click(activity, R.id.btn_editor_skin_draw);
        // A stroke along row 20 from x 5 to 45, so (25, 20) is painted.
        stroke(activity, 1, 5, 45, 20);
        // The swatch panel that the draw button closed stays closed when the finger lifts.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlt_skin_color).getVisibility());
        // The swatch times the gray's shade, 0.3 + 0.7 × 128 / 255.
        assertColor(0xFF811A1A, overlay(activity, 25, 20));

        // One from the picker: the picker cell opens it; the middle row at two thirds across is blue.
        swatches.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View picker = activity.findViewById(R.id.colorPicker);
        // A touch at two thirds of the picker's width and half its height.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() * 2f / 3f, picker.getHeight() / 2f);
        click(activity, R.id.btn_done_picker);
        waitFor(() -> !activity.busy);
        // The first stroke, already painted, takes the new colour: 255 × 0.651 ≈ 166, or 0xA6, in
        // blue.
        assertColor(0xFF0000A6, overlay(activity, 25, 20));
        click(activity, R.id.btn_editor_skin_draw);
        stroke(activity, 2, 55, 95, 20);

        // Erase the right half of the second stroke; undo brings it back, redo erases it again.
        click(activity, R.id.btn_editor_skin_erase);
        // This erase covers x 75 to 98 of row 20, so (85, 20) lies inside it.
        stroke(activity, 3, 75, 98, 20);
        assertEquals(0, Color.alpha(overlay(activity, 85, 20)));
        click(activity, R.id.mUndoButton);
        // Undo and redo land some time after the click, so the test waits for the alpha to cross a
        // threshold instead of reading it at once.
        waitFor(() -> Color.alpha(overlay(activity, 85, 20)) > 200);
        click(activity, R.id.mRedoButton);
        waitFor(() -> Color.alpha(overlay(activity, 85, 20)) < 30);

        // Compare hides the painted layer while held.
        View compare = activity.findViewById(R.id.btn_slim_compare);
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(0, ((LayerDrawable) activity.scaleImage.getDrawable()).getDrawable(1).getAlpha());
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        // 191 is 75 % of 255, rounded down.
        assertEquals(191, ((LayerDrawable) activity.scaleImage.getDrawable()).getDrawable(1).getAlpha());

        // Done saves to the gallery, returns the photo to the caller and opens save-and-share with it.
        click(activity, R.id.mDoneButton);
        // Done is expected to start SaveAndShareActivity with the saved Uri as KEY_CHOOSE, set
        // RESULT_OK with the same Uri, and finish.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        Uri saved = Uri.parse(next.getStringExtra("KEY_CHOOSE"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(saved, shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());

        Bitmap result = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(saved));
        // The saved photo is what the screen showed: the layer at the hair default of 75 % over the
        // gray where painted, the gray where erased or never painted.
        assertColor(0xFF20209C, result.getPixel(25, 20));
        // Both strokes blend the same way: blue 166 at 191/255 over gray gives 166 × 0.75 + 128 ×
        // 0.25 ≈ 156, or 0x9C, and red and green give 128 × 0.25 ≈ 32, or 0x20.
        assertColor(0xFF20209C, result.getPixel(65, 20));
        assertColor(GRAY, result.getPixel(85, 20));
        assertColor(GRAY, result.getPixel(50, 50));
    }

    /**
     * Compares the blue, green and red bytes, each within 4, and ignores alpha; a failure message
     * shows the actual colour in hex.
     */
    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 4);
        }
    }

    @Test
    public void backAsksBeforeDiscardingAndLeavesAfterTheInterstitial() throws Exception {
        SlimBodyActivity activity = start();
        // Back is expected to open an AlertDialog; its positive button confirms leaving.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The activity finishes without starting another activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
