/*
 * Launches StartHomeActivity as the launcher does and runs each home-screen action end to end
 * against Robolectric shadows. setUp clears shared static state (the ad-state singleton and
 * FileProvider's root cache), goes offline, and registers a gallery app for the pick intent. Each
 * test clicks a button, answers the permission request through grantRequested, answers the picker
 * or camera through receiveResult, and checks the next started intent's component, request code
 * and extras. The helpers take started intents from a queue, so they must be called in the order
 * the activity starts things.
 */
package hairstyle.changer.color.support.scope.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.adconfig.AdStateHolder;
import app.collection.CollectionFragment;
import app.image.ImageUtils;
import hairstyes.color.changer.R;
import hairstyle.changer.color.fragment.scene.SlimBodyActivity;
import hairstyle.changer.color.imageloader.FrameEditorActivity;
import hairstyle.changer.color.support.source.properties.GalleryActivity;
import pager.FragmentListAdapter;

/** The home screen's jobs, each as a user runs it from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeActivityTest {
    /**
     * Media URI that every simulated pick returns; tests compare it with the path extras the
     * activity forwards.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");
    private StartHomeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Drops the singleton so a state set in one test, as in
        // withHomeAdsHiddenTheAlbumOpensForResult, does not carry into the next.
        AdStateHolder.instance = null;
        // FileProvider keeps each authority's root in a static cache: drop the one of an earlier
        // test's data directory
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it is reached by reflection.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // offline: the remote config is not fetched
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the shadow ConnectivityManager report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // a gallery app answers the picker
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        // Registers the gallery entry in the shadow package manager as a match for ACTION_PICK on
        // external images.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
    }

    private void launch(Intent intent) {
        // Setting the component here lets launch take bare intents, such as the editMore one, that
        // name no class.
        intent.setClassName(RuntimeEnvironment.getApplication(), StartHomeActivity.class.getName());
        activity = Robolectric.buildActivity(StartHomeActivity.class, intent).setup().get();
        // Flushes work the activity posted while it was created, before the test inspects it.
        ShadowLooper.idleMainLooper();
    }

    private void launch() {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The user grants what the screen asked for. */
    private void grantRequested() {
        // Takes the latest request, so this must run right after the click that asked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission asked", request);
        // Grants in the shadow application first, so later permission checks pass, and only then
        // reports the result.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for each requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** Grants the permission, checks the picker came up for requestCode and picks PICKED. */
    private void grantAndPick(int requestCode) {
        grantRequested();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker must come wrapped in a chooser; the request code tells which action asked for
        // it.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        assertEquals(requestCode, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
    }

    /** Only the permission dialog may have come up. */
    private void assertOpensNothing() {
        // Drains the started-activity queue; any entry other than the system permission request
        // fails the test.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        }
    }

    private Intent nextStarted(Class<?> cls) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        // Fails if nothing started or another activity started, and returns the intent for further
        // checks.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void startShowsSliderButtonsAndAdBlock() {
        launch();
        ViewPager pager = activity.findViewById(R.id.vpg_slider);
        // Three slides, with the middle one showing first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(activity.findViewById(R.id.wdi_slider));
        int[] buttons = {R.id.editor, R.id.camera, R.id.album, R.id.haircolor, R.id.more};
        for (int id : buttons) {
            assertFalse(((TextView) activity.findViewById(id)).getText().toString().isEmpty());
        }
        ViewGroup ads = activity.findViewById(R.id.ads_home_fragment);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The ad block must be visible and hold exactly one child view.
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void editorPicksAPhotoAndOpensTheFrameEditor() {
        launch();
        activity.findViewById(R.id.editor).performClick();
        grantAndPick(100);
        Intent editor = nextStarted(FrameEditorActivity.class);
        assertEquals(PICKED.toString(), editor.getStringExtra("selectedImagePath"));
        assertFalse(editor.getBooleanExtra("fromFile", true));
        assertEquals("sticker", editor.getStringExtra("selectedSticker"));
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
        // MAX_SIZE must equal what ImageUtils.calcSampleSize returns for this activity with 1 and
        // 1500f, so the expected value follows that helper.
        assertEquals(ImageUtils.calcSampleSize(activity, 1, 1500f), editor.getIntExtra("MAX_SIZE", -1));
    }

    @Test
    public void deniedPermissionOrCancelledPickOpensNothing() {
        launch();
        activity.findViewById(R.id.editor).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Reports a denial without granting anything in the shadow application.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertOpensNothing();
        // Nothing was granted, so a second click must ask again before the picker can open.
        activity.findViewById(R.id.editor).performClick();
        grantRequested();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick with no data intent must start nothing either.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertOpensNothing();
    }

    @Test
    public void cameraCapturesIntoTheAppFileAndOpensTheFrameEditor() throws Exception {
        launch();
        activity.findViewById(R.id.camera).performClick();
        grantRequested();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(509, capture.requestCode);
        // The camera is told to write into a URI of the app's own FileProvider authority.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("hairstyes.color.changer.provider", output.getAuthority());
        // The capture result carries no data, so the activity must find the photo in this file in
        // its files folder; the test writes a few bytes there before answering.
        File photo = new File(activity.getFilesDir(), "tmppic141218.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent editor = nextStarted(FrameEditorActivity.class);
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        // fromFile is true for the camera file, while editorPicksAPhotoAndOpensTheFrameEditor
        // expects false for a picked URI.
        assertTrue(editor.getBooleanExtra("fromFile", false));
    }

    @Test
    public void hairColorPicksAPhotoAndOpensTheHairColorEditor() {
        launch();
        activity.findViewById(R.id.haircolor).performClick();
        grantAndPick(104);
        // Hair colour opens SlimBodyActivity for a result with the HairColor flag and the picked
        // path, not the frame editor.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SlimBodyActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1910, next.requestCode);
        assertEquals(PICKED.toString(), next.intent.getStringExtra("path"));
        assertTrue(next.intent.getBooleanExtra("HairColor", false));
    }

    @Test
    public void albumOpensTheGallery() {
        launch();
        activity.findViewById(R.id.album).performClick();
        Intent album = nextStarted(GalleryActivity.class);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, album).setup().get();
        // The gallery is built from the started intent and must host CollectionFragment in its
        // content view.
        assertTrue(gallery.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CollectionFragment);
    }

    @Test
    public void withHomeAdsHiddenTheAlbumOpensForResult() {
        // With the ad state set to true, the album must start for a result with code 1910 instead
        // of a plain start.
        AdStateHolder.getInstance().setState(true);
        launch();
        activity.findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1910, next.requestCode);
    }

    @Test
    public void moreAsksThenOpensTheStore() {
        launch();
        activity.findViewById(R.id.more).performClick();
        // More shows a dialog first; button1 is its positive button, which leads to the store.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link searches for the publisher named by the store_name string.
        assertEquals("market://search?q=pub:" + activity.getString(R.string.store_name), store.getDataString());
    }

    @Test
    public void slideTapPicksAPhotoForTheEditor() {
        launch();
        ViewPager pager = activity.findViewById(R.id.vpg_slider);
        ((FragmentListAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().performClick();
        grantAndPick(100);
        nextStarted(FrameEditorActivity.class);
    }

    @Test
    public void editMoreIntentOpensTheFrameEditor() {
        // No launcher action: the editMore and imagePath extras alone must send the activity
        // straight to the editor, with no pick.
        launch(new Intent().putExtra("editMore", true).putExtra("imagePath", "/data/photo.jpg"));
        Intent editor = nextStarted(FrameEditorActivity.class);
        assertEquals("/data/photo.jpg", editor.getStringExtra("selectedImagePath"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        launch();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.please_click_back_to_exit), ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window, so the next press only shows the prompt again; the
        // third, right after it, exits.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
