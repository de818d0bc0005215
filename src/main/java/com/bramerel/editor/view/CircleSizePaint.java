/*
 * Previews a brush: a filled circle of radius size, centred in the view, whose edge softness comes
 * from hardness. onDraw rebuilds the paint on each draw, so the setters only store a value and
 * invalidate. The circle is drawn to an offscreen bitmap that is laid over a gray background with
 * paintAlpha. The circle colour comes from the CircleSize_color attribute, white by default.
 */
package com.bramerel.editor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import hairstyes.color.changer.R;

public class CircleSizePaint extends View {

    public Paint circlePaint;
    public int color = Color.WHITE;
    public int size = 50;
    public int hardness = 100;
    public boolean show = true;

    public int paintAlpha = 255;

    public int getAlphaPaint() {
        return paintAlpha;
    }

    public void setAlphaPaint(int alphaPaint) {
        this.paintAlpha = alphaPaint;
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
        invalidate();
    }

    /**
     * The stroke settings have no effect on a FILL style; only colour and mask filter shape the
     * circle.
     */
    public final void updatePaint() {
        circlePaint = new Paint();
        circlePaint.setColor(color);
        circlePaint.setAlpha(255);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(size);

        // Hardness 100 or more gives a hard edge, 0 or less a radius of 0.9 x size; size 50 at
        // hardness 60 gives 50 * 40 * 1.8 / 200 = 18.
        if (hardness >= 100 || size <= 0) {
            circlePaint.setMaskFilter(null);
        } else if (hardness <= 0) {
            circlePaint.setMaskFilter(new BlurMaskFilter((size * 1.8f) / 2, BlurMaskFilter.Blur.NORMAL));
        } else {
            circlePaint.setMaskFilter(new BlurMaskFilter(size * (100 - hardness) * 1.8f / 200,
                    BlurMaskFilter.Blur.NORMAL));
        }
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    public CircleSizePaint(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSizePaint(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the colour attribute is read; size, hardness and alpha keep their field defaults
        // until a setter changes them.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleSize, defStyleAttr, 0);

        readAttributes(typedArray);

        typedArray.recycle();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
    }


    public final void readAttributes(TypedArray typedArray) {

        color = typedArray.getColor(R.styleable.CircleSize_color,Color.WHITE);

        updatePaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!show) return;
        updatePaint();
        // The circle is drawn offscreen so its soft edge is blended as a whole with paintAlpha in
        // one pass over the background.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasBitmap = new Canvas(bitmap);
        Path path = new Path();
        path.addCircle(getWidth() / 2, getHeight() / 2, size, Path.Direction.CW);
        canvasBitmap.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvasBitmap.drawPath(path, circlePaint);
        canvas.drawColor(getResources().getColor(R.color.gray_50));
        Paint paint = new Paint();
        paint.setAlpha(paintAlpha);
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch to the views behind this preview.
        return false;
    }
}
