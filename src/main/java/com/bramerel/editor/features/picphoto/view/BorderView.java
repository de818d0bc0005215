/*
 * Draws a frame around an image in one of two styles picked by mode. Mode -1 uses rounded corners
 * with an outer fill colour and a stroke; mode -2 uses an alpha-faded square stroke kept within
 * the frame image. Any other mode draws nothing. Setters store a parameter and invalidate. onDraw
 * rebuilds its paints on every call so colour and stroke changes take effect, draws into
 * innerCanvas and outerCanvas, and finally draws finalBitmap with outerMatrix. The bitmaps,
 * canvases, rects and matrices must be set up elsewhere before drawing.
 */
package com.bramerel.editor.features.picphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.mathutil.RatioOffset;

public class BorderView extends View {

    public Bitmap finalBitmap,frameBitmap;
    public Bitmap innerBitmap;

    public Paint strokePaint;
    public Paint fillPaint;
    public Paint maskPaint;
    public Canvas outerCanvas;
    public Canvas innerCanvas;
    public RectF outerRect;
    public RectF innerRect;
    public int outerColor = Color.CYAN;
    public int innerColor = Color.WHITE;
    public float innerStroke = 0;
    public float innerRadius = 0;
    public int innerAlpha = 255;
    public int mode = -1;
    public Rect clipRect;
    public Matrix outerMatrix,innerMatrix;


    public PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    public PorterDuffXfermode dstAtopMode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
    public Matrix rootMatrix;


    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setupStrokePaint() {
        Paint paint = new Paint();
        strokePaint = paint;
        paint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(innerColor);
        strokePaint.setStrokeWidth(innerStroke);
    }

    public final void setupFillPaints() {
        Paint paint = new Paint();
        fillPaint = paint;
        paint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(outerColor);
        fillPaint.setAntiAlias(true);
        Paint paint2 = new Paint();
        maskPaint = paint2;
        paint2.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.GRAY);
        maskPaint.setAntiAlias(true);
    }

    /**
     * Maps a slider value i onto a range from f towards f2 via RatioOffset. setInner, for example,
     * passes 0 and 200.
     */
    public float scaleValue(int i, float f, float f2) {
        return RatioOffset.ratioPlus(f2 - f, i, 100.0f, f);
    }

    public Bitmap getBitmapFinal() {
        Bitmap result = Bitmap.createBitmap(finalBitmap.getWidth(), finalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // rootMatrix stays null afterwards, so on-screen drawing uses the identity matrix until
        // setMatrixRoot is called again.
        rootMatrix = null;
        draw(canvas);
        return result;
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int currentMode = mode;
        if (currentMode != -1) {
            if (currentMode == -2) {
                // Square-stroke style: the stroke ignores innerMatrix and innerRadius, and the
                // result is faded by innerAlpha.
                setupStrokePaint();
                setupFillPaints();
                canvas.setMatrix(rootMatrix);
                canvas.drawRect(clipRect, fillPaint);
                innerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                innerCanvas.setMatrix(null);
                if (innerStroke != 0.0f) {
                    innerCanvas.drawRect(innerRect, strokePaint);
                }
                outerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint paint = new Paint();
                paint.setAlpha(innerAlpha);
                outerCanvas.drawBitmap(innerBitmap, 0.0f, 0.0f, paint);
                // DST_ATOP keeps the faded stroke only where the frame has pixels and shows the
                // frame elsewhere.
                paint.setXfermode(dstAtopMode);
                paint.setAlpha(255);
                outerCanvas.drawBitmap(frameBitmap, 0.0f, 0.0f, paint);
            } else {
                // Modes other than -1 and -2 leave the canvas untouched, skipping even
                // finalBitmap.
                return;
            }
        } else {
            setupStrokePaint();
            setupFillPaints();
            canvas.setMatrix(rootMatrix);
            canvas.drawRect(clipRect, fillPaint);
            innerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            innerCanvas.setMatrix(innerMatrix);
            // A zero stroke width is skipped rather than drawn, since Paint treats width 0 as a
            // hairline.
            if (innerStroke != 0.0f) {
                innerCanvas.drawRoundRect(innerRect, innerRadius, innerRadius, strokePaint);
            }
            canvas.drawBitmap(innerBitmap, 0.0f, 0.0f, null);
            outerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            outerCanvas.drawRoundRect(outerRect, innerRadius, innerRadius, maskPaint);
            // SRC_IN keeps frame pixels only inside the gray rounded rect. maskPaint is rebuilt on
            // each draw, so this mode never carries over into the next rect draw.
            maskPaint.setXfermode(srcInMode);
            outerCanvas.drawBitmap(frameBitmap, 0.0f, 0.0f, maskPaint);
        }
        canvas.drawBitmap(finalBitmap, outerMatrix, null);
    }

    public void setColorInner(int i) {
        innerColor = i;
        invalidate();
    }

    public void setColorOutter(int i) {
        outerColor = i;
        invalidate();
    }

    public void setInner(int i) {
        innerStroke = scaleValue(i, 0.0f, 200.0f);
        invalidate();
    }

    public void setMatrixRoot(Matrix matrix) {
        rootMatrix = matrix;
    }

    public void setMode(int i) {
        mode = i;
        invalidate();
    }

    /**
     * Shrinks the frame horizontally by scale, then takes the same number of pixels off the
     * height. For a 1000x500 frame at scale 0.9: width is -100, f is 0.8, and the result is
     * 900x400. Both matrices scale about the frame centre.
     */
    public void setOutter(int i) {
        innerMatrix.reset();
        float scale = scaleValue(i, 1.0f, 0.7f);
        float width = (frameBitmap.getWidth() * scale) - frameBitmap.getWidth();
        float f = (width / frameBitmap.getHeight()) + 1.0f;
        innerMatrix.postScale(scale, f, frameBitmap.getWidth() / 2.0f, frameBitmap.getHeight() / 2.0f);
        outerMatrix.reset();
        outerMatrix.postScale(scale, f, frameBitmap.getWidth() / 2.0f, frameBitmap.getHeight() / 2.0f);
        invalidate();
    }

    /**
     * The slider means corner radius in mode -1 (up to half the frame width, truncated to an
     * integer) and stroke alpha in mode -2.
     */
    public void setRadius(int i) {
        int currentMode = mode;
        if (currentMode == -1) {
            innerRadius = (float) ((int) scaleValue(i, 0.0f, ((float) frameBitmap.getWidth()) / 2.0f));
        } else if (currentMode == -2) {
            innerAlpha = (int) scaleValue(i, 0.0f, 255.0f);
        }
        invalidate();
    }
}
