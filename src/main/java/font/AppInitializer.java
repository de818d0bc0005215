package font;

import android.content.Context;
import android.graphics.Typeface;

/** Loads the app's main font once and shares it with the font views. */
public class AppInitializer {
    public static AppInitializer instance;
    public Typeface typeface;

    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AppInitializer();
            instance.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Hornbill-Personal-Regular.otf");
        }
        return instance;
    }
}
