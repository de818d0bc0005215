/*
 * Keeps one decoration selected on the sticker layer: the selection listener deselects every other
 * sticker or text when one is touched, and back deselects the selected one.
 */
package tool;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bramerel.editor.sticker.DecorateView;

public class ToolPanel {
    public FrameLayout container;

    public static DecorateView.TextAndStickerSelectedListener selectionListener(FrameLayout container) {
        return view -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof DecorateView && child != view) {
                    ((DecorateView) child).setViewSelected(false);
                }
            }
        };
    }

    /**
     * Re-hooks the decorations that the layer holds again after the activity was recreated.
     */
    public void restoreState(Activity activity, FrameLayout container) {
        this.container = container;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof DecorateView) {
                ((DecorateView) child).setTextAndStickerSelectedListner(selectionListener(container));
            }
        }
    }

    /**
     * Deselects the selected decoration; true when there was one.
     */
    public boolean handleBack() {
        if (container == null) {
            return false;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof DecorateView && ((DecorateView) child).viewSelected) {
                ((DecorateView) child).setViewSelected(false);
                return true;
            }
        }
        return false;
    }
}
