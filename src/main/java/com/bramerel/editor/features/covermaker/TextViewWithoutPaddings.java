/*
 * A TextView that measures and draws its own text through a private Paint, sizing itself to the
 * glyph outlines of each line instead of the font's line metrics. On each measure pass,
 * computeSize finds the outline bounds of the widest line, counts the lines, takes a margin of one
 * fifth of the text size and sets the measured dimension. onDraw reuses those bounds to translate
 * the canvas and place every line. Each line gets up to three passes on the same paint: blurred
 * shadow, stroke, then fill, with filter, style and alpha reset between them. Style setters keep
 * the paint, the boolean flags and styleString in step, then request layout or a redraw; several
 * plain setters only store a value.
 */
package com.bramerel.editor.features.covermaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bramerel.editor.features.covermaker.model.TextTemplate;

import app.mathutil.RatioOffset;
import app.mathutil.ScaledProduct;

public class TextViewWithoutPaddings extends TextView implements Cloneable {
    /**
     * Read with contains in onDraw: "c" centers each line, "r" right-aligns it, anything else
     * draws it at x = 0.
     */
    public  String alignment = "l";
    /**
     * Outline bounds of the widest line, set by computeSize. Its top is usually negative, because
     * the glyphs are laid out around a baseline at y = 0.
     */
    public RectF bounds = new RectF();
    public  boolean bold = false;
    public Bitmap backgroundBitmap;
    public  float blurShadow = 0.0f;
    /**
     * Raw slider value stored by setBlurShadow; zero turns off the shadow pass in onDraw.
     */
    public  int blurShadowValues = 0;
    public  boolean allCaps = true;
    public String colorString;
    public int textColor;
    public int colorStroke = 0;
    public int colorShadow = 0xFFFF0000;
    public  TextTemplate defaultTemplate;
    public int alphaBackground = 120;
    public  boolean italic = false;
    public  float lineSpacing = 0;
    public int lineCount;
    public float sizeStroke = 0;
    public float shadowWidth = 0;
    public float margin = 0;
    public int opacityStroke = 255;
    public int opacityText = 255;
    /**
     * Starts at 0, so the shadow is drawn fully transparent until setOpacityShaDow sets it.
     */
    public int opacityShadow = 0;
    /**
     * All measuring and drawing use this paint rather than the TextView's own, so typeface, size
     * and style must be set on it.
     */
    public final Paint paint = new Paint();
    public float rotate = 0;
    public  boolean ready = false;
    // Style flags currently applied: "b" bold, "i" italic, "u" underline
    public  String styleString = "";
    public  boolean underline = false;
    public long templateId;

    public TextViewWithoutPaddings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithoutPaddings(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The matrix moves the bounds' top-left to margin/2. For example, bounds.top = -40 and margin
     * = 10 shift the text down by 45, so the first baseline at y = 0 lands inside the view.
     */
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        String val = getText().toString();

        Matrix matrix = new Matrix();
        matrix.postTranslate(-bounds.left + margin / 2, -bounds.top + margin / 2);
        canvas.setMatrix(matrix);

        String[] split = val.split("\n");
        int elementHeight = 0;
        for (String s : split) {
            int x = 0;
            RectF bound = measureLine(paint, s);

            // Each line is placed by its own width against the widest line. A 60-wide line in
            // 200-wide bounds starts at x = 70 when centered and at x = 140 when right-aligned.
            if (alignment.contains("c")) {
                x = (int) ((bounds.width() - bound.width()) / 2);
            } else if (alignment.contains("r")) {
                x = (int) (bounds.width() - bound.width());
            }
            int y = elementHeight;

            // The shadow runs only with a non-zero blur value and a non-zero colour int, drawn one
            // pixel right and two down from the text.
            if (blurShadowValues != 0 && colorShadow != 0x000000) {
                paint.setColor(colorShadow);
                paint.setAlpha(opacityShadow);
                this.paint.setStrokeWidth(shadowWidth);
                // The blur radius is dropped at blurShadow 100 or more, or when there is no width.
                // At 0 or below it is 0.9 × shadowWidth, so a width of 20 gives 18. Between those,
                // ScaledProduct.scaledProductDivided supplies it.
                if (this.blurShadow >= 100 || this.shadowWidth <= 0) {
                    paint.setMaskFilter(null);
                } else if (this.blurShadow <= 0) {
                    paint.setMaskFilter(new BlurMaskFilter(shadowWidth * 1.8f / 2, BlurMaskFilter.Blur.NORMAL));
                } else {
                    paint.setMaskFilter(new BlurMaskFilter(ScaledProduct.scaledProductDivided(100.0f, blurShadow, shadowWidth, 1.8f, 200.0f), BlurMaskFilter.Blur.NORMAL));
                }
                canvas.drawText(s, x + 1, y + 2, paint);
            }

            // This pass leaves the paint in STROKE style with width sizeStroke; the fill pass
            // below resets style, filter and alpha, but not the stroke width.
            if (sizeStroke != 0 && colorStroke != 0x000000) {
                paint.setMaskFilter(null);
                paint.setColor(colorStroke);
                paint.setAlpha(opacityStroke);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(sizeStroke);
                canvas.drawText(s, x, y, paint);
            }

            // The shadow pass may have left a blur on the shared paint. Alpha is set after the
            // colour and replaces its alpha, so the fill is drawn at full opacity.
            paint.setMaskFilter(null);
            paint.setColor(textColor);
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(s, x, y, paint);

            // Every line advances by the widest line's outline height plus lineSpacing, not by its
            // own height.
            elementHeight = (int) (bounds.height() + lineSpacing + elementHeight);
        }
    }

