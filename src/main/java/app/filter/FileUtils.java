/*
 * Joins a name onto the app's private files directory to form an absolute path.
 */
package app.filter;

import android.content.Context;

public class FileUtils {
    public static String getFilePath(Context context, String str) {
        return context.getFilesDir() + "/" + str;
    }
}
