/*
 * Callback interface that hands an updated TextData object to its implementer.
 */
package app.sticker.ui;

import com.bramerel.editor.sticker.TextData;

public interface TextUpdateListener {
    /**
     * Called with the updated text data.
     */
    public void onTextUpdated(TextData data);
}
