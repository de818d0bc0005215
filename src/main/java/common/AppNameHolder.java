package common;

import android.content.Context;

/**
 * Remembers, in the preferences named after the package, whether the user has saved a photo; until
 * then the frame editor scrolls its footer once to show the tools beyond the screen's edge.
 */
public class AppNameHolder {
    public static void onPhotoSaved(Context context) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("photoSaved", true).apply();
    }

    public static boolean isFooterEnabled(Context context) {
        return !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("photoSaved", false);
    }
}
