package m4;

import android.content.Context;

/** The folder, under the app's files, that holds the downloaded sticker packs (see AssetFiles). */
public class CacheFolder {
    public static String getName(Context context) {
        return "s";
    }
}
