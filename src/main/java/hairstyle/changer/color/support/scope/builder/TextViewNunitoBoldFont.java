/*
 * A TextView that, on construction, sets its typeface from the font asset
 * fonts/Hornbill-Personal-Bold.otf.
 */
package hairstyle.changer.color.support.scope.builder;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewNunitoBoldFont extends TextView {

    public TextViewNunitoBoldFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewNunitoBoldFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The asset is loaded again for each view; no shared Typeface is kept.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Hornbill-Personal-Bold.otf"));
    }

}
