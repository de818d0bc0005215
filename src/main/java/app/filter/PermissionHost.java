/*
 * Serves as an abstract activity base that sends the user to the camera, gallery and editor
 * screens, with most of these paths first asking for storage or media permissions. When the shared
 * ad state reports true, the ensure methods request permissions at once. Otherwise the request is
 * deferred into the callback run after an interstitial. Permission results are handed to the
 * storage permission helper, and the granted hooks here either open the camera or start the image
 * picker. The back button needs two presses within two seconds to exit.
 */
package app.filter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import dialogs.DialogHelper;

import com.safedk.android.utils.Logger;

import hairstyes.color.changer.R;

import hairstyle.changer.color.fragment.scene.SlimBodyActivity;
import hairstyle.changer.color.imageloader.FrameEditorActivity;
import hairstyle.changer.color.support.scope.builder.StartHomeActivity;
import hairstyle.changer.color.support.source.CutActivity;
import hairstyle.changer.color.support.source.properties.GalleryActivity;

import i2.BaseActivity;

import java.io.File;

import ads.AdHelper;

import app.adconfig.AdStateHolder;
import app.ads.StringUtils;
import app.image.ImageUtils;

import matrixutil.GalleryHelper;

import app.sticker.data.StickerRegistry;

public abstract class PermissionHost extends BaseActivity {
    /**
     * Set by the first back press and cleared two seconds later by resetBackPressed; while it is
     * true, the next back press exits.
     */
    public boolean backPressedOnce = false;

    /**
     * Posted from onBackPressed with a 2000 ms delay, so a press after that window counts as a
     * first press again.
     */
    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * The dialog and button index arguments are ignored; only the activity is used, to read the
     * two store strings.
     */
    public static void openStore(final Activity activity, final DialogInterface dialogInterface, final int which) {
        StringUtils.showStoreDialog(activity, activity.getString(R.string.store_name), activity.getString(R.string.store_full_name));
    }

