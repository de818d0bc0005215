package matrixutil;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;

import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.view.TextStickerEditText;

/**
 * Helper class for applying text sticker styling operations.
 */
public class TextStyler {

    /**
     * Applies text alignment to EditText and text paint
     * @param alignment 0=left, 1=center, 2=right
     * @param editText EditText to update
     */
    public static void applyAlignment(int alignment, TextStickerEditText editText, TextData textData) {
        Paint.Align textAlign = Paint.Align.LEFT;
        int gravity = Gravity.LEFT;

        if (alignment == 1) {
            textAlign = Paint.Align.CENTER;
            gravity = Gravity.CENTER;
        } else if (alignment == 2) {
            textAlign = Paint.Align.RIGHT;
            gravity = Gravity.RIGHT;
        }

        editText.setGravity(gravity);
        textData.textPaint.setTextAlign(textAlign);
    }

    /**
     * Applies background alpha to text sticker
     * @param backgroundAlpha Alpha value
     * @param editText EditText to update color
     */
    public static void applyBackgroundAlpha(int backgroundAlpha, TextData textData, TextStickerEditText editText) {
        textData.setBackgroundAlpha(backgroundAlpha);
        editText.setBackgroundColor(textData.getBackgroundColorFinal());
    }

    /**
     * Apply font to text sticker
     * @param typeface Typeface to apply, or null to keep the current one
     * @param editText EditText to update
     */
    public static void applyFont(Typeface typeface, TextStickerEditText editText, TextData textData, String name, Context context) {
        if (typeface != null) {
            editText.setTypeface(typeface);
        }
        textData.setTextFont(name, context);
    }

    /**
     * Applies text alpha to text paint
     * @param textAlpha Alpha value (0-255)
     * @param editText EditText to update color
     */
    public static void applyTextAlpha(int textAlpha, TextData textData, TextStickerEditText editText) {
        if (textAlpha >= 0 && textAlpha <= 255) {
            textData.textPaint.setAlpha(textAlpha);
            editText.setTextColor(textData.textPaint.getColor());
        }
    }
}
