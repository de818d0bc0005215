/*
 * Launches FrameEditorActivity under Robolectric with the intent extras its callers send, on a
 * generated 600 x 400 photo or a 200 x 300 cut image, and exercises its tools: layout pages, pinch
 * zoom, flip, rotate, crop, frames, backgrounds, stickers, overlays, filters, watermark, glitch,
 * brush, text, back handling and saving. Each test builds an intent with fromHome or
 * fromTheCutEditor, starts it with launch, then drives the UI through click, performClick on
 * laid-out list items, dispatched touches or direct calls to listeners and onActivityResult. The
 * shared controller lets a test recreate the activity and pick up the new instance. Posted work is
 * flushed by idling the main looper after each step; work on other threads is waited on with
 * waitUntil or run inline by overriding the AsyncTask executor.
 */
package hairstyle.changer.color.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.sticker.TextStickerView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import app.filter.FilterFragment;
import app.filter.StickerGridAdapter;
import app.filter.TextEditorFragment;
import brushes.ui.StickerAdapter;
import frameimage.FrameImageFragment;
import glitch.GlitchFragment;
import hairstyes.color.changer.R;
import hairstyle.changer.color.leading.delegate.timer.SaveAndShareActivity;

/** The frame editor's jobs, each started with the extras its callers send, on a made-up photo. */
@RunWith(RobolectricTestRunner.class)
public class FrameEditorActivityTest {
    /**
     * Kept so a test can recreate the activity; activity is refreshed from it afterwards.
     */
    private ActivityController<FrameEditorActivity> controller;
    private FrameEditorActivity activity;

    @Before
    public void setUp() {
        // Registers Picasso's content provider, which Picasso uses to obtain its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No active network, so the editor runs offline; the banner test at the end checks the
        // result of this.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A 600 x 400 photo, red on its left half and blue on its right half. */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The left 300 columns are red, so pixel (10, 200) is red and (590, 200) is blue; several
        // tests check those two spots.
        new Canvas(bitmap).drawRect(0, 0, 300, 400, red);
        return bitmap;
    }

    private static void write(Bitmap bitmap, OutputStream out) throws Exception {
        // PNG is lossless, so the colours read back are exact; the stream is closed here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The extras PermissionHost.openFrameEditor sends for a photo picked on the home screen. */
    private static Intent fromHome() throws Exception {
        // The photo goes to a file in app storage, and its absolute path is passed as
        // selectedImagePath.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        write(photo(), new FileOutputStream(file));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", file.getAbsolutePath());
        intent.putExtra("MAX_SIZE", 1);
        intent.putExtra("orientationImage", 0);
        intent.putExtra("fromFile", true);
        intent.putExtra("selectedSticker", "sticker");
        intent.putExtra("shop", false);
        intent.putExtra("selectedFrameType", -2);
        return intent;
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup();
        activity = controller.get();
        // Runs work the activity posted during start-up before the test reads its state.
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        // Calls the activity's click handler with the view, rather than performClick, then flushes
        // posted work.
        activity.myClickHandler(activity.findViewById(id));
        ShadowLooper.idleMainLooper();
    }

    /** Runs posted work until done holds, for work done on a thread. */
    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of a 20 ms sleep plus a looper flush; it does not assert, so each
        // caller checks the condition itself afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static RecyclerView.ViewHolder laidOut(RecyclerView list, int position) {
        // Measures and lays out the list at an exact 1080 x 200 so its view holders are bound; an
        // unbound position would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        return list.findViewHolderForAdapterPosition(position);
    }

