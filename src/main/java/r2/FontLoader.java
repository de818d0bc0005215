package r2;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Typefaces from asset font files (e.g. "font_text/x.ttf"); null when a file can't be read. */
public class FontLoader {
    public static Map<String, Typeface> cache = new HashMap<>();

    public static Typeface loadTypeface(Context context, String path) {
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** As loadTypeface, but each file is read once. */
    public static Typeface getTypeface(Context context, String path) {
        if (!cache.containsKey(path)) {
            cache.put(path, loadTypeface(context, path));
        }
        return cache.get(path);
    }
}
