/*
 * A ViewPager subclass with no added behaviour; it offers only the constructor that XML inflation
 * uses.
 */
package hairstyle.changer.color.support.scope.builder;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class PreviewViewPager extends ViewPager {

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
