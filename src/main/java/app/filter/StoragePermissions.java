/*
 * Asks for storage or media-image permissions on behalf of a PermissionHost activity and calls the
 * host back once they are held. Each request method either calls the host's granted method at
 * once, or stores a callback in a static slot and asks Android with a fixed request code. The host
 * must pass its permission results to onPermissionsResult. That method matches the code to its
 * slot, runs the stored callback only when every permission was granted, and then empties the
 * slot. Callbacks hold the host through a weak reference, so a host that has gone away is skipped.
 */
package app.filter;

import android.Manifest;
import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import q5.PermissionCallback;
import q5.PermissionUtils;

/**
 * Permissions utility class
 */
public final class StoragePermissions {

    /**
     * Several arrays hold the same permissions. Each request method uses its own array for both
     * the check and the request, so both look at the same set.
     */
    public static final String[] readWriteStoragePermissionsA = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] writeReadStoragePermissionsA = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] readWriteStoragePermissionsB = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] readStoragePermission = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE };
    /**
     * The media-image permission, named by its literal string.
     */
    public static final String[] mediaImagesPermission = new String[]{ "android.permission.READ_MEDIA_IMAGES" };
    public static final String[] readWriteStoragePermissionsC = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] writeReadStoragePermissionsB = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] readWriteStoragePermissionsD = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] mediaImagesPermissionB = new String[]{ "android.permission.READ_MEDIA_IMAGES" };
    public static final String[] readStoragePermissionB = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE };

    /**
     * Slots by result code: first 1, read/write 2, read 3, media 4, five 5, six 6, read/write
     * notify 7, media notify 8, read notify 9. Each slot is static, shared by all hosts and holds
     * one callback. A second request of the same kind before the result arrives replaces the
     * first, and only the newer host is called back.
     */
    public static PermissionCallback pendingReadWriteCallback;
    public static PermissionCallback pendingReadStorageCallback;
    public static PermissionCallback pendingMediaImagesCallback;
    public static PermissionCallback pendingCallbackFive;
    public static PermissionCallback pendingCallbackSix;
    public static PermissionCallback pendingFirstCallback;
    public static PermissionCallback pendingReadWriteNotifyCallback;
    public static PermissionCallback pendingMediaImagesNotifyCallback;
    public static PermissionCallback pendingReadStorageNotifyCallback;


    /**
     * Runs the granted action on the host after permission grant (host stored weakly).
     */
    public static final class ReadWriteStorageNotifyCallback implements PermissionCallback {

        /**
         * Weak, so the static slot does not keep the host alive while the permission dialog is
         * open; the activity argument is kept as an ordinary reference.
         */
        public final WeakReference<PermissionHost> targetRef;
        /**
         * The caller's own code, handed back to the host unchanged; it is not the code used for
         * the Android request.
         */
        public final int requestCode;
        public final Activity activity;

        public ReadWriteStorageNotifyCallback(
                @NonNull PermissionHost target, int requestCode, Activity activity) {
            this.targetRef = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void onPermissionGranted() {
            PermissionHost target = targetRef.get();
            if (target == null) {
                // Caller has gone away
                return;
            }
            // Reached from result code 7, which requestReadWriteStoragePermissionAndNotify sets
            // up.
            target.onReadWriteStorageGrantedNotify(requestCode, activity);
        }
    }

    /**
     * Runs the granted action on the host after permission grant (host stored weakly).
     */
    public static final class MediaImagesNotifyCallback implements PermissionCallback {

        public final WeakReference<PermissionHost> targetRef;
        public final int requestCode;
        public final Activity activity;

        public MediaImagesNotifyCallback(
                @NonNull PermissionHost target, int requestCode, Activity activity) {
            this.targetRef = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void onPermissionGranted() {
            PermissionHost target = targetRef.get();
            if (target == null) {
                // Caller has gone away
                return;
            }
            // Reached from result code 8, which requestMediaImagesPermissionAndNotify sets up.
            target.onMediaImagesGrantedNotify(requestCode, activity);
        }
    }

    /**
     * Runs the granted action on the host after permission grant (host stored weakly).
     */
    public static final class ReadStorageNotifyCallback implements PermissionCallback {

        public final WeakReference<PermissionHost> targetRef;
        public final int requestCode;
        public final Activity activity;

        public ReadStorageNotifyCallback(
                @NonNull PermissionHost target, int requestCode, Activity activity) {
            this.targetRef = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void onPermissionGranted() {
            PermissionHost target = targetRef.get();
            if (target == null) {
                // Caller has gone away
                return;
            }
            // Reached from result code 9, which requestReadStoragePermissionAndNotify sets up.
            target.onReadStorageGrantedNotify(requestCode, activity);
        }
    }

    /**
     * Runs the granted action on the host after permission grant (host stored weakly).
     */
    public static final class ReadStoragePermissionCallback implements PermissionCallback {

        public final WeakReference<PermissionHost> targetRef;
        public final int requestCode;
        public final Activity activity;

        public ReadStoragePermissionCallback(
                @NonNull PermissionHost target, int requestCode, Activity activity) {
            this.targetRef = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void onPermissionGranted() {
            PermissionHost target = targetRef.get();
            if (target == null) {
                // Caller has gone away
                return;
            }
            // Reached from result code 3, which requestReadStoragePermission sets up.
            target.onReadStorageGranted(requestCode, activity);
        }
    }


    /**
     * Runs the granted action on the host after permission grant (host stored weakly).
     */
    public static final class MediaImagesPermissionCallback implements PermissionCallback {

        public final WeakReference<PermissionHost> targetRef;
        public final int requestCode;
        public final Activity activity;

        public MediaImagesPermissionCallback(
                @NonNull PermissionHost target, int requestCode, Activity activity) {
            this.targetRef = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void onPermissionGranted() {
            PermissionHost target = targetRef.get();
            if (target == null) {
                // Caller has gone away
                return;
            }
            // Reached from result code 4, which requestMediaImagesPermission sets up.
            target.onMediaImagesGranted(requestCode, activity);
        }
    }

    /**
     * Runs the granted action on the host after permission grant (host stored weakly).
     */
    public static final class ReadWriteStoragePermissionCallback implements PermissionCallback {

        public final WeakReference<PermissionHost> targetRef;
        public final int requestCode;
        public final Activity activity;

        public ReadWriteStoragePermissionCallback(
                @NonNull PermissionHost target, int requestCode, Activity activity) {
            this.targetRef = new WeakReference<>(target);
            this.requestCode = requestCode;
            this.activity = activity;
        }

        @Override
        public void onPermissionGranted() {
            PermissionHost target = targetRef.get();
            if (target == null) {
                // Caller has gone away
                return;
            }
            // Reached from result code 2, which requestReadWriteStoragePermission sets up.
            target.onReadWriteStorageGranted(requestCode, activity);
        }
    }


    /**
     * Both branches end in onReadWriteStorageGranted: directly when the set is already held,
     * otherwise after the user grants it under result code 2. The Android request code is fixed at
     * 2 whatever requestCode is passed; requestCode only travels to the host. Because target is
     * passed to ActivityCompat.requestPermissions, a PermissionHost must be an Activity.
     */
    public static void requestReadWriteStoragePermission(@NonNull PermissionHost target, int requestCode, Activity activity) {
        if (PermissionUtils.hasPermissions(target, readWriteStoragePermissionsB)) {
            target.onReadWriteStorageGranted(requestCode, activity);
        } else {
            // The slot is filled before the request, so the callback is waiting when
            // onPermissionsResult runs.
            pendingReadWriteCallback =
                    new ReadWriteStoragePermissionCallback(target, requestCode, activity);
            // The user's decision arrives later through the host's result handling, not as a
            // return value here.
            ActivityCompat.requestPermissions(target, readWriteStoragePermissionsB, 2);
        }
    }

    /**
     * Same flow for the media-image permission, with result code 4, ending in
     * onMediaImagesGranted.
     */
    public static void requestMediaImagesPermission(@NonNull PermissionHost target, int requestCode, Activity activity) {
        if (PermissionUtils.hasPermissions(target, mediaImagesPermission)) {
            target.onMediaImagesGranted(requestCode, activity);
        } else {
            pendingMediaImagesCallback =
                    new MediaImagesPermissionCallback(target, requestCode, activity);
            ActivityCompat.requestPermissions(target, mediaImagesPermission, 4);
        }
    }

    /**
     * Uses mediaImagesPermissionB and code 8, ending in onMediaImagesGrantedNotify.
     */
    public static void requestMediaImagesPermissionAndNotify(@NonNull PermissionHost target, int requestCode, Activity activity) {
        if (PermissionUtils.hasPermissions(target, mediaImagesPermissionB)) {
            target.onMediaImagesGrantedNotify(requestCode, activity);
        } else {
            pendingMediaImagesNotifyCallback =
                    new MediaImagesNotifyCallback(target, requestCode, activity);
            ActivityCompat.requestPermissions(target, mediaImagesPermissionB, 8);
        }
    }

    /**
     * Uses readStoragePermissionB and code 9, ending in onReadStorageGrantedNotify.
     */
    public static void requestReadStoragePermissionAndNotify(@NonNull PermissionHost target, int requestCode, Activity activity) {
        if (PermissionUtils.hasPermissions(target, readStoragePermissionB)) {
            target.onReadStorageGrantedNotify(requestCode, activity);
        } else {
            pendingReadStorageNotifyCallback =
                    new ReadStorageNotifyCallback(target, requestCode, activity);
            ActivityCompat.requestPermissions(target, readStoragePermissionB, 9);
        }
    }

    /**
     * Uses readWriteStoragePermissionsD and code 7, ending in onReadWriteStorageGrantedNotify.
     */
    public static void requestReadWriteStoragePermissionAndNotify(@NonNull PermissionHost target, int requestCode, Activity activity) {
        if (PermissionUtils.hasPermissions(target, readWriteStoragePermissionsD)) {
            target.onReadWriteStorageGrantedNotify(requestCode, activity);
        } else {
            pendingReadWriteNotifyCallback =
                    new ReadWriteStorageNotifyCallback(target, requestCode, activity);
            ActivityCompat.requestPermissions(target, readWriteStoragePermissionsD, 7);
        }
    }

    /**
     * Uses readStoragePermission and code 3, ending in onReadStorageGranted.
     */
    public static void requestReadStoragePermission(@NonNull PermissionHost target, int requestCode, Activity activity) {
        if (PermissionUtils.hasPermissions(target, readStoragePermission)) {
            target.onReadStorageGranted(requestCode, activity);
        } else {
            pendingReadStorageCallback =
                    new ReadStoragePermissionCallback(target, requestCode, activity);
            ActivityCompat.requestPermissions(target, readStoragePermission, 3);
        }
    }

    /**
     * Per-Activity handling.
     */
    public static void onPermissionsResult(
            @NonNull PermissionHost target, int requestCode, int[] grantResults) {

        // Codes 2, 3, 4, 7, 8 and 9 match the request methods above. Code 0 calls the host's
        // onPermissionsGranted without using a slot, and codes 1, 5 and 6 run whatever callback
        // their slot holds. Any other code is ignored, so results for unrelated requests pass
        // through untouched.
        switch (requestCode) {
            case 0: {
                // On denial nothing runs; the host gets no separate denied call.
                if (PermissionUtils.areAllGranted(grantResults)) {
                    // Permission was granted.
                    target.onPermissionsGranted();
                }
                break;
            }
            case 1: {
                if (PermissionUtils.areAllGranted(grantResults)) {
                    // Permission was granted.
                    if (pendingFirstCallback != null) {
                        pendingFirstCallback.onPermissionGranted();
                    }
                }
                // The slot is cleared whether or not the permission was granted, so a denied
                // request cannot fire later and the old callback no longer holds its activity.
                pendingFirstCallback = null;
                break;
            } case 2: {
                // Example: requestReadWriteStoragePermission(host, 42, act) without the permission
                // stores the callback and asks with code 2. A grant here then calls
                // host.onReadWriteStorageGranted(42, act).
                if (PermissionUtils.areAllGranted(grantResults)) {
                    // Permission was granted.
                    if (pendingReadWriteCallback != null) {
                        pendingReadWriteCallback.onPermissionGranted();
                    }
                }
                pendingReadWriteCallback = null;
                break;
            }
            case 3: {
                if (PermissionUtils.areAllGranted(grantResults)) {
                    // Permission was granted.
                    if (pendingReadStorageCallback != null) {
                        pendingReadStorageCallback.onPermissionGranted();
                    }
                }
                pendingReadStorageCallback = null;
                break;
            }
            case 4: {
                if (PermissionUtils.areAllGranted(grantResults)) {
                    // Permission was granted.
                    if (pendingMediaImagesCallback != null) {
                        pendingMediaImagesCallback.onPermissionGranted();
                    }
                }
                pendingMediaImagesCallback = null;
                break;
            }
            case 5: {
                if (PermissionUtils.areAllGranted(grantResults)) {
                    // Permission was granted.
                    if (pendingCallbackFive != null) {
                        pendingCallbackFive.onPermissionGranted();
                    }
                }
                pendingCallbackFive = null;
                break;
            }
            case 6: {
                if (PermissionUtils.areAllGranted(grantResults)) {
                    // Permission was granted.
                    if (pendingCallbackSix != null) {
                        pendingCallbackSix.onPermissionGranted();
                    }
                }
                pendingCallbackSix = null;
                break;
            }
            // The notify variants use codes 7 to 9, so their results never reach the plain
            // callbacks under codes 2 to 4.
            case 7: {
                if (PermissionUtils.areAllGranted(grantResults)) {
                    // Permission was granted.
                    if (pendingReadWriteNotifyCallback != null) {
                        pendingReadWriteNotifyCallback.onPermissionGranted();
                    }
                }
                pendingReadWriteNotifyCallback = null;
                break;
            }
            case 8: {
                if (PermissionUtils.areAllGranted(grantResults)) {
                    // Permission was granted.
                    if (pendingMediaImagesNotifyCallback != null) {
                        pendingMediaImagesNotifyCallback.onPermissionGranted();
                    }
                }
                pendingMediaImagesNotifyCallback = null;
                break;
            }
            case 9: {
                if (PermissionUtils.areAllGranted(grantResults)) {
                    // Permission was granted.
                    if (pendingReadStorageNotifyCallback != null) {
                        pendingReadStorageNotifyCallback.onPermissionGranted();
                    }
                }
                pendingReadStorageNotifyCallback = null;
                break;
            }
            default:
                break;
        }
    }
}
