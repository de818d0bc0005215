package listener;

import app.filter.ImageState;
import app.photofilter.FilterChain;

/** Told which preset tile of a filter list was tapped: the tile, its chain and its position. */
public interface StickerClickListener {
    void onClick(ImageState tile, FilterChain filterChain, int position);
}
