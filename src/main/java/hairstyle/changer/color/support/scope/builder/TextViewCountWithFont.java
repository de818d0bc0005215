/*
 * A TextView subclass that adds no behaviour; its two constructors pass straight through to
 * TextView with a default style of 0.
 */
package hairstyle.changer.color.support.scope.builder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewCountWithFont extends TextView {

    public TextViewCountWithFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewCountWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
