/*
 * Draws watermark text near the top-right area and reports taps on it to a listener. Each onDraw
 * recomputes a hit rectangle from the view width and padding fields, then draws the text at one of
 * two placements chosen by position. onTouchEvent tests ACTION_DOWN against that rectangle, so it
 * only responds after at least one draw. When hidden, the rectangle collapses to zero and no tap
 * can match.
 */
package com.bramerel.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class WaterMarkView extends View {

    public interface WaterMarkClickListener {
        void onWaterMarkClick();
    }

    /**
     * Must be set before a tap lands inside the hit rectangle, since it is called without a null
     * check.
     */
    public WaterMarkClickListener listener;

    public String waterMarkText;

    /**
     * Baseline where the text was last drawn, kept for the getters.
     */
    public float waterMarkPositionX;
    public float waterMarkPositionY;

    /**
     * -1 until the first draw, so the strict comparisons in onTouchEvent cannot match before then.
     */
    public float touchLeft = -1f;
    public float touchRight = -1f;
    public float touchTop = -1f;
    public float touchBottom = -1f;

    public Paint waterMarkTextPaint;
    public Matrix waterMarkMatrix;

    public boolean hidden;

    /**
     * 1 or 2 picks a placement in onDraw; any other value draws no text.
     */
    public int position = 2;

    public float paddingRight;
    public float paddingBottom;
    public float paddingTop;
    public float textHeight;
    public float margin = 10f;

    public int viewWidth;

    public WaterMarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All bounds 0 make the strict inequalities in onTouchEvent fail, so a hidden watermark
        // ignores taps.
        if (hidden) {
            touchLeft = 0f;
            touchRight = 0f;
            touchTop = 0f;
            touchBottom = 0f;
        } else {
            // The hit area is only margin wide (10 px by default) left of the right padding, and
            // textHeight tall ending at paddingTop + paddingBottom.
            touchRight = viewWidth - paddingRight;
            touchLeft = touchRight - margin;
            touchTop = paddingTop + paddingBottom - textHeight;
            touchBottom = paddingTop + paddingBottom;

            // Used only to offset the baseline: a 1400 px wide view gives 100, so position 2 draws
            // at touchTop + textHeight - 50.
            final float textSize = viewWidth / 14f;

            // The matrix affects drawing only; the hit rectangle stays in untransformed view
            // coordinates.
            canvas.setMatrix(waterMarkMatrix);

            final String text = this.waterMarkText;
            float xPos = 0;
            float yPos = 0;

            switch (position) {
                case 1: {

                    xPos = touchLeft - 5f;
                    // Shifted 5 px left, and its baseline sits textHeight / 2 + textSize / 2 + 15
                    // below touchTop.
                    yPos = touchTop + textHeight / 2f + textSize / 2f + 15;

                    this.waterMarkPositionX = xPos;
                    this.waterMarkPositionY = yPos;

                    canvas.drawText(text, xPos, yPos, waterMarkTextPaint);
                    break;
                }
                case 2: {

                    xPos = touchLeft;
                    yPos = touchTop + textHeight - textSize / 2f;

                    this.waterMarkPositionX = xPos;
                    this.waterMarkPositionY = yPos;

                    canvas.drawText(text, xPos, yPos, waterMarkTextPaint);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                float xPos = event.getX();

                boolean horizontalIntersect = touchLeft < xPos && xPos < touchRight;

                if (horizontalIntersect) {
                    float yPos = event.getY();
                    // Only the lower half of the rectangle counts, from touchTop + textHeight / 2
                    // to touchBottom.
                    boolean verticalIntersect = touchTop + textHeight / 2f < yPos && yPos < touchBottom;

                    if (verticalIntersect) {

                        listener.onWaterMarkClick();

                        // Consuming only a matching DOWN; every other event returns false and
                        // passes on.
                        return true;
                    }
                }
                break;
            }

            default:
                break;
        }

        return false;
    }

    public Matrix getWaterMarkMatrix() {
        return waterMarkMatrix;
    }

    public float getWaterMarkPositionX() {
        return waterMarkPositionX;
    }

    public float getWaterMarkPositionY() {
        return waterMarkPositionY;
    }

    public String getWaterMarkText() {
        return waterMarkText;
    }

    public Paint getWaterMarkTextPaint() {
        return waterMarkTextPaint;
    }
}
