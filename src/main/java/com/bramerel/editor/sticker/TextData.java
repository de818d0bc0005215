package com.bramerel.editor.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyPaint;

import r2.FontLoader;

/**
 * A text sticker's state: the message drawn with textPaint at (xPos, yPos) under canvasMatrix, its
 * font (an asset path), and a background colour with its own alpha.
 */
public class TextData extends BaseData {
    private static final long serialVersionUID = 1L;

    /** Background "colour" that means no background. */
    public static int bgColorSentinel = Color.TRANSPARENT;

    public String message = "";
    public float xPos;
    public float yPos;
    public MyPaint textPaint = new MyPaint(Paint.ANTI_ALIAS_FLAG);
    public String fontPath;
    public int backgroundColor = bgColorSentinel;
    public int backgroundAlpha = 255;
    public boolean snapMode;

    public TextData() {
        textPaint.setColor(Color.WHITE);
    }

    public TextData(float textSize) {
        this();
        textPaint.setTextSize(textSize);
    }

    public void set(TextData other) {
        message = other.message;
        xPos = other.xPos;
        yPos = other.yPos;
        textPaint.set(other.textPaint);
        fontPath = other.fontPath;
        backgroundColor = other.backgroundColor;
        backgroundAlpha = other.backgroundAlpha;
        snapMode = other.snapMode;
        canvasMatrix.set(other.canvasMatrix);
        setImageSaveMatrix(other.imageSaveMatrix);
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setTextFont(String path, Context context) {
        fontPath = path;
        textPaint.setTypeface(FontLoader.getTypeface(context, path));
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** The background colour with the background alpha, or transparent for the sentinel. */
    public int getBackgroundColorFinal() {
        if (backgroundColor == bgColorSentinel) {
            return Color.TRANSPARENT;
        }
        return (backgroundAlpha << 24) | (backgroundColor & 0xFFFFFF);
    }

    /** Sets the text colour, keeping the text alpha, and returns the colour set. */
    public int setTextColor(int color) {
        int withAlpha = (textPaint.getAlpha() << 24) | (color & 0xFFFFFF);
        textPaint.setColor(withAlpha);
        return withAlpha;
    }

    public boolean getSnapMode() {
        return snapMode;
    }
}
