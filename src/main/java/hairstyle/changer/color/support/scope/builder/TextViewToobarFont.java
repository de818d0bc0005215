/*
 * A TextView that, on construction, uses the typeface field of the object returned by
 * AppInitializer.getInstance for its context.
 */
package hairstyle.changer.color.support.scope.builder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import font.AppInitializer;

public class TextViewToobarFont extends TextView {

    public TextViewToobarFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewToobarFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTypeface(AppInitializer.getInstance(context).typeface);
    }
}