    private int stickers(Class<?> type) {
        // Counts direct children of frameContainer of the given type, which is where the stickers
        // are added.
        int n = 0;
        for (int i = 0; i < activity.frameContainer.getChildCount(); i++) {
            n += type.isInstance(activity.frameContainer.getChildAt(i)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void launchFromHomeLoadsThePhotoOntoTheCanvas() throws Exception {
        launch(fromHome());

        assertFalse(activity.isFinishing());
        // The photo is expected at its full 600 x 400, with red still on the left and blue on the
        // right.
        assertEquals(600, activity.workingBitmap.getWidth());
        assertEquals(400, activity.workingBitmap.getHeight());
        assertEquals(Color.RED, activity.workingBitmap.getPixel(10, 200));
        assertEquals(Color.BLUE, activity.workingBitmap.getPixel(590, 200));
        // editorView is expected to be the first child of editorContainer.
        assertEquals(activity.editorView, activity.editorContainer.getChildAt(0));
    }

    @Test
    public void aPickedFileThatIsNoPictureClosesTheEditorWithItsMessage() throws Exception {
        Intent intent = fromHome();
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(notes);
        out.write("not a picture".getBytes());
        out.close();
        // Points the intent at a text file instead of a picture.
        intent.putExtra("selectedImagePath", notes.getAbsolutePath());

        launch(intent);

        // The editor is expected to finish without building its view and to show the loading-error
        // toast.
        assertTrue(activity.isFinishing());
        assertNull(activity.editorView);
        assertEquals(activity.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchFromTheCutEditorReadsTheCutFile() throws Exception {
        // what CutActivity sends after a cut started from the shop's background pack
        Intent intent = fromTheCutEditor();
        intent.putExtra("shop", true);
        intent.putExtra("typeItem", "background");
        intent.putExtra("package", "classic");

        launch(intent);

        assertFalse(activity.isFinishing());
        // The working bitmap is the 200 px wide cut, green at (50, 150), and the hideGlitch extra
        // hides the glitch button.
        assertEquals(200, activity.workingBitmap.getWidth());
        assertEquals(Color.GREEN, activity.workingBitmap.getPixel(50, 150));
        assertEquals(View.GONE, activity.findViewById(R.id.button_pip_glitch).getVisibility());
    }

    @Test
    public void launchFromTheSavedPhotoListPutsTheChosenFrameOn() throws Exception {
        // what ListPhotoActivity sends for the frame at list position 2
        Intent intent = fromHome();
        // Drops selectedSticker and chooses frame 2 of type 0; the test expects active layer 3, a
        // frame bitmap and flipper page 0.
        intent.removeExtra("selectedSticker");
        intent.putExtra("selectedFrameRes", 2);
        intent.putExtra("selectedFrameType", 0);

        launch(intent);

        assertEquals(3, activity.activeLayer);
        assertNotNull(activity.frameBitmap);
        assertEquals(0, activity.viewFlipper.getDisplayedChild());
    }

    @Test
    public void toolbarButtonOpensItsPageAndASecondTapClosesIt() throws Exception {
        launch(fromHome());

        click(R.id.button_pip_layout);
        // The first tap shows page 2 and records the button; the second shows page 10 and clears
        // the selection to -1.
        assertEquals(2, activity.viewFlipper.getDisplayedChild());
        assertEquals(R.id.button_pip_layout, activity.selectedButtonId);

        click(R.id.button_pip_layout);
        assertEquals(10, activity.viewFlipper.getDisplayedChild());
        assertEquals(-1, activity.selectedButtonId);
    }

    /** Two fingers 200 px apart spread to 400 px at the given height. */
    private static void pinch(View view, float y) {
        // Pointer 0 keeps the default id 0; pointer 1 gets id 1.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        long now = SystemClock.uptimeMillis();
        // The first finger goes down alone at (200, y) before the second joins.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, y, 0));
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int step = 0; step < actions.length; step++) {
            // Step k places the fingers at 200 − 50k and 400 + 50k, so their gap grows by 100 px
            // per step from 200; step 0 is the second finger going down.
            at[0].x = 200 - 50 * step;
            at[1].x = 400 + 50 * step;
            at[0].y = at[1].y = y;
            // Event times advance by one millisecond per step.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step, actions[step], 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void canvasFlipsAndRotatesThePhoto() throws Exception {
        launch(fromHome());

        // a pinch with no frame on the photo zooms it
        float scale = activity.photoMatrix.mapRadius(1);
        pinch(activity.editorView, 300);
        // mapRadius(1) gives the matrix's scale factor, which must grow after the pinch.
        assertTrue(activity.photoMatrix.mapRadius(1) > scale);

        // Flipping swaps the halves, so the red side moves to the right.
        click(R.id.button_straighten_flip_horizontal);
        assertEquals(Color.BLUE, activity.workingBitmap.getPixel(10, 200));
        assertEquals(Color.RED, activity.workingBitmap.getPixel(590, 200));

        // A quarter turn swaps the dimensions to 400 x 600.
        click(R.id.button_straighten_rotate_right);
        assertEquals(400, activity.workingBitmap.getWidth());
        assertEquals(600, activity.workingBitmap.getHeight());

        click(R.id.button_pip_crop);
        // Calls the crop fragment's listener directly with a 200 x 100 rectangle; afterwards the
        // fragment is expected to be removed.
        activity.cropFragment.cropListener.onCrop(0, 0, 200, 100);
        ShadowLooper.idleMainLooper();
        assertEquals(200, activity.workingBitmap.getWidth());
        assertEquals(100, activity.workingBitmap.getHeight());
        assertFalse(activity.cropFragment.isAdded());
    }

    @Test
    public void frameChosenInTheFrameToolIsPutOverThePhoto() throws Exception {
        launch(fromHome());

        click(R.id.button_frame_overlay);
        FrameImageFragment fragment = (FrameImageFragment) activity.getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        assertTrue(fragment.isAdded());
        // the frames of both bundled packs, classic and floral
        assertEquals(3, fragment.items.size());
        // Selects the first frame and confirms with the done button; the frame is then expected at
        // 120 px wide, with an active layer set and the fragment removed.
        fragment.setSelectedPosition(0);
        fragment.getView().findViewById(R.id.btn_frame_image_done).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.frameBitmap);
        assertEquals(120, activity.frameBitmap.getWidth());
        assertTrue(activity.activeLayer >= 0);
        assertFalse(fragment.isAdded());

        // the photo dragged 40 px inside the frame stays there through a sticker edit and its Save
        float x = activity.editorView.cropRect.centerX(), y = activity.editorView.cropRect.centerY();
        float[] before = new float[9], after = new float[9];
        activity.photoMatrix.getValues(before);
        touch(activity.editorView, MotionEvent.ACTION_DOWN, x, y);
        touch(activity.editorView, MotionEvent.ACTION_MOVE, x + 40, y);
        touch(activity.editorView, MotionEvent.ACTION_UP, x + 40, y);
        Matrix panned = new Matrix(activity.photoMatrix);
        panned.getValues(after);
        // Only the x translation is compared, within half a pixel of the 40 px drag.
        assertEquals(before[Matrix.MTRANS_X] + 40, after[Matrix.MTRANS_X], 0.5f);
        // Adding a sticker puts the editor into sticker editing; the Save click is expected to end
        // that editing and leave the panned matrix as it was.
        laidOut(activity.findViewById(R.id.rcv_sticker_list), 0).itemView.performClick();
        click(R.id.button_save_pip_image);
        assertFalse(activity.editingSticker);
        assertEquals(panned, activity.photoMatrix);
    }

    /** What CutActivity sends for a cut started from a photo on the home screen (result 510). */
    private static Intent fromTheCutEditor() throws Exception {
        // the cut: its left half green, its right half cut away
        Bitmap cut = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        // Only the left 100 of 200 columns are green; the rest stays transparent, so a background
        // can show through.
        new Canvas(cut).drawRect(0, 0, 100, 300, green);
        // tmp191119 is written with mode 0, private to the app; it is the file the activity is
        // expected to load the cut from.
        write(cut, RuntimeEnvironment.getApplication().openFileOutput("tmp191119", 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class);
        // The empty path leaves the cut file as the photo source.
        intent.putExtra("selectedImagePath", "");
        intent.putExtra("MAX_SIZE", 1);
        intent.putExtra("selectedFrameRes", 0);
        intent.putExtra("selectedFrameType", 0);
        intent.putExtra("fromFrame", -3);
        intent.putExtra("hideBlur", true);
        intent.putExtra("hideEffect", true);
        intent.putExtra("hideGlitch", true);
        intent.putExtra("shop", false);
        return intent;
    }

    @Test
    public void setsButtonLeadsBackFromABackgroundSetToTheSets() throws Exception {
        launch(fromTheCutEditor());
        click(R.id.button_pip);
        RecyclerView list = activity.findViewById(R.id.recyclerView_pattern);
        // The background list starts with two sets.
        assertEquals(2, list.getAdapter().getItemCount());

        ((StickerAdapter.StickerViewHolder) laidOut(list, 0)).thumbnail.performClick();
        // Opening the first set is expected to keep two entries and show the add-cut-sticker
        // button.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_add_cut_sticker).getVisibility());

        // Tapping that button and then the second entry leaves one item; a second tap of the same
        // button is expected to show the add-background button.
        activity.findViewById(R.id.btn_add_cut_sticker).performClick();
        ((StickerAdapter.StickerViewHolder) laidOut(list, 1)).thumbnail.performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        activity.findViewById(R.id.btn_add_cut_sticker).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAddBackground).getVisibility());
    }

    @Test
    public void backgroundOfASetStandsBehindTheCut() throws Exception {
        launch(fromTheCutEditor());
        click(R.id.button_pip);
        RecyclerView list = activity.findViewById(R.id.recyclerView_pattern);
        ((StickerAdapter.StickerViewHolder) laidOut(list, 0)).thumbnail.performClick();
        // the background is loaded on a thread
        ((StickerAdapter.StickerViewHolder) laidOut(list, 0)).thumbnail.performClick();
        waitUntil(() -> activity.backgroundBitmap != null);

        assertEquals(200, activity.workingBitmap.getWidth());
        // Draws the editor's layers into a bitmap the size of the view, as the screen would show
        // them.
        Bitmap shown = Bitmap.createBitmap(activity.viewWidth, activity.viewHeight, Bitmap.Config.ARGB_8888);
        activity.editorView.drawLayers(new Canvas(shown));
        // (50, 150) lies in the green half of the cut and (150, 150) in its transparent half; both
        // are mapped to view coordinates by the photo matrix.
        float[] points = {50, 150, 150, 150};
        activity.photoMatrix.mapPoints(points);
        assertEquals(Color.GREEN, shown.getPixel((int) points[0], (int) points[1]));
        // Through the transparent half, the test expects the background's pixel at (80, 60).
        assertEquals(activity.backgroundBitmap.getPixel(80, 60), shown.getPixel((int) points[2], (int) points[3]));
    }

    @Test
    public void stickersComeFromTheListTheCutEditorAndTheShop() throws Exception {
        launch(fromHome());

        // the home screen's "sticker" extra opens the sticker page with its list
        assertEquals(3, activity.viewFlipper.getDisplayedChild());
        RecyclerView list = activity.findViewById(R.id.rcv_sticker_list);
        // Tapping the first list entry adds a StickerView whose bitmap is expected to be 64 px
        // wide, and shows the sticker edit controls.
        laidOut(list, 0).itemView.performClick();
        assertEquals(1, stickers(StickerView.class));
        assertEquals(64, activity.stickerView.stickerBitmap.getWidth());
        assertEquals(View.VISIBLE, activity.stickerEditLayout.getVisibility());

        // the cut-sticker round trip: CutActivity leaves its cut in tmp191119 and answers request 10
        Bitmap cut = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        write(cut, activity.openFileOutput("tmp191119", 0));
        // Request 10 with RESULT_OK is expected to load the cut from tmp191119 as a second
        // sticker.
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent());
        assertEquals(2, stickers(StickerView.class));

        // the shop answers request 2311 with the pack it downloaded into the app's sticker folder
        File pack = new File(activity.getFilesDir(), "s/hearts");
        // The pack folder is s/hearts inside the files folder and holds one picture.
        pack.mkdirs();
        write(cut, new FileOutputStream(new File(pack, "a.png")));
        int count = list.getAdapter().getItemCount();
        // Request 2311 names the pack through is_use_sticker; the list is expected to grow by one
        // entry.
        activity.onActivityResult(2311, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "hearts"));
        assertEquals(count + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void stickerOpacityAndEraserActOnTheSelectedSticker() throws Exception {
        launch(fromHome());
        Bitmap cut = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        write(cut, activity.openFileOutput("tmp191119", 0));
        // Adds a sticker from the cut file, so the opacity and eraser buttons have a sticker to
        // act on.
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent());

        activity.onEditStickerBtnClick(activity.findViewById(R.id.btn_sticker_transparent));
        assertEquals(View.VISIBLE, activity.alphaPanel.getVisibility());
        // Opacity progress 100 is expected to reach the sticker's bitmap alpha as 100.
        activity.opacitySeekBar.setProgress(100);
        assertEquals(100, activity.stickerView.getBitmapAlpha());

        activity.onEditStickerBtnClick(activity.findViewById(R.id.btn_sticker_eraser));
        // The eraser button creates an eraser controller, and its done button is expected to clear
        // it to null.
        assertNotNull(activity.eraserController);
        activity.onEditStickerBtnClick(activity.findViewById(R.id.btn_eraser_sticker_done));
        assertNull(activity.eraserController);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycles the event after dispatch, returning it to the pool.
        event.recycle();
    }

    @Test
    public void aMovedStickerKeepsItsSpotOnThePhotoWhenThePhotoIsRefitted() throws Exception {
        launch(fromHome());
        write(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888), activity.openFileOutput("tmp191119", 0));
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent());
        StickerView sticker = activity.stickerView;
        // The centre of the sticker's content in its own coordinates, and its position on screen
        // through the canvas matrix.
        float[] centre = {sticker.getContentBounds().centerX(), sticker.getContentBounds().centerY()};
        float[] moved = centre.clone();
        sticker.getData().getCanvasMatrix().mapPoints(moved);
        // Drags by (40, 30) starting on the sticker's on-screen centre; moved is then recomputed
        // as where the matrix now puts that centre.
        touch(sticker, MotionEvent.ACTION_DOWN, moved[0], moved[1]);
        touch(sticker, MotionEvent.ACTION_MOVE, moved[0] + 40, moved[1] + 30);
        touch(sticker, MotionEvent.ACTION_UP, moved[0] + 40, moved[1] + 30);
        sticker.getData().getCanvasMatrix().mapPoints(moved, centre);

        // a flip refits the photo on the same place, so the sticker stays where it was moved to
        click(R.id.button_straighten_flip_horizontal);

        float[] after = new float[2];
        sticker.getData().getCanvasMatrix().mapPoints(after, centre);
        // After the flip, the matrix must still place the centre within half a pixel of its moved
        // spot.
        assertEquals(moved[0], after[0], 0.5f);
        assertEquals(moved[1], after[1], 0.5f);
    }

