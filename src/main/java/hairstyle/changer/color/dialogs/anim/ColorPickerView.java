/*
 * A colour field: left to right runs the hue, top to middle the saturation (white to the full
 * hue) and middle to bottom the brightness (full hue to black). A touch picks the colour under the
 * finger, marks it and reports it to the listener.
 */
package hairstyle.changer.color.dialogs.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Red is repeated at the end so the six evenly spaced bands span hue 0 to 360, just as colorAt
     * maps x = 0 and x = w.
     */
    public static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    public OnColorChangedListener listener;
    public int selectedColor = Color.RED;
    public final Paint huePaint = new Paint();
    public final Paint shadePaint = new Paint();
    public final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        // A 3 dp ring; onDraw makes its radius three times this width.
        markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    /** The colour at (x, y) of a field w wide and h high. */
    public static int colorAt(float x, float y, int w, int h) {
        // Clamped so touches dragged past an edge keep the edge hue; for example, x = 150 and w =
        // 600 give 0.25, which is hue 90.
        float hue = 360f * Math.max(0f, Math.min(1f, x / w));
        // Ranges over 0 to 2: up to 1 it is the saturation at full brightness, and past 1 the
        // brightness falls. For example, y / h = 0.75 gives half = 1.5, which is HSV(hue, 1, 0.5).
        float half = Math.max(0f, Math.min(1f, y / h)) * 2f;
        return half <= 1f ? Color.HSVToColor(new float[]{hue, half, 1f}) : Color.HSVToColor(new float[]{hue, 1f, 2f - half});
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The gradients are in pixel coordinates, so they are rebuilt whenever the size changes.
        huePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        shadePaint.setShader(new LinearGradient(0, 0, 0, h, new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP));
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        float x = hsv[0] / 360f * getWidth();
        // Reverses colorAt: saturation below 1 puts the mark in the top half; otherwise brightness
        // picks the row. For example, v = 0.5 and h = 400 give y = 300.
        float y = hsv[1] < 1f ? hsv[1] * getHeight() / 2f : getHeight() - hsv[2] * getHeight() / 2f;
        // A black ring on bright colours and a white ring on dark ones keep the mark visible.
        markPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, markPaint.getStrokeWidth() * 3, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Down and move both pick a colour, so dragging updates it continuously; up and cancel
        // change nothing.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            setSelectedColor(colorAt(event.getX(), event.getY(), getWidth(), getHeight()));
            if (listener != null) {
                // Runs on every down and move, even when the colour is the same as before.
                listener.onColorChanged(selectedColor);
            }
        }
        // Returning true for every event keeps the whole gesture in this view, so move events keep
        // arriving.
        return true;
    }
}
