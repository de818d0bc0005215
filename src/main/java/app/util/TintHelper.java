/*
 * Applies app colour resources to image views and buttons as SRC_ATOP colour filters, which
 * recolour the image's drawn pixels while keeping its transparency.
 */
package app.util;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;

import hairstyes.color.changer.R;

public class TintHelper {
    public static void tintImageView(Context context, ImageView imv) {
        imv.setColorFilter(context.getResources().getColor(R.color.tint_main), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    public static void tintSelectedImageView(Context context, ImageView imv) {
        imv.setColorFilter(context.getResources().getColor(R.color.selected_main), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    public static void tintImageButton(Context context, ImageButton imb) {
        imb.setColorFilter(context.getResources().getColor(R.color.tint_main), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * resId must be a colour resource id, resolved through the context's resources like the fixed
     * variants.
     */
    public static void tintImageButtonWith(Context context, ImageButton imb, int resId) {
        imb.setColorFilter(context.getResources().getColor(resId), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }
}
