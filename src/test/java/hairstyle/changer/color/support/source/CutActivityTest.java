/*
 * Drives the cut-out editor CutActivity end to end under Robolectric. Each test starts it with a
 * 'from' value and a photo path, then drags a lasso or eraser across its views with synthetic
 * touch events. It presses save, then reads the cut written to the app file tmp191119 and the
 * intent or result the editor left behind. Lasso points are given in bitmap pixels and mapped
 * through the activity's imageMatrix, so cut sizes and pixel colours can be worked out from the
 * polygon.
 */
package hairstyle.changer.color.support.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import hairstyes.color.changer.R;
import hairstyle.changer.color.imageloader.FrameEditorActivity;
import hairstyle.changer.color.leading.delegate.timer.SaveAndShareActivity;

/**
 * The cut-out editor started as each caller starts it, on a 600x400 photo in app storage (left half
 * red, right half blue), which the editor widens to the 720 px screen: 720x480 in bitmap pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class CutActivityTest {
    /** A diamond in bitmap pixels, bounds 160..560 x 100..380, centred on the colour border. */
    private static final float[] DIAMOND = {360, 100, 560, 240, 360, 380, 160, 240, 360, 100};

    /**
     * Written fresh by setUp before every test. A test that needs a broken picture overwrites it.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // Makes AsyncTasks run on the calling thread at once, so loading and saving finish before
        // the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red covers x 0..300 of the 600 px photo. At the editor's 1.2 scale the colour border
        // sits at bitmap x 360, the diamond's centre line.
        canvas.drawRect(0, 0, 300, 400, red);
        photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Every caller passes the same photo path, orientation 0 and shop false, and only 'from'
     * varies.
     */
    private CutActivity start(int from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("from", from).putExtra("path", photo.getPath()).putExtra("orientationImage", 0)
                .putExtra("shop", false);
        return Robolectric.buildActivity(CutActivity.class, intent).setup().get();
    }

    /** Touches the view along the polygon, given in bitmap pixels, ten steps a side. */
    private static void drag(View view, CutActivity activity, float[] polygon) {
        // Each side gives ten points, plus the closing corner. A five-corner polygon of 10 floats
        // gives (10 - 2) * 10 + 2 = 82 floats, that is 41 touch points.
        float[] points = new float[(polygon.length - 2) * 10 + 2];
        for (int i = 0; i + 2 < polygon.length; i += 2) {
            for (int step = 0; step < 10; step++) {
                // Step s of side i lies s/10 of the way from corner i to corner i+2. For DIAMOND's
                // first side, step 5 is (460, 170).
                points[i * 10 + step * 2] = polygon[i] + (polygon[i + 2] - polygon[i]) * step / 10;
                points[i * 10 + step * 2 + 1] = polygon[i + 1] + (polygon[i + 3] - polygon[i + 1]) * step / 10;
            }
        }
        // The loop stops one step short of each next corner, so the final corner is appended to
        // close the path.
        points[points.length - 2] = polygon[polygon.length - 2];
        points[points.length - 1] = polygon[polygon.length - 1];
        // The polygon is in bitmap pixels, and imageMatrix turns it into the view coordinates
        // touches arrive in.
        activity.imageMatrix.mapPoints(points);
        // A draw pass into a throwaway 720x1280 bitmap runs before and after the gesture, since
        // Robolectric does not draw views by itself.
        view.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            // The first point is ACTION_DOWN, the last is ACTION_UP, and every other point is
            // ACTION_MOVE. All of them share one timestamp.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, points[i], points[i + 1], 0));
        }
        view.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    private static Bitmap saved() throws Exception {
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().openFileInput("tmp191119"));
    }

    /**
     * Idling the main looper after the click runs anything the save posted, before files and
     * intents are inspected.
     */
    private static void save(CutActivity activity) {
        activity.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fromHomeTheLassoCutWithAnErasedStrokeGoesToTheFrameEditor() throws Exception {
        // 'from' -3 is expected to go on to FrameEditorActivity with fromFrame -3 and with both
        // hideBlur and hideGlitch set.
        CutActivity activity = start(-3);
        drag(activity.blurTool, activity, DIAMOND);
        assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        ((SeekBar) activity.findViewById(R.id.seekbar_hardness)).setProgress(100);
        // With hardness at 100, this stroke at bitmap y 300 erases from x 200 to x 520 across the
        // cut.
        drag(activity.cropView, activity, new float[] {200, 300, 520, 300});
        // Undo then redo must leave the stroke in place, which the transparent pixel at (200, 200)
        // checks.
        activity.findViewById(R.id.btn_undo).performClick();
        activity.findViewById(R.id.btn_redo).performClick();
        activity.cropView.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        save(activity);

        // The cut is cropped to the diamond's bounds, 560 - 160 = 400 by 380 - 100 = 280, so cut
        // (x, y) is bitmap (x + 160, y + 100). Cut (100, 140) is at bitmap x 260, left of the
        // border at 360, so it is red. Cut (300, 140) is at bitmap x 460, so it is blue.
        Bitmap cut = saved();
        assertEquals(400, cut.getWidth(), 2);
        assertEquals(280, cut.getHeight(), 2);
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() - 5, cut.getHeight() - 5)));
        assertEquals(Color.RED, cut.getPixel(100, 140));
        assertEquals(Color.BLUE, cut.getPixel(300, 140));
        // Cut (200, 200) is bitmap (360, 300), which lies on the erased stroke.
        assertEquals(0, Color.alpha(cut.getPixel(200, 200)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-3, next.getIntExtra("fromFrame", 0));
        assertTrue(next.getBooleanExtra("hideBlur", false) && next.getBooleanExtra("hideGlitch", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStickerCutAfterBackAndFeatherIsReturnedToTheFrameEditor() throws Exception {
        // 'from' -2 hands the cut back with RESULT_OK instead of starting another screen.
        CutActivity activity = start(-2);
        drag(activity.blurTool, activity, new float[] {100, 100, 400, 100, 400, 300, 100, 300, 100, 100});
        // Back undoes the first, rectangular lasso and hides the tab layout again.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
        drag(activity.blurTool, activity, DIAMOND);
        // Tab 1 shows blurFragment, whose view is a SeekBar. Progress 40 softens the cut's edge.
        activity.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        ((SeekBar) activity.blurFragment.getView()).setProgress(40);
        save(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Bitmap cut = saved();
        assertEquals(400, cut.getWidth(), 2);
        assertEquals(255, Color.alpha(cut.getPixel(200, 140)));
        // Cut (103, 75) is bitmap (263, 175). The diamond's upper-left edge crosses y 175 near x
        // 253, so this pixel lies 10 px inside and the feathered edge leaves it partly
        // transparent. Pixel (200, 140) lies deep inside and stays opaque.
        assertTrue(Color.alpha(cut.getPixel(103, 75)) < 200);
    }

    @Test
    public void aMotionLassoOpensTheEraserAtOnceAndReturnsItsCut() throws Exception {
        // 'from' 999 reads an existing cut from tmp191119 together with a point list, so a 300x200
        // green picture is written there first.
        Bitmap motion = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        motion.eraseColor(Color.GREEN);
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("tmp191119", 0)) {
            motion.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Point> points = new ArrayList<>();
        points.add(new Point(90, 80));
        points.add(new Point(290, 80));
        points.add(new Point(290, 180));
        // The points span 90..290 by 80..180, so the returned cut is 200x100 and its pixel (100,
        // 50) is green.
        points.add(new Point(90, 180));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class).putExtra("from", 999)
                .putParcelableArrayListExtra("points", points).putExtra("boundLeft", 40).putExtra("boundTop", 30);
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        // In this mode there is no lasso view, and the eraser's crop view is attached right after
        // setup.
        assertTrue(activity.blurTool == null && activity.cropView.getParent() != null);
        save(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cut = saved();
        assertEquals(200, cut.getWidth(), 1);
        assertEquals(100, cut.getHeight(), 1);
        assertEquals(Color.GREEN, cut.getPixel(100, 50));
    }

    @Test
    public void aFileThatIsNoPictureClosesTheCutEditor() throws Exception {
        // Overwriting the photo with text makes it undecodable, and both modes must then finish at
        // once.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("no picture".getBytes());
        }
        assertTrue(start(-3).isFinishing());
        assertTrue(start(975).isFinishing());
    }

    @Test
    public void theOtherModesSaveWhereTheirNextScreenReads() throws Exception {
        // getFileStreamPath gives the same tmp191119 file that saved() reads, so it can be deleted
        // and checked again later.
        File cutFile = RuntimeEnvironment.getApplication().getFileStreamPath("tmp191119");
        CutActivity activity = start(-6);
        drag(activity.blurTool, activity, DIAMOND);
        save(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // 'from' -6 goes on with its own fromFrame and without the hideBlur extra that -3 sets.
        assertEquals(-6, next.getIntExtra("fromFrame", 0));
        assertTrue(!next.hasExtra("hideBlur"));

        // Deleting the file first shows that 975 writes the cut anew. It then goes on with
        // fromFrame -3.
        cutFile.delete();
        activity = start(975);
        drag(activity.blurTool, activity, DIAMOND);
        save(activity);
        assertEquals(-3, shadowOf(activity).getNextStartedActivity().getIntExtra("fromFrame", 0));
        assertTrue(cutFile.exists());

        activity = start(-5);
        drag(activity.blurTool, activity, DIAMOND);
        save(activity);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        // 'from' -5 passes the cut file's path to SaveAndShareActivity under KEY_CHOOSE.
        assertEquals(cutFile.getPath(), next.getStringExtra("KEY_CHOOSE"));

        // -4 saves the cut, then a background picked from the gallery goes to the frame editor with it.
        activity = start(-4);
        drag(activity.blurTool, activity, DIAMOND);
        save(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Answering the chooser with the photo's file Uri stands for a gallery pick.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowLooper.idleMainLooper();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(-2, next.getIntExtra("fromFrame", 0));
        // The frame editor gets the 400 px cut, and the photo as background at its own 600 px
        // width rather than the 720 px the editor showed.
        assertEquals(400, BitmapFactory.decodeFile(next.getStringExtra("selectedImagePath")).getWidth(), 2);
        assertEquals(600, BitmapFactory.decodeFile(next.getStringExtra("background")).getWidth());
    }
}
