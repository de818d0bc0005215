/*
 * Text stickers on the sticker layer: addText opens the text editor and puts the confirmed text
 * on the layer; back first closes an open editor, then deselects a selected text; the texts are
 * written to and read back from the activity's saved state.
 */
package editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.sticker.TextStickerView;

import java.util.ArrayList;

import app.filter.TextEditorFragment;
import hairstyes.color.changer.R;
import tool.ToolPanel;

public class FrameHelper {
    public static final String KEY_TEXTS = "frame_helper_texts";
    public FrameLayout container;
    public int textContainerId = R.id.pip_text_view_fragment_container;
    public TextEditorFragment textEditor;

    /**
     * Opens the text editor over the canvas; the text it confirms becomes a selected text sticker.
     */
    public void addText(Activity activity, FrameLayout container, int textStyle) {
        this.container = container;
        FragmentActivity host = (FragmentActivity) activity;
        textEditor = new TextEditorFragment();
        textEditor.setArguments(new Bundle());
        textEditor.setConfirmListener(textData -> {
            closeEditor(host);
            addTextView(activity, container, textData, ToolPanel.selectionListener(container)).setViewSelected(true);
        });
        host.findViewById(textContainerId).bringToFront();
        host.getSupportFragmentManager().beginTransaction().add(textContainerId, textEditor, "text_editor").commitAllowingStateLoss();
    }

    public static TextStickerView addTextView(Activity activity, FrameLayout container, TextData textData,
                                              DecorateView.TextAndStickerSelectedListener listener) {
        TextStickerView view = new TextStickerView(activity, textData);
        view.setTextAndStickerSelectedListner(listener);
        container.addView(view);
        return view;
    }

    public void closeEditor(FragmentActivity host) {
        host.getSupportFragmentManager().beginTransaction().remove(textEditor).commitAllowingStateLoss();
        textEditor = null;
    }

    /**
     * Closes an open text editor; true when there was one.
     */
    public boolean hasPending(Activity activity) {
        if (textEditor != null && textEditor.isAdded()) {
            closeEditor((FragmentActivity) activity);
            return true;
        }
        return false;
    }

    /**
     * Deselects a selected text sticker; true when there was one.
     */
    public boolean consumeBack(Activity activity) {
        if (container == null) {
            return false;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView && ((TextStickerView) child).viewSelected) {
                ((TextStickerView) child).setViewSelected(false);
                return true;
            }
        }
        return false;
    }

    /**
     * True while the layer shows a decoration in its selected, editable state.
     */
    public static boolean isLayoutVisible(FrameLayout layout) {
        if (layout.getVisibility() != View.VISIBLE) {
            return false;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof DecorateView && ((DecorateView) child).viewSelected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes up the layer and the text container again after the activity was recreated.
     */
    public void restoreState(Activity activity, FrameLayout container, int textContainerId) {
        this.container = container;
        this.textContainerId = textContainerId;
        FragmentActivity host = (FragmentActivity) activity;
        textEditor = (TextEditorFragment) host.getSupportFragmentManager().findFragmentByTag("text_editor");
        if (textEditor != null) {
            textEditor.setConfirmListener(textData -> {
                closeEditor(host);
                addTextView(activity, container, textData, ToolPanel.selectionListener(container)).setViewSelected(true);
            });
        }
    }

    /**
     * Writes the text of every text sticker on the layer, except one that is being edited.
     */
    public void saveState(Bundle outState, FrameLayout container, DecorateView editing) {
        ArrayList<TextData> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView && child != editing) {
                texts.add(((TextStickerView) child).getTextData());
            }
        }
        outState.putSerializable(KEY_TEXTS, texts);
    }

    /**
     * Puts the saved texts back on the layer, each with listener (the layer's selection listener
     * when null).
     */
    public void restoreState(Activity activity, Bundle savedState, FrameLayout container, int textContainerId,
                             DecorateView.TextAndStickerSelectedListener listener) {
        restoreState(activity, container, textContainerId);
        ArrayList<?> texts = (ArrayList<?>) savedState.getSerializable(KEY_TEXTS);
        if (texts == null) {
            return;
        }
        for (Object text : texts) {
            addTextView(activity, container, (TextData) text, listener != null ? listener : ToolPanel.selectionListener(container));
        }
    }
}
