/*
 * Stand-in for the flask colour picker's ColorPickerView (com.flask.colorpicker): a square colour
 * wheel drawn by the app's own pattern renderers (FLOWER = app.pattern.RingPatternRenderer,
 * CIRCLE = GridPatternRenderer); a touch picks the colour of the nearest circle.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import app.pattern.DrawParams;
import app.pattern.GridPatternRenderer;
import app.pattern.Renderer;
import app.pattern.RingPatternRenderer;
import c0.PatternPoint;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    public Renderer renderer = new RingPatternRenderer();
    public int density = 10;
    public int selectedColor = Color.WHITE;
    public PatternPoint selectedPoint;
    public OnColorSelectedListener listener;
    public Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4f);
    }

    public void setRenderer(WHEEL_TYPE type) {
        renderer = type == WHEEL_TYPE.FLOWER ? new RingPatternRenderer() : new GridPatternRenderer();
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Only the width is read and the height spec is ignored, so the view is as tall as it is wide
     * even when the parent offers less height, unlike the library, which fits the smaller side.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DrawParams params = renderer.getParams();
        float half = getWidth() / 2f;
        params.canvas = canvas;
        params.count = density;
        params.radius = half / density;
        params.span = half - params.radius;
        params.strokeOffset = 1f;
        params.brightness = 1f;
        params.scale = 1f;
        renderer.draw();
        if (selectedPoint != null) {
            markPaint.setColor(Color.BLACK);
            canvas.drawCircle(selectedPoint.x, selectedPoint.y, params.radius, markPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float best = Float.MAX_VALUE;
        for (PatternPoint point : renderer.getPoints()) {
            float d = (point.x - event.getX()) * (point.x - event.getX()) + (point.y - event.getY()) * (point.y - event.getY());
            if (d < best) {
                best = d;
                selectedPoint = point;
            }
        }
        if (selectedPoint != null) {
            selectedColor = Color.HSVToColor(selectedPoint.hsv);
            invalidate();
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
        return true;
    }
}