    /**
     * Used as the post-interstitial callback of openAlbum; unlike the direct path there, it starts
     * the gallery without a request code, so no result comes back.
     */
    public static void openGallery(final Activity activity) {
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, new Intent(activity, GalleryActivity.class));
    }

    @Override
    public int getInfoVersion() {
        return 3;
    }

    /**
     * The slide index n is ignored; this always requests storage permissions with request code 100
     * for the given host.
     */
    public void openSlide(final PermissionHost permissionHost, final int n) {
        this.ensureStoragePermissions(100, permissionHost);
    }

    /**
     * The three granted-notify hooks behave alike, opening the camera with the request code that
     * came back with the permission result.
     */
    public void onMediaImagesGrantedNotify(final int n, final Activity activity) {
        this.openCamera(n, activity);
    }

    public void onReadStorageGrantedNotify(final int n, final Activity activity) {
        this.openCamera(n, activity);
    }

    public void onReadWriteStorageGrantedNotify(final int n, final Activity activity) {
        this.openCamera(n, activity);
    }

    /**
     * s is the image path and n its orientation; b turns on shop mode for stickers, b2 asks for
     * the overlay screen and b3 fills the fromFile extra.
     */
    public void openFrameEditor(final Activity activity, final String s, final int n, final boolean b, final boolean b2, final boolean b3) {
        // The MAX_SIZE extra is computed from the activity with the arguments 1 and 1500.0.
        final int calcSampleSize = ImageUtils.calcSampleSize(activity, 1, 1500.0F);
        final Intent intent = new Intent(activity, FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", s);
        intent.putExtra("MAX_SIZE", calcSampleSize);
        intent.putExtra("orientationImage", n);
        intent.putExtra("fromFile", b3);
        // An overlay request wins; otherwise the sticker key depends on whether a default overlay
        // is registered, falling back to the plain sticker key.
        if (b2) {
            intent.putExtra("openOverlay", true);
        }
        else if (StickerRegistry.defaultOverlay != null) {
            intent.putExtra("selectedSticker", "_default_overlay");
        }
        else {
            intent.putExtra("selectedSticker", "sticker");
        }
        if (b) {
            intent.putExtra("shop", true);
            intent.putExtra("typeItem", "sticker");
        }
        else {
            intent.putExtra("shop", false);
        }
        // The frame type is -2 on every path.
        intent.putExtra("selectedFrameType", -2);
        // When the ad state is true the editor starts for a result under code 1910; otherwise it
        // is a plain launch and nothing is delivered back.
        if (AdStateHolder.getInstance().getState()) {
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, intent, 1910);
            return;
        }
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
    }

    /**
     * n2 fills the from extra and shop mode is always off; the same ad-state check as in
     * openFrameEditor chooses between a result launch and a plain launch.
     */
    public void openCutEditor(final Activity activity, final String s, final int n, final int n2) {
        final Intent intent = new Intent(activity, CutActivity.class);
        intent.putExtra("from", n2);
        intent.putExtra("path", s);
        intent.putExtra("orientationImage", n);
        intent.putExtra("shop", false);
        if (AdStateHolder.getInstance().getState()) {
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, intent, 1910);
            return;
        }
        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
    }

    /**
     * Starts from this activity rather than a passed one, always for result 1910; the requestCode
     * extra is added only when n equals SlimBodyActivity.REQUEST_CODE.
     */
    public void openSlimBodyEditor(final int n, final String s, final int n2) {
        final Intent intent = new Intent(this.getApplicationContext(), SlimBodyActivity.class);
        intent.putExtra("path", s);
        intent.putExtra("orientationImage", n2);
        intent.putExtra("HairColor", true);
        if (n == SlimBodyActivity.REQUEST_CODE) {
            intent.putExtra("requestCode", n);
        }
        safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(this, intent, 1910);
    }

    /**
     * Runs as the interstitial callback from ensureMediaPermissions, carrying the same request
     * code and host captured before the ad was shown.
     */
    private void retryCameraPermission(final int n, final PermissionHost o) {
        this.requestMediaPermissions(n, o);
    }

    /**
     * Empty default that subclasses may override.
     */
    public void onPermissionsGranted() {
    }

    // Requests right away when the state allows it, otherwise only after the interstitial.
    public void ensureMediaPermissions(final int n, final PermissionHost o) {
        if (AdStateHolder.getInstance().getState()) {
            this.requestMediaPermissions(n, o);
            return;
        }
        AdHelper.showInterstitialWithFlag(o, () -> this.retryCameraPermission(n, o), false);
    }

    /**
     * Launches the system capture intent for result n, with the photo's target given as a share
     * URI to a fixed-name file.
     */
    public final void openCamera(final int n, final Activity activity) {
        try {
            final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File fileInAppDir;
            // From API 24 the capture target is shared through the file provider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving camera
                // app use the shared URI.
                intent.setFlags(1);
                fileInAppDir = ImageUtils.getFileInAppDir("tmppic141218.jpg", activity, "", "");
            }
            else {
                // Below API 24 the file sits in the root of external storage instead of the app
                // directory.
                fileInAppDir = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
            }
            // The URI goes in the output extra, which the capture activity writes the photo to.
            intent.putExtra("output", ImageUtils.getShareUri(activity, fileInAppDir, false));
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, intent, n);
        }
        catch (ActivityNotFoundException ex) {
            // Reached when no activity can handle the capture intent; the user only sees a long
            // toast and no result is returned.
            Toast.makeText(activity, activity.getString(R.string.no_camera), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests media permissions with request code 509 for the given host before any camera
     * launch.
     */
    public void openCamera(final PermissionHost permissionHost) {
        this.ensureMediaPermissions(509, permissionHost);
    }

    /**
     * Acts only when the intent carries editMore set to true; the imagePath string is parsed as a
     * URI to read its orientation, then opened in the frame editor with shop, overlay and file
     * flags all off.
     */
    public void handleEditMoreIntent(final Intent intent, final Activity activity) {
        if (intent != null && intent.getBooleanExtra("editMore", false)) {
            final String stringExtra = intent.getStringExtra("imagePath");
            this.openFrameEditor(activity, stringExtra, GalleryHelper.readOrientation(activity, Uri.parse(stringExtra)), false, false, false);
        }
    }

    /**
     * Same as openSlide: a storage request with code 100, here for the home activity passed in.
     */
    public void openEditor(final StartHomeActivity startHomeActivity) {
        this.ensureStoragePermissions(100, startHomeActivity);
    }

    public void openMore(final Activity activity) {
        // Confirming the dialog calls openStore with the dialog and button index, which it
        // ignores.
        DialogHelper.showConfirmDialog(activity, "Would you like to try more apps?", "This action will take you to the google play store", "Ok", true, true, (dialogInterface, n) -> openStore(activity, dialogInterface, n));
    }

    /**
     * Mirror of ensureMediaPermissions for the storage set: an immediate request when the ad state
     * is true, otherwise deferred until the interstitial calls back.
     */
    public void ensureStoragePermissions(final int n, final PermissionHost o) {
        if (AdStateHolder.getInstance().getState()) {
            this.requestStoragePermissions(n, o);
            return;
        }
        AdHelper.showInterstitialWithFlag(o, () -> this.requestStoragePermissionsLater(n, o), false);
    }

    private void requestStoragePermissionsLater(final int n, final PermissionHost o) {
        this.requestStoragePermissions(n, o);
    }

    /**
     * The three picker hooks are identical: each starts the image picker with request code n and
     * an authority made of the package prefix followed by the file_provider_name string.
     */
    public void onMediaImagesGranted(final int n, final Activity activity) {
        final StringBuilder sb = new StringBuilder();
        sb.append("hairstyes.color.changer");
        sb.append(activity.getString(R.string.file_provider_name));
        GalleryHelper.startImagePicker(activity, n, sb.toString());
    }

    public void onReadStorageGranted(final int n, final Activity activity) {
        final StringBuilder sb = new StringBuilder();
        sb.append("hairstyes.color.changer");
        sb.append(activity.getString(R.string.file_provider_name));
        GalleryHelper.startImagePicker(activity, n, sb.toString());
    }

    public void onReadWriteStorageGranted(final int n, final Activity activity) {
        final StringBuilder sb = new StringBuilder();
        sb.append("hairstyes.color.changer");
        sb.append(activity.getString(R.string.file_provider_name));
        GalleryHelper.startImagePicker(activity, n, sb.toString());
    }

    public void openAlbum(final Activity activity) {
        // With the ad state true the gallery opens for result 1910; otherwise openGallery runs
        // after the interstitial as a plain launch.
        if (AdStateHolder.getInstance().getState()) {
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, new Intent(activity, GalleryActivity.class), 1910);
            return;
        }
        AdHelper.showInterstitialWithFlag(activity, () -> openGallery(activity), false);
    }

    @Override
    public String getDownloadInfoUrl() {
        return "https://raw.githubusercontent.com/example-user/example-repo/master/downloadinfo.json";
    }

    // Picks the permission set that matches the running API level.
    public void requestMediaPermissions(final int n, final PermissionHost permissionHost) {
        // API 33 and up ask for the media images permission, API 29 to 32 for read storage, and
        // older releases for read plus write; the host serves as both activity and callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            StoragePermissions.requestMediaImagesPermissionAndNotify(permissionHost, n, permissionHost);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StoragePermissions.requestReadStoragePermissionAndNotify(permissionHost, n, permissionHost);
            return;
        }
        StoragePermissions.requestReadWriteStoragePermissionAndNotify(permissionHost, n, permissionHost);
    }

    public void requestStoragePermissions(final int n, final PermissionHost permissionHost) {
        // Same API split as requestMediaPermissions, but it calls the plain request methods
        // instead of the notify ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            StoragePermissions.requestMediaImagesPermission(permissionHost, n, permissionHost);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StoragePermissions.requestReadStoragePermission(permissionHost, n, permissionHost);
            return;
        }
        StoragePermissions.requestReadWriteStoragePermission(permissionHost, n, permissionHost);
    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set performs the normal back action.
        if (this.backPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(this, this.getResources().getString(R.string.please_click_back_to_exit), Toast.LENGTH_SHORT).show();
        // The Handler binds to the current thread's looper; for example, presses at 0 s and 1.5 s
        // exit, while presses at 0 s and 2.5 s just show the toast twice.
        new Handler().postDelayed(() -> resetBackPressed(), 2000L);
    }

    @Override
    public void onRequestPermissionsResult(final int n, @NonNull final String[] array, @NonNull final int[] array2) {
        super.onRequestPermissionsResult(n, array, array2);
        // Only the request code and grant results reach the helper; the permission names are not
        // passed on.
        StoragePermissions.onPermissionsResult(this, n, array2);
    }

    /**
     * Logs the call, then skips the launch without error when the intent is null.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) return;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same logging and null-intent skip as the result variant, but with a plain start.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }

    /**
     * FragmentActivity counterpart used by openSlimBodyEditor, with the same log and null check.
     */
    public static void safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(FragmentActivity paramFragmentActivity, Intent paramIntent, int paramInt)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (paramIntent == null) {
            return;
        }
        paramFragmentActivity.startActivityForResult(paramIntent, paramInt);
    }
}
