/*
 * A Button that applies one shared font from the app assets and tints the drawable returned by
 * DrawableCompat.wrap for its top compound drawable with the tint_main colour.
 */
package hairstyle.changer.color.support.scope.builder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.core.graphics.drawable.DrawableCompat;

import hairstyes.color.changer.R;

public class ButtonWithFont extends Button {

    /**
     * Shared by every instance; it is loaded from the asset on the first construction only, and
     * later buttons reuse it.
     */
    public static Typeface typeface;

    public ButtonWithFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Hornbill-Personal-Regular.otf");
        }

        setTypeface(typeface);

        // Index 1 of getCompoundDrawables is the top drawable, so the layout is expected to give
        // this button a top drawable.
        Drawable drawable = getCompoundDrawables()[1];
        Drawable wrap = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrap, getResources().getColor(R.color.tint_main));
    }
}
