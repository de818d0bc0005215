/*
 * A TextView that, whenever it is constructed, replaces its typeface with one loaded from the font
 * asset fonts/Davida-Regular.ttf.
 */
package hairstyle.changer.color.leading.motion.active;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewArchivoBlackRegularFont extends TextView {

    public TextViewArchivoBlackRegularFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewArchivoBlackRegularFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A new Typeface is built from the asset for each instance; nothing caches it between
        // views.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Davida-Regular.ttf"));
    }
}
