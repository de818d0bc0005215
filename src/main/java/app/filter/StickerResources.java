/*
 * Static tables and flags shared by the overlay and texture pickers, plus three no-argument
 * callback interfaces. Both drawable tables start with the same transparency entry. prepare and
 * release are empty, and isUnlocked looks only at the static locked flag.
 */
package app.filter;

import android.app.Activity;
import android.content.Context;

import hairstyes.color.changer.R;

public class StickerResources {
        /**
         * Holds 28 drawable ids, with the transparency drawable at index 0.
         */
        public static int overlayIds[] = {R.drawable.itransparency500, R.drawable.ioverlay_03, R.drawable.ioverlay_02,
                R.drawable.ioverlay_05, R.drawable.ioverlay_15,
                R.drawable.ioverlay_16, R.drawable.ioverlay_06, R.drawable.ioverlay_17, R.drawable.ioverlay_08,
                R.drawable.ioverlay_23, R.drawable.ioverlay_09, R.drawable.ioverlay_10,
                R.drawable.ioverlay_11, R.drawable.ioverlay_28, R.drawable.ioverlay_12, R.drawable.ioverlay_14,
                R.drawable.ioverlay_26, R.drawable.ioverlay_18, R.drawable.ioverlay_19,
                R.drawable.ioverlay_07, R.drawable.ioverlay_20,
                R.drawable.ioverlay_21, R.drawable.ioverlay_01, R.drawable.ioverlay_13, R.drawable.ioverlay_24, R.drawable.ioverlay_04, R.drawable.ioverlay_22, R.drawable.ioverlay_27};

        /**
         * Holds 24 drawable ids, with the transparency drawable at index 0.
         */
        public static int textureIds[] = {R.drawable.itransparency500, R.drawable.itexture_23, R.drawable.itexture_18,
                R.drawable.itexture_24, R.drawable.itexture_01, R.drawable.itexture_04, R.drawable.itexture_22,
                R.drawable.itexture_07, R.drawable.itexture_08,
                R.drawable.itexture_09, R.drawable.itexture_10, R.drawable.itexture_26, R.drawable.itexture_11,
                R.drawable.itexture_12, R.drawable.itexture_13, R.drawable.itexture_14, R.drawable.itexture_15,
                R.drawable.itexture_16, R.drawable.itexture_02, R.drawable.itexture_03,
                R.drawable.itexture_05, R.drawable.itexture_06,
                R.drawable.itexture_19, R.drawable.itexture_21};

        /**
         * Both caches start as empty arrays.
         */
        public static int overlayCache[] = new int[0];
        public static int textureCache[] = new int[0];
        public static int modeOne = 1;
        public static int modeTwo = 2;
        /**
         * Holds 24 entries, the same length as textureIds, with -1 at index 0.
         */
        public static int overlayGroups[] = new int[]{-1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 1};
        public static boolean locked = false;
        // The free-item limit of the filter panel: items past an adapter's maxIndex stay locked while false.
        public static boolean initialized = false;

        /**
         * Empty, so it can be called at any time and has no effect.
         */
        public static void prepare(Context context) {
        }

        /**
         * Empty, so it can be called at any time and has no effect.
         */
        public static void release(Context context) {
        }

        /** Side of a texture or overlay tile: a fifth of the screen's width. */
        public static int thumbSizeFor(Activity activity) {
                // Integer division: a width of 1080 px gives 216.
                return activity.getResources().getDisplayMetrics().widthPixels / 5;
        }

        public static boolean isUnlocked(Context context) {
                // Ignores the context, and returns true until something sets locked, which starts
                // false.
                return !locked;
        }

        public interface OnItemClickListener {
                void onItemClick();
        }

        public interface OnDoneListener {
                void onDone();
        }

        public interface OnRefreshListener {
                void onRefresh();
        }
}