    /**
     * A new typeface changes the outline widths, so layout is requested to rerun computeSize.
     */
    public void setFont(Typeface type) {
        paint.setTypeface(type);
        requestLayout();
        invalidate();
    }

    // Bounds of the glyph outline of one line, free of font paddings
    public final RectF measureLine(Paint paint, String s) {
        RectF bounds = new RectF();
        Path path = new Path();
        // This syncs the shared paint with the view's text size as a side effect, which getSize
        // depends on.
        paint.setTextSize(getTextSize());
        paint.getTextPath(s, 0, s.length(), 0, 0, path);
        path.computeBounds(bounds, true);
        return bounds;
    }

    /**
     * Callers check contains first. If ch were missing, remove would stay 0 and the first
     * character would be deleted. An empty styleString would throw
     * StringIndexOutOfBoundsException.
     */
    public final void removeStyleChar(char ch) {
        int remove = 0;
        for (int i = 0; i < styleString.length(); i++) {
            if (ch == styleString.charAt(i)) {
                remove = i;
                break;
            }
        }
        StringBuilder sb = new StringBuilder(styleString);
        sb.deleteCharAt(remove);
        styleString = sb.toString();
    }

    /**
     * Height treats every line as tall as the widest line's outline. For 3 lines of height 40,
     * spacing 8 and margin 10, height = 120 + 16 + 10 = 146.
     */
    public void computeSize() {
        String val = getText().toString();
        // getSize reads the paint before measureLine syncs it below, so the margin uses the size
        // left from the previous pass.
        margin = getSize() / 5;
        lineCount = 0;
        bounds = new RectF();
        String[] split = val.split("\n");
        for (String s : split) {
            lineCount++;
            RectF newRect = measureLine(paint, s);
            // The whole rect of the widest line is kept, so the top and height come from that line
            // alone. An empty line measures 0 wide and never wins, and all-empty text leaves a
            // zero rect.
            if (newRect.width() > bounds.width()) {
                bounds = newRect;
            }
        }
        int width = (int) (bounds.width() + margin);
        int height = (int) (bounds.height() * lineCount + lineSpacing * (lineCount - 1) + margin);
        setMeasuredDimension(width, height);
    }

    /**
     * The measure specs are ignored. computeSize calls setMeasuredDimension, which onMeasure must
     * do.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        computeSize();
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares paint, bounds and backgroundBitmap
     * with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Used by setBlurShadow and setOpacityShaDow. The span end - min, the parameter, 100 and the
     * offset min are passed to RatioOffset.ratioPlus.
     */
    public float interpolate(int param, float min, float end) {
        return RatioOffset.ratioPlus(end - min, param, 100.0f, min);
    }

    /**
     * Zero, which is transparent black, is replaced with opaque white.
     */
    public void setColorInternal(int color, boolean text) {
        textColor = color;
        if (textColor == 0) {
            textColor = 0xFFFFFFFF;
        }
        requestLayout();
        invalidate();
    }

    /**
     * Fake bold widens the outlines, so layout is requested to re-measure.
     */
    public void toggleBold() {
        boolean value = false;
        if (bold) {
            bold = false;
            value = false;
            if (styleString.contains("b")) {
                removeStyleChar('b');
            }
        } else {
            bold = true;
            value = true;
            styleString = styleString + "b";
        }
        paint.setFakeBoldText(value);
        requestLayout();
    }

    /**
     * A skew of -0.25 slants the glyphs and widens their outline bounds, hence the layout request.
     */
    public void toggleItalic() {
        if (italic) {
            italic = false;
            if (styleString.contains("i")) {
                removeStyleChar('i');
            }
            paint.setTextSkewX(0);
        } else {
            italic = true;
            styleString = styleString + "i";
            paint.setTextSkewX(-0.25f);
        }
        requestLayout();
    }

    public String getAlignPain() {
        return alignment;
    }

