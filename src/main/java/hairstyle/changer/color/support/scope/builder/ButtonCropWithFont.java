/*
 * A Button subclass that adds no behaviour; both constructors pass straight through to Button, the
 * two-argument one with a default style of 0.
 */
package hairstyle.changer.color.support.scope.builder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonCropWithFont extends Button {

    public ButtonCropWithFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonCropWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
