package q5;

/** Runs what waited for a permission, once the user has granted it. */
public interface PermissionCallback {
    void onPermissionGranted();
}
