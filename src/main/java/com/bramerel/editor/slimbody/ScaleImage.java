/*
 * Displays its drawable under two matrices applied in order: fitMatrix scales and centres the
 * picture inside the view, and zoomMatrix then adds the user's pinch zoom and pan in view
 * coordinates. fitImage recomputes the fit and clears the zoom whenever the drawable or the view
 * size changes. A single finger is a stroke reported to TouchInterface, with each point mapped
 * back through the inverse image matrix. A second finger ends that stroke and starts a pinch, and
 * each move rebuilds zoomMatrix from startMatrix.
 */
package com.bramerel.editor.slimbody;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that shows its picture fitted and centred, zooms and pans it with two fingers,
 * and hands one-finger touches to its TouchInterface in picture coordinates.
 */
public class ScaleImage extends AppCompatImageView {

    public interface TouchInterface {
        /**
         * action: 0 press, 1 drag, 2 release; x and y in picture pixels; touchSize is the zoom
         * over the fitted size (1 when fitted).
         */
        void onTouchAction(int action, float x, float y, float touchSize);
    }

    public TouchInterface touchInterface;
    public final Matrix fitMatrix = new Matrix();
    public final Matrix zoomMatrix = new Matrix();
    /**
     * zoomMatrix as it was when the pinch began. Each move rebuilds from this copy, so the scale
     * is measured from the start of the pinch rather than piling up move after move.
     */
    public final Matrix startMatrix = new Matrix();
    /**
     * Set only when a listener exists, which keeps report from calling a null touchInterface.
     */
    public boolean drawing;
    public boolean pinching;
    public float startDistance, startMidX, startMidY;

    public ScaleImage(Context context) {
        this(context, null);
    }

    public ScaleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setOnTouchInterface(TouchInterface touchInterface) {
        this.touchInterface = touchInterface;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Fits the picture inside the view, centred, and drops the zoom. */
    public void fitImage() {
        Drawable drawable = getDrawable();
        // The ImageView constructor may set a drawable before this class's fields exist.
        if (fitMatrix == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole picture fit. For example, a 2000x1000 image in a
        // 1000x1000 view scales by 0.5 and is shifted down by (1000 - 500) / 2 = 250.
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        fitMatrix.setScale(scale, scale);
        fitMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        zoomMatrix.reset();
        applyMatrix();
    }

    public void applyMatrix() {
        Matrix matrix = new Matrix(fitMatrix);
        // postConcat applies the zoom after the fit, so pinch pivots are in view pixels.
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    public float getZoom() {
        // zoomMatrix holds only uniform scales and translations, so the radius that 1 maps to
        // equals its scale factor.
        return zoomMatrix.mapRadius(1f);
    }

    public void report(int action, MotionEvent event) {
        Matrix inverse = new Matrix();
        // Inverting the combined image matrix turns a view point into picture pixels. For example,
        // with fit scale 0.5, a 250 vertical offset and no zoom, a touch at (100, 300) maps to
        // (200, 100).
        getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        touchInterface.onTouchAction(action, point[0], point[1], getZoom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                drawing = touchInterface != null;
                if (drawing) {
                    report(0, event);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (drawing) {
                    drawing = false;
                    // The stroke is closed with a release at the first finger's position, so the
                    // listener always receives an end for each press.
                    report(2, event);
                }
                pinching = true;
                startMatrix.set(zoomMatrix);
                startDistance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                startMidX = (event.getX(0) + event.getX(1)) / 2f;
                startMidY = (event.getY(0) + event.getY(1)) / 2f;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    report(1, event);
                } else if (pinching && event.getPointerCount() >= 2 && startDistance > 0) {
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    // The scale is the current finger spread over the starting spread; for
                    // example, 300 / 150 gives 2. The zoom pivots on the starting midpoint and
                    // then follows the midpoint's drift, so the fingers carry the picture.
                    float scale = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) / startDistance;
                    zoomMatrix.set(startMatrix);
                    zoomMatrix.postScale(scale, scale, startMidX, startMidY);
                    zoomMatrix.postTranslate(midX - startMidX, midY - startMidY);
                    applyMatrix();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    drawing = false;
                    report(2, event);
                }
                pinching = false;
                return true;
            default:
                return true;
        }
    }
}
