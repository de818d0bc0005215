/*
 * A TextView that, on construction, takes its typeface from the typeface field of the object that
 * AppInitializer.getInstance returns for the context.
 */
package hairstyle.changer.color.support.scope.builder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import font.AppInitializer;

public class TextViewMainFont extends TextView {

    public TextViewMainFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewMainFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTypeface(AppInitializer.getInstance(context).typeface);
    }
}
