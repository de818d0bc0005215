package com.bramerel.editor.sticker;

import com.bramerel.frame.collageFunction.textsticker.BaseData;

/**
 * An image sticker's state: its bitmap is drawn at (xPos, yPos) under canvasMatrix.
 */
public class StickerData extends BaseData {
    private static final long serialVersionUID = 1L;

    public float xPos;
    public float yPos;
}
