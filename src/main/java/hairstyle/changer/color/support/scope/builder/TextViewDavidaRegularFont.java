/*
 * A TextView that, on construction, sets its typeface from the font asset
 * font_text/smoothy_cursive.ttf.
 */
package hairstyle.changer.color.support.scope.builder;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewDavidaRegularFont extends TextView {

    public TextViewDavidaRegularFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewDavidaRegularFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A fresh Typeface is created for every instance; nothing caches it.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font_text/smoothy_cursive.ttf"));
    }
}
