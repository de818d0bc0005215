package app.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface CanvasRenderer {
    /**
     * Renders onto the canvas using the given paint and bitmap.
     *
     * @param canvas    The canvas to render.
     * @param tintPaint A paint to be used for tinting.
     * @param bitmap    The bitmap to render.
     */
    void render(Canvas canvas, Paint tintPaint, Bitmap bitmap);

    /**
     * Sets bounds to the effect
     */
    void setBounds(Rect bounds);
}
