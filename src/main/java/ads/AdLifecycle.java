/*
 * Lifecycle hooks for init, app start and app resume; all three do nothing.
 */
package ads;

import android.content.Context;

public class AdLifecycle {
    public static void initWithId(Context context, String str) {
    }

    public static void onAppStart(Context context) {
    }

    public static void onAppResume(Context context) {
    }
}