    @Test
    public void overlayPickedOnTheOverlayPageShowsOnThePhoto() throws Exception {
        launch(fromHome());
        // AsyncTask work runs inline on the test thread, so the overlay is applied before the
        // looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Opens the overlay page; tile 1 is an overlay, so afterwards the edited pixel at (10,
        // 200) is expected to differ from the working bitmap's.
        click(R.id.button_overlay);
        ((StickerGridAdapter.StickerViewHolder) laidOut(activity.findViewById(R.id.rcv_overlay_list), 1)).frameImage.performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.editedBitmap);
        assertNotEquals(activity.workingBitmap.getPixel(10, 200), activity.editedBitmap.getPixel(10, 200));
        // the strength bar opens at the strength the overlay is shown with
        SeekBar strength = activity.findViewById(R.id.skb_overlay_transparent);
        // The bar's progress is expected to equal the overlay paint's alpha.
        assertEquals(FilterFragment.getOverlayPaint(activity.filterPanelFragment).getAlpha(), strength.getProgress());

        // the first tile takes the overlay off again
        ((StickerGridAdapter.StickerViewHolder) laidOut(activity.findViewById(R.id.rcv_overlay_list), 0)).frameImage.performClick();
        ShadowLooper.idleMainLooper();
        // With tile 0, the edited pixel matches the working bitmap again.
        assertEquals(activity.workingBitmap.getPixel(10, 200), activity.editedBitmap.getPixel(10, 200));
    }

    /** Opens Tools → Adjust and picks the third preset filter; returns the panel. */
    private FilterFragment adjustWithAFilter() throws Exception {
        click(R.id.button_pip_adj);
        FilterFragment panel = (FilterFragment) activity.getSupportFragmentManager().findFragmentByTag("adjust_fragment");
        // Selects tab 0 and flushes posted work before reading the filter list; position 2 is the
        // third filter.
        panel.tabLayout.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        RecyclerView list = panel.getView().findViewById(R.id.beauty_RecyclerView);
        laidOut(list, 2).itemView.performClick();
        return panel;
    }

    @Test
    public void adjustPanelLeavesTheHeaderFreeAndDoneOrBackClosesItKeepingTheFilter() throws Exception {
        launch(fromHome());
        FilterFragment panel = adjustWithAFilter();
        // The panel's top must not reach above the header's bottom edge.
        assertTrue(panel.getView().getTop() >= activity.findViewById(R.id.pip_header).getBottom());
        Bitmap filtered = activity.editedBitmap;
        assertNotEquals(activity.workingBitmap.getPixel(10, 200), filtered.getPixel(10, 200));

        // Done hides the panel, and the same filtered bitmap object stays in place.
        panel.getView().findViewById(R.id.btn_filter_done).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(panel.isVisible());
        assertSame(filtered, activity.editedBitmap);

        click(R.id.button_pip_adj);
        assertTrue(panel.isVisible());
        // Back with the panel open hides it without a discard dialog and keeps the filtered
        // bitmap.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(panel.isVisible());
        assertNull(ShadowDialog.getLatestDialog());
        assertSame(filtered, activity.editedBitmap);
    }

    @Test
    public void filterStrengthMixesTheFilterWithThePhoto() throws Exception {
        launch(fromHome());
        FilterFragment panel = adjustWithAFilter();
        int filtered = activity.editedBitmap.getPixel(10, 200);

        // The last seek time is set to 0 before the bar moves; the test then reads the mixed
        // bitmap at once.
        FilterFragment.setLastSeekTime(panel, 0);
        // Progress 128 is about half strength, so the red channel is expected within 3 of the mean
        // of the photo's red and the filtered red; the pixel stays fully opaque.
        panel.beautySeekBar.setProgress(128);

        int mixed = activity.editedBitmap.getPixel(10, 200);
        assertEquals(255, Color.alpha(mixed));
        int photoRed = Color.red(activity.workingBitmap.getPixel(10, 200));
        assertTrue(Math.abs(Color.red(mixed) - (photoRed + Color.red(filtered)) / 2) <= 3);
    }

    @Test
    public void watermarkShowsWhenOneIsPickedAndHidesWithNone() throws Exception {
        launch(fromHome());

        click(R.id.button_pip_watermark);
        // The watermark page is flipper child 6 and opens with the watermark hidden; the first
        // tile shows one and the none button hides it again.
        assertEquals(6, activity.viewFlipper.getDisplayedChild());
        assertTrue(activity.waterMarkView.isHidden());
        RecyclerView list = activity.findViewById(R.id.recyclerView_Watermark);
        ((StickerGridAdapter.StickerViewHolder) laidOut(list, 0)).frameImage.performClick();
        assertFalse(activity.waterMarkView.isHidden());

        activity.findViewById(R.id.imvNone).performClick();
        assertTrue(activity.waterMarkView.isHidden());
    }

    @Test
    public void glitchPanelResultReplacesThePhoto() throws Exception {
        launch(fromHome());

        click(R.id.button_pip_glitch);
        GlitchFragment glitch = (GlitchFragment) activity.getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        // Done on the glitch panel is expected to replace the working bitmap with a new 600 px
        // wide one and remove the panel.
        Bitmap before = activity.workingBitmap;
        glitch.getView().findViewById(R.id.btn_glitch_done).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.workingBitmap != before);
        assertEquals(600, activity.workingBitmap.getWidth());
        assertFalse(glitch.isAdded());
    }

    @Test
    public void brushResultIsAppliedAndBackClosesOnlyTheOpenTool() throws Exception {
        launch(fromHome());

        click(R.id.button_pip_brush);
        assertTrue(activity.brushFragment.isAdded());
        // Back with the brush open removes only the brush fragment: no dialog appears and the
        // activity keeps running.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.brushFragment.isAdded());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        click(R.id.button_pip_brush);
        Bitmap painted = photo();
        painted.eraseColor(Color.YELLOW);
        // Calls the brush callback directly with an all-yellow 600 x 400 bitmap, which is expected
        // to become the working bitmap.
        activity.brushFragment.callback.onSave(painted);
        ShadowLooper.idleMainLooper();
        assertEquals(Color.YELLOW, activity.workingBitmap.getPixel(300, 200));
    }

    @Test
    public void backOnTheRootPageAsksToDiscardAndLeaves() throws Exception {
        launch(fromHome());

        // the first press returns from the sticker page that the launch opened to the root page
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        // On the root page, back opens the discard dialog; its positive button finishes the
        // activity.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesThePhotoToTheGalleryThenOpensSaveAndShare() throws Exception {
        launch(fromHome());
        // The test expects the save to insert the first MediaStore image, id 1, and captures what
        // is written to that Uri.
        Uri expected = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(expected, out);
        // the save task's background work runs at once on this thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a sticker picked from the list is selected: the first Save ends its editing and leaves the
        // photo where it was
        Matrix fitted = new Matrix(activity.photoMatrix);
        laidOut(activity.findViewById(R.id.rcv_sticker_list), 0).itemView.performClick();
        click(R.id.button_save_pip_image);
        assertEquals(fitted, activity.photoMatrix);

        // The second Save writes the photo; delayed UI tasks are run so the follow-up activity
        // start happens.
        click(R.id.button_save_pip_image);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();

        Bitmap saved = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        // Width × 2 / height rounds to 3, the 3:2 shape of the 600 x 400 photo.
        assertEquals(3, Math.round(saved.getWidth() * 2f / saved.getHeight()));
        // A tenth of the way across is in the red half.
        int left = saved.getPixel(saved.getWidth() / 10, saved.getHeight() / 2);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        // The Uri written to is passed to save-and-share as KEY_CHOOSE.
        assertEquals(expected.toString(), next.getStringExtra("KEY_CHOOSE"));
    }

    @Test
    public void textToolAddsATextStickerThatSurvivesRecreation() throws Exception {
        launch(fromHome());

        click(R.id.button_pip_text);
        TextEditorFragment editor = (TextEditorFragment) activity.getSupportFragmentManager().findFragmentByTag("text_editor");
        assertTrue(editor.isAdded());
        View ok = editor.getView().findViewById(R.id.text_lib_ok);
        // OK with no text is expected to show the enter-text toast.
        ok.performClick();
        assertEquals(activity.getString(R.string.canvas_text_enter_text), ShadowToast.getTextOfLatestToast());
        editor.editText.setText("Hi");
        // With text, OK closes the editor and adds one TextStickerView holding the message as the
        // first child of frameContainer.
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(editor.isAdded());
        assertEquals(1, stickers(TextStickerView.class));
        assertEquals("Hi", ((TextData) ((TextStickerView) activity.frameContainer.getChildAt(0)).getData()).message);

        // Recreation gives a new activity from the controller; the text sticker is expected to be
        // rebuilt in it.
        controller.recreate();
        activity = controller.get();

        assertEquals(1, stickers(TextStickerView.class));

        // an editor left open through recreation still hands its text to the photo
        click(R.id.button_pip_text);
        // Recreates with the text editor open; the editor found by its tag afterwards must still
        // add its sticker.
        controller.recreate();
        activity = controller.get();
        editor = (TextEditorFragment) activity.getSupportFragmentManager().findFragmentByTag("text_editor");
        editor.editText.setText("Yo");
        editor.getView().findViewById(R.id.text_lib_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(editor.isAdded());
        assertEquals(2, stickers(TextStickerView.class));
    }

    @Test
    public void offlineEditorReservesNoBannerSpace() throws Exception {
        launch(fromHome());

        View banner = activity.findViewById(R.id.fml_frame_sponsored);
        // With no network, as set in setUp, the banner holder gets height 0 and bannerHeight stays
        // 0.
        assertEquals(0, banner.getLayoutParams().height);
        assertEquals(0f, activity.bannerHeight, 0f);
    }
}
