/*
 * Callback for a sticker grid item being picked, with its list position.
 */
package app.sticker.callback;

import hairstyle.changer.color.support.source.presenter.StickerGridItem;

public interface StickerListener {

    void onStickerSelected(StickerGridItem item, int position);
}
