/*
 * Draws a grey track across its width, inset by the thumb radius, then a red line from the start
 * point to the thumb, then the thumb circle. valueToX and xToValue map linearly between the value
 * range and that inset track, and both drawing and touch handling go through them. During each
 * gesture the listener gets a start call, a rounded progress on every press and move, and a stop
 * call. setProgress and setRange clamp the value and notify no listener.
 */
package com.bramerel.editor.slimbody;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider over a range of doubles whose filled part runs from a start point (0, or
 * the nearer end when 0 is outside the range) to the thumb. Dragging reports the progress,
 * rounded, to its listener.
 */
public class StartPointSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(StartPointSeekBar bar);

        void onStopTrackingTouch(StartPointSeekBar bar);

        void onProgressChanged(StartPointSeekBar bar, long progress);
    }

    /**
     * The range defaults to -50 to 50, with progress at 0 in the middle.
     */
    public double minValue = -50, maxValue = 50, progress;
    public OnSeekBarChangeListener listener;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float thumbRadius;

    public StartPointSeekBar(Context context) {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The thumb radius (10 dp) sets the track's inset at each end, and three times it (30 dp)
        // is the preferred height used in onMeasure.
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(3 * density);
        fillPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        fillPaint.setStrokeWidth(3 * density);
    }

    public void setRange(double min, double max) {
        minValue = min;
        maxValue = max;
        // Re-clamps the current progress into the new range.
        setProgress(progress);
    }

    public void setProgress(double value) {
        progress = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public double getProgress() {
        return progress;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public float valueToX(double value) {
        float usable = getWidth() - 2 * thumbRadius;
        // For example, with width 220 and radius 10, the usable length is 200, so in the range -50
        // to 50 the value 25 maps to 10 + 0.75 * 200 = 160.
        return (float) (thumbRadius + (value - minValue) / (maxValue - minValue) * usable);
    }

    public double xToValue(float x) {
        float usable = getWidth() - 2 * thumbRadius;
        // Touches past either end clamp to that end, and a view too narrow to have a track returns
        // minValue.
        double ratio = usable <= 0 ? 0 : (x - thumbRadius) / usable;
        return minValue + Math.max(0, Math.min(1, ratio)) * (maxValue - minValue);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (3 * thumbRadius), heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, trackPaint);
        // The start point is 0 clamped into the range. With a range of 10 to 90 the fill starts at
        // 10; with -50 to 50 it grows either way from the centre.
        double start = Math.max(minValue, Math.min(maxValue, 0));
        canvas.drawLine(valueToX(start), y, valueToX(progress), y, fillPaint);
        canvas.drawCircle(valueToX(progress), y, thumbRadius, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the press moves the thumb too
            case MotionEvent.ACTION_MOVE:
                setProgress(xToValue(event.getX()));
                if (listener != null) {
                    // Math.round gives a long, rounding halves upward: 12.5 reports 13 and -12.5
                    // reports -12.
                    listener.onProgressChanged(this, Math.round(progress));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return true;
        }
    }
}
