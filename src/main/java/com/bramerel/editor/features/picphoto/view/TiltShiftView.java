/*
 * Draws a tilt-shift preview in three layers: the blurred image as the base, a sharp copy of the
 * source cut out by a soft-edged mask, and a sharp copy with a hard edge on top. mode picks the
 * shape of the sharp region: -1 is a horizontal band around the vertical centre of bounds, and -2
 * is a pair of circles around center. Each layer is composed on mainCanvas, and resultBitmap is
 * then drawn to the view's canvas. onDraw rebuilds the paints on every pass from bandHeight and
 * blurPosition, so changing those fields and invalidating is enough to update the look. onDraw
 * dereferences the bitmaps, canvases, bounds, matrices and handle images directly, so all of them
 * must be assigned before the first draw.
 */
package com.bramerel.editor.features.picphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import matrixutil.MatrixUtils;

import app.mathutil.ScaledProduct;

public class TiltShiftView extends View {

    /**
     * Extra distance, split in half by integer division, between the band edge and each outer
     * border line; 100 gives 50 px on each side.
     */
    public int gap = 100;
    public final DisplayMetrics displayMetrics;
    public int blurAmount = 10;
    public ScaleGestureDetector scaleDetector;
    public boolean isScaling = false;
    public boolean isFlipped = false;

    public Paint strokePaint;
    public Paint blurPaint;
    public Paint maskPaint;
    public Matrix transform;
    public Matrix displayMatrix = new Matrix();
    public Matrix circleMatrix = new Matrix();
    public Matrix resultMatrix = new Matrix();

    public Bitmap sourceBitmap;
    public Bitmap blurredBitmap;
    public Bitmap resultBitmap;
    public Bitmap focusBitmap;
    public Bitmap overlayBitmap;
    public Bitmap topHandleBitmap;
    public Bitmap handleBitmap;

    public Rect bounds;
    public Path path = new Path();

    public Canvas mainCanvas;
    public Canvas focusCanvas;
    public Canvas overlayCanvas;

    // blur mode
    public int mode = -1;
    // -1 : linear mode
    // -2 : radial mode

    public int blurLimit = 100;
    /**
     * The outer border lines start at x = -offsetX, so a positive value extends them left past the
     * image edge.
     */
    public int offsetX = 0;

    /**
     * Controls the edge softness of the focus mask: 100 or more turns it off, 0 or less uses a
     * fixed radius, and values in between go through ScaledProduct.
     */
    public float blurPosition = 50.0f;
    /**
     * Stroke width of the linear focus band, so it is also the distance between its two edges;
     * with a centre y of 500, bandHeight 300 and gap 100, the outer lines sit at y 300 and 700.
     */
    public float bandHeight = 300.0f;
    public float bandScale = 1.0f;

    public float innerRadius = 50.0f;
    public float outerRadius = 300.0f;

    public float[] tempPoint = new float[2];
    public float[] tempPoint2 = new float[2];
    public float[] tempPoint3 = new float[2];

    /**
     * Ordered top-left, top-right, bottom-left, bottom-right, so pairs 0-1 and 2-3 are the top and
     * bottom edges drawn as the inner border.
     */
    public float[][] corners = new float[4][2];
    public float[][] mappedCorners = new float[4][2];
    public float[] center = new float[2];

    public boolean showHandles = true;
    public boolean isDragging = false;
    public boolean isLocked = false;
    public boolean isPinching = false;
    public boolean isRotating = false;
    public boolean isMoving = false;

    public Matrix inverseTransform;

    public long lastTapTime = 0;

    public TiltShiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public float[] tempVector = new float[2];
    public Matrix tempMatrix = new Matrix();

