package display;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes read once at start (initDisplay) for the panels and sticker lists; until then the
 * system's display is used.
 */
public class DisplayUtils {
    public static DisplayMetrics metrics;

    public static void initDisplay(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static DisplayMetrics getMetrics() {
        return metrics != null ? metrics : Resources.getSystem().getDisplayMetrics();
    }

    /** Height of a bottom panel: a third of the screen. */
    public static int getPanelHeight() {
        return getMetrics().heightPixels / 3;
    }

    /** Side of a sticker thumbnail: a sixth of the screen's width. */
    public static int getStickerSize() {
        return getMetrics().widthPixels / 6;
    }
}
