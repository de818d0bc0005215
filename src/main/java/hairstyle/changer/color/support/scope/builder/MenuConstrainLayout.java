/*
 * A ConstraintLayout used as a menu tab that swaps its icon and text colour when selected. Every
 * addView path records the child through registerChild, so after inflation the layout holds the
 * last ImageView and the last TextView added. The four setters only store values, which take
 * effect on the next setSelected call. That call picks the normal or selected pair and skips any
 * child that was never registered.
 */
package hairstyle.changer.color.support.scope.builder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MenuConstrainLayout extends ConstraintLayout {

    public TextView textView;
    public ImageView imageView;

    /**
     * These stay 0 until the setters run, so calling setSelected first applies resource 0 and
     * colour 0.
     */
    public int imageResNormal, imageResSelected;
    public int textColorNormal, textColorSelected;

    public void setColorText(int textColor) {
        this.textColorNormal = textColor;

    }

    public void setColorTextSelect(int textColorIconTab) {
        this.textColorSelected = textColorIconTab;
    }

    public void setResDrawableImv(int tabDrawableIcon) {
        this.imageResNormal = tabDrawableIcon;
    }

    public void setResDrawableSelect(int drawableSelected) {
        this.imageResSelected = drawableSelected;

    }

    /**
     * Does not call super, so this override only restyles the children and leaves the View's own
     * selected state unchanged.
     */
    @Override
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            if (imageView != null) {
                imageView.setImageResource(imageResSelected);
            }
            if (textView != null) {
                textView.setTextColor(textColorSelected);
            }
        } else {
            if (imageView != null) {
                imageView.setImageResource(imageResNormal);
            }
            if (textView != null) {
                textView.setTextColor(textColorNormal);
            }
        }
    }

    public MenuConstrainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuConstrainLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Each later ImageView or TextView replaces the one stored before it, and other view types are
     * ignored. ViewGroup overloads may call one another, so a child can be registered twice, which
     * only stores the same reference again.
     */
    public final void registerChild(View view) {
        if (view instanceof ImageView) {
            imageView = (ImageView) view;
        } else if (view instanceof TextView) {
            textView = (TextView) view;
        }
    }

    @Override
    public void addView(View child) {
        // Some overloads register before super and some after; in each case the child is recorded
        // by the time the call returns.
        super.addView(child);
        registerChild(child);
    }

    @Override
    public void addView(View child, int index) {
        registerChild(child);
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, int width) {
        registerChild(child);
        super.addView(child, index, width);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        registerChild(child);
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        registerChild(child);
    }

    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        registerChild(child);
        return super.addViewInLayout(child, index, params);
    }

    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        registerChild(child);
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }
}
