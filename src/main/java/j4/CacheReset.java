/*
 * Deletes every entry inside the cache directory but keeps the directory itself.
 */
package j4;

import android.content.Context;

import java.io.File;

import app.filter.CacheCleaner;

/** Empties the app's cache directory. */
public class CacheReset {
    public static void reset(Context context) {
        File[] files = context.getCacheDir().listFiles();
        // listFiles returns null when the directory can't be listed; nothing is deleted then.
        if (files != null) {
            for (File file : files) {
                CacheCleaner.deleteRecursively(file);
            }
        }
    }
}
