/*
 * Static logging helpers: logVerbose writes at verbose level under tag, while logDisabled discards
 * its text.
 */
package app.ads;

import android.util.Log;

public class DebugLog {


    public static void logVerbose(String logText) {
        Log.v(tag, logText);
    }

    public static void logDisabled(String logText) {

    }
    public static String tag = "JvL";

}
