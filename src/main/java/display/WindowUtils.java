package display;

import android.app.Activity;
import android.view.WindowManager;

/** Window flags of the full-screen editors. */
public class WindowUtils {
    /** Hides the status bar while the screen shows. */
    public static void applyWindowFlags(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Gives the status bar back, so the next screen does not inherit the full-screen state. */
    public static void reset(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setupWindow(Activity activity) {
        applyWindowFlags(activity);
    }
}
