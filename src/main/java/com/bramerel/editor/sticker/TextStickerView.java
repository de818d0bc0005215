package com.bramerel.editor.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bramerel.frame.collageFunction.textsticker.BaseData;

/**
 * A text sticker. Normally its message is drawn on a background box at (xPos, yPos) under the
 * data's canvasMatrix; in snap mode it is drawn, unmoved by the matrix, centred on a band across
 * the whole width at yPos. The statics are the drawing steps, shared with the export renderer.
 */
public class TextStickerView extends DecorateView {

    /** Paint of the snap-mode band. */
    public static Paint snapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        snapPaint.setColor(0x99000000);
    }

    public TextData textData;
    public Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextStickerView(Context context, TextData textData) {
        super(context);
        this.textData = textData;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public TextData getTextData() {
        return textData;
    }

    @Override
    public BaseData getData() {
        return textData;
    }

    @Override
    public RectF getContentBounds() {
        RectF rect = new RectF();
        computeTextBounds(textData, rect, new Rect(), new Rect(), getWidth());
        return rect;
    }

    @Override
    public boolean isInContent(float x, float y) {
        if (textData.getSnapMode()) {
            RectF rect = new RectF();
            computeSnapBounds(textData, rect, getWidth() + 1);
            return rect.contains(x, y);
        }
        return super.isInContent(x, y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (textData.getSnapMode()) {
            RectF rect = new RectF();
            Rect stringRect = new Rect();
            computeSnapBounds(textData, rect, getWidth() + 1);
            drawSnapText(canvas, textData, (getWidth() - measureText(textData, stringRect, textData.message)) / 2,
                    rect.top + getTopPadding(textData) + getTextHeight(textData) - textData.textPaint.descent(),
                    rect, snapPaint, stringRect);
            return;
        }
        RectF rect = new RectF();
        Rect stringRect = new Rect();
        computeTextBounds(textData, rect, stringRect, new Rect(), getWidth());
        backgroundPaint.setColor(textData.getBackgroundColorFinal());
        canvas.save();
        canvas.concat(textData.getCanvasMatrix());
        drawTextWithBackground(canvas, textData.message, textData.xPos, textData.yPos, textData.textPaint,
                textData, stringRect, rect, backgroundPaint);
        if (viewSelected) {
            canvas.drawRect(rect, borderPaint);
        }
        canvas.restore();
    }

    public static float getTopPadding(TextData textData) {
        return textData.textPaint.getTextSize() / 5f;
    }

    /** Height of one line: descent less ascent. */
    public static float getTextHeight(TextData textData) {
        return textData.textPaint.descent() - textData.textPaint.ascent();
    }

    /** Puts text's bounds into rect and returns its advance width. */
    public static float measureText(TextData textData, Rect rect, String text) {
        textData.textPaint.getTextBounds(text, 0, text.length(), rect);
        return textData.textPaint.measureText(text);
    }

    /** The snap band: the full width, from yPos down by one line and its paddings. */
    public static void computeSnapBounds(TextData textData, RectF rect, int width) {
        rect.set(0, textData.yPos, width, textData.yPos + getTextHeight(textData) + 2 * getTopPadding(textData));
    }

    public static void drawSnapText(Canvas canvas, TextData textData, float x, float y, RectF rect, Paint bandPaint, Rect stringRect) {
        canvas.drawRect(rect, bandPaint);
        Paint paint = new Paint(textData.textPaint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(textData.message, x, y, paint);
    }

    /**
     * Lays out the message's lines with the first baseline at (xPos, yPos), x being the left, the
     * centre or the right by the paint's alignment: stringRect gets the text block, rect the block
     * with the padding around it, lineRect the widest line.
     */
    public static void computeTextBounds(TextData textData, RectF rect, Rect stringRect, Rect lineRect, int width) {
        Paint paint = textData.textPaint;
        String[] lines = textData.message.split("\n", -1);
        float widest = 0;
        Rect bounds = new Rect();
        for (String line : lines) {
            float w = measureText(textData, bounds, line);
            if (w >= widest) {
                widest = w;
                lineRect.set(bounds);
            }
        }
        float lineHeight = getTextHeight(textData);
        float left = textData.xPos;
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            left -= widest / 2;
        } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
            left -= widest;
        }
        float top = textData.yPos + paint.ascent();
        stringRect.set((int) left, (int) top, (int) Math.ceil(left + widest), (int) Math.ceil(top + lineHeight * lines.length));
        float pad = getTopPadding(textData);
        rect.set(stringRect.left - pad, stringRect.top - pad, stringRect.right + pad, stringRect.bottom + pad);
    }

    public static void drawTextWithBackground(Canvas canvas, String text, float x, float y, Paint textPaint,
                                              TextData textData, Rect stringRect, RectF rect, Paint backgroundPaint) {
        if (Color.alpha(backgroundPaint.getColor()) != 0) {
            canvas.drawRect(rect, backgroundPaint);
        }
        float lineHeight = getTextHeight(textData);
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], x, y + i * lineHeight, textPaint);
        }
    }
}
