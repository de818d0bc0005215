/*
 * Holds the fixed, ordered list of sticker grid items, each wrapping one drawable resource. The
 * static initializer fills it once, when the class is first loaded. The list's order defines each
 * sticker's position, so the index of an entry is the number a grid or listener can use to find
 * it.
 */
package app.sticker.data;

import hairstyes.color.changer.R;

import hairstyle.changer.color.support.source.presenter.StickerGridItem;

import java.util.ArrayList;
import java.util.List;

public class StickerRegistry {
    /**
     * Public and mutable. Every caller shares this one list, so adding or removing items changes
     * it for all of them and shifts later positions.
     */
    public static List<StickerGridItem> stickers;
    /** The overlay the editor opens with, when one is chosen (selectedSticker "_default_overlay"). */
    public static StickerGridItem defaultOverlay;

    static {
        // Built in the static initializer, so the list exists before any code reads stickers and
        // is never rebuilt afterwards.
        stickers = new ArrayList<>();

        // Index 0 is the pattern item, so frame_000N lands at index N; for example frame_00005 is
        // at position 5. This holds only while nothing is inserted ahead of the frames.
        stickers.add(new StickerGridItem(R.drawable.ino_pattern));

        stickers.add(new StickerGridItem(R.drawable.frame_00001));
        stickers.add(new StickerGridItem(R.drawable.frame_00002));
        stickers.add(new StickerGridItem(R.drawable.frame_00003));
        stickers.add(new StickerGridItem(R.drawable.frame_00004));
        stickers.add(new StickerGridItem(R.drawable.frame_00005));
        stickers.add(new StickerGridItem(R.drawable.frame_00006));
        stickers.add(new StickerGridItem(R.drawable.frame_00007));
        stickers.add(new StickerGridItem(R.drawable.frame_00008));
        stickers.add(new StickerGridItem(R.drawable.frame_00009));
        stickers.add(new StickerGridItem(R.drawable.frame_00010));
        stickers.add(new StickerGridItem(R.drawable.frame_00011));
        stickers.add(new StickerGridItem(R.drawable.frame_00012));
        stickers.add(new StickerGridItem(R.drawable.frame_00013));
        stickers.add(new StickerGridItem(R.drawable.frame_00014));
        stickers.add(new StickerGridItem(R.drawable.frame_00015));
        stickers.add(new StickerGridItem(R.drawable.frame_00016));
        stickers.add(new StickerGridItem(R.drawable.frame_00017));
        stickers.add(new StickerGridItem(R.drawable.frame_00018));
        stickers.add(new StickerGridItem(R.drawable.frame_00019));
        stickers.add(new StickerGridItem(R.drawable.frame_00020));
        stickers.add(new StickerGridItem(R.drawable.frame_00021));
        stickers.add(new StickerGridItem(R.drawable.frame_00022));
        stickers.add(new StickerGridItem(R.drawable.frame_00023));
        stickers.add(new StickerGridItem(R.drawable.frame_00024));
        stickers.add(new StickerGridItem(R.drawable.frame_00025));
        stickers.add(new StickerGridItem(R.drawable.frame_00026));
        stickers.add(new StickerGridItem(R.drawable.frame_00027));
        stickers.add(new StickerGridItem(R.drawable.frame_00028));
        stickers.add(new StickerGridItem(R.drawable.frame_00029));
        // Last entry, at index 30, so the list holds 31 items in total.
        stickers.add(new StickerGridItem(R.drawable.frame_00030));
    }
}
