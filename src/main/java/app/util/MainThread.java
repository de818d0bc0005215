/*
 * Holds one shared Handler on the main looper and tests whether the caller is running on the main
 * thread.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread().equals(Thread.currentThread());
    }
}