    /**
     * Called at the start of every onDraw, which restores the dashed effect and the 1 dp width on
     * strokePaint after the previous pass switched it to solid, wider lines.
     */
    public final void initPaints() {
        blurPaint = new Paint();
        blurPaint.setAlpha(255);
        blurPaint.setAntiAlias(true);
        blurPaint.setStyle(Paint.Style.STROKE);
        blurPaint.setStrokeJoin(Paint.Join.ROUND);
        blurPaint.setStrokeCap(Paint.Cap.ROUND);
        blurPaint.setStrokeWidth(bandHeight);

        // With no mask filter, the band edges stay hard.
        if (blurPosition >= 100.0f || bandHeight <= 0) {
            blurPaint.setMaskFilter(null);
        } else if (blurPosition <= 0) {
            // The radius is 0.9 times bandHeight, for example 270 for a band 300 tall.
            blurPaint.setMaskFilter(new BlurMaskFilter(
                    bandHeight * 1.8f / 2,
                    BlurMaskFilter.Blur.NORMAL));
        } else {
            blurPaint.setMaskFilter(new BlurMaskFilter(
                    ScaledProduct.scaledProductDivided(100.0f, blurPosition, bandHeight, 1.8f, 200.0f),
                    BlurMaskFilter.Blur.NORMAL));
        }

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        float strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1,
                displayMetrics
        );
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.WHITE);
        // Dashes 20 px long with 10 px gaps, starting 2 px into the pattern.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 2));
    }

    public boolean hasPendingUpdate = false;

    public float[] getBitmapBounds(Bitmap bitmap) {
        return new float[]{0, 0, bitmap.getWidth(), bitmap.getHeight()};
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        initPaints();

        mainCanvas.drawColor(Color.TRANSPARENT);
        canvas.drawColor(Color.TRANSPARENT);

        corners[0][0] = bounds.left;
        corners[0][1] = bounds.top;
        corners[1][0] = bounds.right;
        corners[1][1] = bounds.top;
        corners[2][0] = bounds.left;
        corners[2][1] = bounds.bottom;
        corners[3][0] = bounds.right;
        corners[3][1] = bounds.bottom;

        float[] rect = getBitmapBounds(sourceBitmap);

        if (mode == -1) {
            transform.invert(inverseTransform);

            // blur
            mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The CLEAR above wipes the previous frame, so the blurred image starts from an empty
            // layer.
            mainCanvas.drawBitmap(blurredBitmap, 0, 0, null);

            // Takes current corner of image and applies the current transform
            for (int i = 0; i < 4; i++) {
                // mappedCorners receive the bounds corners in transformed coordinates, and the
                // inner border is drawn from these.
                transform.mapPoints(mappedCorners[i], corners[i]);
            }

            // transfrom and draw blur bands
            path.reset();
            // A horizontal line through the centre of bounds, stroked with blurPaint at width
            // bandHeight, becomes the soft-edged band.
            path.moveTo(0, bounds.centerY());
            path.lineTo((int) bounds.right, bounds.centerY());
            focusCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The matrix is set only for the band and cleared right after, so the source bitmap
            // composited next lines up with the layer unscaled.
            focusCanvas.setMatrix(displayMatrix);

            focusCanvas.drawPath(path, blurPaint);
            focusCanvas.setMatrix(null);  // Reset the Canvas matrix after setting it
            Paint paint = new Paint();
            // SRC_IN keeps source pixels only where the band has alpha, so the soft edges fade
            // into the blurred layer below.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            focusCanvas.drawBitmap(sourceBitmap, 0, 0, paint);
            mainCanvas.drawBitmap(focusBitmap, 0, 0, strokePaint);

            if (showHandles) {
                // outer border
                path.reset();
                // Two lines, one above and one below the band, each pushed out by half of gap.
                path.moveTo(-offsetX, bounds.centerY() - bandHeight / 2 - gap / 2);
                path.lineTo(bounds.right, bounds.centerY() - bandHeight / 2 - gap / 2);
                path.moveTo(-offsetX, bounds.centerY() + bandHeight / 2 + gap / 2);
                path.lineTo(bounds.right, bounds.centerY() + bandHeight / 2 + gap / 2);
                mainCanvas.setMatrix(displayMatrix);
                // Dividing by the scale of transform keeps the line close to 1 dp wide once that
                // scale is applied.
                strokePaint.setStrokeWidth(dpToPx(1) / MatrixUtils.getScale(transform));
                mainCanvas.drawPath(path, strokePaint);

                // The top handle sits one handle width above the upper line and the lower handle
                // 20 px below the lower line, both centred on the source width.
                mainCanvas.drawBitmap(topHandleBitmap, (sourceBitmap.getWidth() / 2) - (topHandleBitmap.getWidth() / 2), bounds.centerY() - bandHeight / 2 - gap / 2 - topHandleBitmap.getWidth(), strokePaint);
                mainCanvas.drawBitmap(handleBitmap, (sourceBitmap.getWidth() / 2) - (handleBitmap.getWidth() / 2), bounds.centerY() + bandHeight / 2 + gap / 2 + 20, strokePaint);
                mainCanvas.setMatrix(null);

                // inner border
                overlayCanvas.setMatrix(transform);
                path.reset();
                path.moveTo(mappedCorners[0][0], mappedCorners[0][1]);
                path.lineTo(mappedCorners[1][0], mappedCorners[1][1]);
                path.moveTo(mappedCorners[2][0], mappedCorners[2][1]);
                path.lineTo(mappedCorners[3][0], mappedCorners[3][1]);
                // The inner border is solid, and initPaints brings the dash back on the next pass.
                strokePaint.setPathEffect(null);
                strokePaint.setStrokeWidth(dpToPx(3) / MatrixUtils.getScale(transform));
                mainCanvas.drawPath(path, strokePaint);
                mainCanvas.setMatrix(null);
            }

            // overlay
            overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Fills bounds under transform as an opaque mask, and the later SRC_IN keeps the
            // source only inside it, which gives the hard-edged sharp core.
            overlayCanvas.setMatrix(transform);
            overlayCanvas.drawRect(bounds, maskPaint);
            overlayCanvas.setMatrix(null);
            // The xfermode is set only after drawRect, so the mask rectangle is drawn normally and
            // only the source bitmap is clipped.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            overlayCanvas.drawBitmap(sourceBitmap, 0, 0, maskPaint);
            mainCanvas.drawBitmap(overlayBitmap, 0, 0, null);

        } else if (mode == -2) {
            // blur
            mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mainCanvas.drawBitmap(blurredBitmap, 0, 0, null);

            // transfrom and draw blur bands
            focusCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Filling rather than stroking turns the outer circle into a disc whose edge is
            // softened by the blur mask filter.
            blurPaint.setStyle(Paint.Style.FILL);
            focusCanvas.drawCircle(center[0], center[1], outerRadius, blurPaint);
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            focusCanvas.drawBitmap(sourceBitmap, 0, 0, paint);
            mainCanvas.drawBitmap(focusBitmap, 0, 0, strokePaint);

            // overlay
            overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // A default paint is opaque with no mask filter, so the inner circle gives a hard edge
            // to the sharp core.
            overlayCanvas.drawCircle(center[0], center[1], innerRadius, new Paint());
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            overlayCanvas.drawBitmap(sourceBitmap, 0, 0, maskPaint);

            if (showHandles) {
                // border
                mainCanvas.drawCircle(center[0], center[1], outerRadius, strokePaint);
                strokePaint.setPathEffect(null);
                // The widths are divided by the scale of circleMatrix, the same way the linear
                // mode uses transform.
                strokePaint.setStrokeWidth(dpToPx(3) / MatrixUtils.getScale(circleMatrix));
                mainCanvas.drawCircle(center[0], center[1], innerRadius, strokePaint);
                // The handle is centred horizontally below the outer circle, 20 dp away after the
                // circleMatrix scale.
                mainCanvas.drawBitmap(handleBitmap, center[0] - handleBitmap.getWidth() / 2, center[1] + outerRadius + (dpToPx(20) / MatrixUtils.getScale(circleMatrix)), null);
            }

            // overlay
            mainCanvas.drawBitmap(overlayBitmap, 0, 0, null);
        }

        // Everything above reaches the view only through resultBitmap, and the centre dot below is
        // drawn on top of it.
        canvas.drawBitmap(resultBitmap, 0, 0, null);

        if (showHandles) {
            if (mode == -1) {
                // Marks the transformed centre of bounds with a white dot of radius 5 dp, scaled
                // by transform.
                float[] center = {bounds.centerX(), bounds.centerY()};
                transform.mapPoints(center);
                Paint p = new Paint();
                p.setColor(Color.WHITE);
                canvas.drawCircle(center[0], center[1], dpToPx(5) / MatrixUtils.getScale(transform), p);
            }
        }
    }

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                displayMetrics
        );
    }

    /**
     * Renders the view into a new bitmap the size of the source, with handles hidden. showHandles
     * stays false afterwards, so the on-screen preview also loses its handles until it is set back
     * to true.
     */
    public Bitmap getBitmapResult() {
        showHandles = false;
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        resultMatrix.reset();
        draw(canvas);
        return bitmap;
    }

    public int getBlur() {
        return blurAmount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        throw null;
    }

    /**
     * Invalidating makes the next onDraw use the new mode; any value other than -1 or -2 only
     * copies resultBitmap.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }
}