    public int getAlphaBackground() {
        return alphaBackground;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public float getBlurShadow() {
        return blurShadow;
    }

    public int getBlurShadowValues() {
        return blurShadowValues;
    }

    public String getColorPaint() {
        return colorString;
    }

    public int getColorShadow() {
        return colorShadow;
    }

    public int getColorStroke() {
        return colorStroke;
    }

    public TextTemplate getDefaultTextTemplate() {
        return defaultTemplate;
    }

    public long getIdTextTempalte() {
        return templateId;
    }

    public float getLine() {
        return lineSpacing;
    }

    /**
     * Returns the same value as getOpacityStoke, widened to float.
     */
    public float getOpacityBorder() {
        return opacityStroke;
    }

    public float getOpacityShadow() {
        return opacityShadow;
    }

    public int getOpacityStoke() {
        return opacityStroke;
    }

    public int getOpacityText() {
        return opacityText;
    }

    public float getRotate() {
        return rotate;
    }

    /**
     * Matches getTextSize only once measureLine has synced the paint.
     */
    public float getSize() {
        return paint.getTextSize();
    }

    public float getSizeStroke() {
        return sizeStroke;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public float getSpace() {
        return paint.getLetterSpacing();
    }

    public String getStyleString() {
        return styleString;
    }

    public float getWidthShadow() {
        return shadowWidth;
    }

    /**
     * The text itself is rewritten, so its original casing is not kept. When allCaps is true the
     * text becomes upper case and the flag turns false, and the reverse when it is false.
     */
    public void toggleAllCaps() {
        String text;
        if (allCaps) {
            allCaps = false;
            text = getText().toString().toUpperCase();
        } else {
            allCaps = true;
            text = getText().toString().toLowerCase();
        }
        setText(text);
        requestLayout();
    }

    /**
     * Only the underline flag changes on the paint: anti-aliasing is kept either way, and turning
     * it off clears underline.
     */
    public void toggleUnderline() {
        if (underline) {
            underline = false;
            if (styleString.contains("u")) {
                removeStyleChar('u');
            }
            paint.setFlags((paint.getFlags() & ~Paint.UNDERLINE_TEXT_FLAG) | Paint.ANTI_ALIAS_FLAG);
        } else {
            this.underline = true;
            styleString = styleString + "u";
            paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        requestLayout();
    }

    public void setAlign(String align) {
        this.alignment = align;
        invalidate();
    }

    public void setAlphaBackground(int alphaBackground) {
        this.alphaBackground = alphaBackground;
    }

    public void setBackgroundBitmap(Bitmap defaultBitmap) {
        this.backgroundBitmap = defaultBitmap;
    }

    /**
     * One 0–100 slider drives three fields: the raw value, a shadow width up to half the text
     * size, and a blur up to 50. No redraw is requested here.
     */
    public void setBlurShadow(int param) {
        this.blurShadowValues = param;
        this.shadowWidth = interpolate(param, 0.0f, getSize() / 2.0f);
        this.blurShadow = interpolate(param, 0.0f, 50.0f);
    }

    /**
     * Unlike toggleBold, true appends "b" even when it is already there, and false leaves
     * styleString unchanged.
     */
    public void setBold(boolean bold) {
        boolean value;
        if (bold) {
            styleString = styleString + "b";
            value = true;
        } else {
            value = false;
        }
        this.paint.setFakeBoldText(value);
        this.bold = value;
        requestLayout();
    }

    public void setBordorColor(int color) {
        setColorStroke(color);
    }

    public void setColor(int color) {
        setColorInternal(color, false);
    }

    public void setColorShadow(int color) {
        this.colorShadow = color;
        invalidate();
    }

    public void setColorString(String colorString) {
        this.colorString = colorString;
    }

    public void setColorStroke(int color) {
        this.colorStroke = color;
    }

    public void setDefaultTextTemplate(TextTemplate textTemplate) {
        this.defaultTemplate = textTemplate;
    }

    public void setIdDefault(long id) {
        this.templateId = id;
    }

    /**
     * Like setBold, true appends "i" without checking for it, and false leaves styleString
     * unchanged.
     */
    public void setItatic(boolean italic) {
        float value;
        if (italic) {
            styleString = styleString + "i";
            value = -0.25f;
        } else {
            value = 0;
        }
        this.paint.setTextSkewX(value);
        this.italic = italic;
        requestLayout();
    }

    public void setLine(float line) {
        this.lineSpacing = line;
        requestLayout();
        invalidate();
    }

    /**
     * The int cast drops any fraction.
     */
    public void setOpacityBorder(float opacityStrokeValue) {
        this.opacityStroke = (int) opacityStrokeValue;
    }

    /**
     * A 0–100 slider value is mapped onto an alpha of 0–255 through interpolate.
     */
    public void setOpacityShaDow(int shadowOpacity) {
        this.opacityShadow = (int) interpolate(shadowOpacity, 0.0f, 255.0f);
        invalidate();
    }

    public void setOpacityText(int opacityText) {
        this.opacityText = opacityText;
        invalidate();
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setSizeStroke(float sizeStroke) {
        this.sizeStroke = sizeStroke;
    }

    public void setSizeStrokeNoRange(int sizeNewStrock) {
        this.sizeStroke = sizeNewStrock;
    }

    /**
     * Below API 21 the paint has no letter spacing to set, but layout is still rerun.
     */
    public void setSpacing(float spacing) {
        int i = Build.VERSION.SDK_INT;
        if (i >= 21) {
            paint.setLetterSpacing(spacing);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Replaces the width derived by setBlurShadow, without requesting a redraw.
     */
    public void setWidthShadow(float widthShadow) {
        this.shadowWidth = widthShadow;
    }
}
