/*
 * Draws one line of text, the store_full_name string, near the right edge of the screen above a
 * given vertical baseline, and reports taps on it through a listener. The full constructor records
 * the mark's scaled height, margin and baseline, then initLayout builds the paint, matrix and size
 * estimates. Each onDraw recomputes a hit box from those values and draws the text, or zeroes the
 * box when hidden. Touch handling therefore always uses the box from the last draw.
 */
package hairstyle.changer.color.support.scope.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import hairstyes.color.changer.R;

import font.AppInitializer;

import app.image.ImageUtils;

public class WaterMarkView extends View {

    public Context context;
    public Paint paint;
    public float baseY;
    /**
     * Height of the mark bitmap multiplied by scale; the hit box's bottom edge is baseY plus this
     * value.
     */
    public float scaledHeight;
    public float textX;
    public float textY;
    public String text;
    /**
     * Starts as a per-character width of 10 in dp, and initLayout turns it into a pixel estimate
     * for the whole text.
     */
    public float textWidth = 10.0F;
    /**
     * Layout variant read by drawText: values 1 and 2 draw the text, and any other value draws
     * nothing.
     */
    public int position;
    public int screenWidth;
    public int screenHeight;
    public float textHeight;
    public Matrix matrix;
    /**
     * Hit box in screen pixels: -1 before the first draw and 0 while hidden.
     */
    public float rectLeft;
    public float rectTop;
    public float rectRight;
    public float rectBottom;
    public boolean hidden;
    public float marginRight;
    public OnWaterMarkClickListener listener;

    /**
     * This constructor records the context and calls initLayout, so paint, matrix and sizes are
     * set for views built this way.
     */
    public WaterMarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.text = getResources().getString(R.string.store_full_name);
        this.position = 2;
        this.rectRight = -1.0F;
        this.rectLeft = -1.0F;
        this.rectTop = -1.0F;
        this.rectBottom = -1.0F;
        this.setWillNotDraw(false);
        this.context = context;
        this.initLayout();
    }

    public final int defaultSize = 100;

    public WaterMarkView(Context context, Bitmap mark, float marginRight, float baseY, float scale, boolean hidden, OnWaterMarkClickListener listener) {
        super(context);
        this.text = getResources().getString(R.string.store_full_name);
        this.position = 2;
        this.rectRight = -1.0F;
        this.rectLeft = -1.0F;
        this.rectTop = -1.0F;
        this.rectBottom = -1.0F;
        this.setWillNotDraw(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.setDrawingCacheEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);

        this.context = context;
        this.scaledHeight = (float) mark.getHeight() * scale;
        // A view that starts hidden draws nothing and ignores taps until setHidden(false) is called.
        this.hidden = hidden;
        this.listener = listener;
        this.baseY = baseY;
        this.marginRight = marginRight;
        this.initLayout();

    }

    public final boolean isInRangeX(float x) {
        return (this.rectLeft < x && x < this.rectRight);
    }

    public final boolean isInRangeY(float y) {
        // Only the lower half of the box counts: y must lie between the top plus half the text
        // height and the bottom, both bounds exclusive.
        return (this.rectTop + this.textHeight / 2.0F < y && y < this.rectBottom);
    }

    public final void initPaint() {
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.FILL);
        int dimenSize = (int) this.getResources().getDimension(R.dimen.text_size_normal);
        this.paint.setTextSize(dimenSize);
        this.paint.setTypeface(Typeface.create(AppInitializer.getInstance(this.context).typeface, Typeface.BOLD));
    }

    public final void drawText(Canvas canvas, float currentX, float currentY) {
        // Padding is one fourteenth of the screen width. On a 1080 px screen it is about 77.1, so
        // position 2 puts the baseline about 38.6 px above the box's bottom edge (top + textHeight
        // − 38.6).
        float padding = ((float) this.screenWidth) / (float) 14;
        float left = currentX - 0.0F;
        float top = currentY;
        canvas.setMatrix(this.matrix);
        int i = this.position;

        if (i != 1) {
            if (i == 2) {
                this.textX = left;
                this.textY = top + this.textHeight - (padding / 2.0F);
                canvas.drawText(this.text, this.textX, this.textY, this.paint);
            }
        } else {
            // Position 1 moves the text 5 px left and puts the baseline below the box top by half
            // the text height, plus half the padding, plus 15 px.
            left -= 5.0F;
            top += this.textHeight / 2.0F;
            this.textX = left - 0.0F;
            this.textY = top + (padding / 2.0F) + 15.0F;
            canvas.drawText(this.text, this.textX, this.textY, this.paint);
        }
    }

    public final void initLayout() {
        if (this.matrix == null) {
            this.matrix = new Matrix();
        }

        // The matrix is reset to identity on every initLayout, so drawing applies no transform
        // unless a caller changes the matrix from getWaterMarkMatrix.
        this.matrix.reset();
        this.initPaint();
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        this.textHeight = ImageUtils.dpToPx(100.0F, this.context);
        // Uses the current textWidth as the per-character size, so this must run only once. A
        // 20-character text gives 20 × dpToPx(10), and a second call would multiply the result
        // again.
        this.textWidth = (float) this.text.length() * ImageUtils.dpToPx(this.textWidth, this.context);
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        this.invalidate();
    }

    public void hide() {
        this.hidden = true;
        this.invalidate();
    }

    public void resetMatrix() {
        this.matrix.reset();
        this.invalidate();
    }

    public Matrix getWaterMarkMatrix() {
        return this.matrix;
    }

    /**
     * textX and textY hold the values from the last drawText call and are 0 before the text is
     * first drawn.
     */
    public float getWaterMarkPositionX() {
        return this.textX;
    }

    public float getWaterMarkPositionY() {
        return this.textY;
    }

    public String getWaterMarkText() {
        return this.text;
    }

    public Paint getWaterMarkTextPaint() {
        return this.paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.hidden) {
            // The box is right-aligned. With a 1080 px screen, a 40 px margin and a 500 px text
            // width it spans x 540 to 1040, and vertically from baseY + scaledHeight − textHeight
            // to baseY + scaledHeight.
            this.rectLeft = (float) this.screenWidth - this.marginRight - this.textWidth;
            this.rectRight = (float) this.screenWidth - this.marginRight;
            this.rectTop = this.baseY + this.scaledHeight - this.textHeight;
            this.rectBottom = this.baseY + this.scaledHeight;
            this.drawText(canvas, this.rectLeft, this.rectTop);
        } else {
            // A zeroed box makes isInRangeX false for every x, since 0 < x < 0 never holds, so
            // hidden marks ignore taps.
            this.rectLeft = this.rectRight = this.rectTop = this.rectBottom = 0.0F;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener must be non-null when a press lands in the box,
        // and returning true there keeps the rest of the gesture for this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.isInRangeX(event.getX()) && this.isInRangeY(event.getY())) {
            this.listener.onClick();
            return true;
        } else {
            return false;
        }
    }

    public interface OnWaterMarkClickListener {
        void onClick();
    }
}
