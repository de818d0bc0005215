/*
 * Lets a listener receive BaseData to apply and learn which DecorateView was selected.
 */
package app.sticker;

import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.frame.collageFunction.textsticker.BaseData;

public interface StickerCallback<T extends DecorateView> {
    void applyData(BaseData data);

    void onViewSelected(DecorateView decorateView);

}
