/*
 * Composites a framed photo edit: a blurred copy of a background image sits behind a foreground
 * photo that shows only through an overlay mask, and a frame is drawn on top. onDraw rebuilds the
 * result on every redraw in frame-sized offscreen bitmaps. It places the background with
 * backgroundMatrix and the foreground with foregroundMatrix, then draws the result through
 * viewMatrix. Drags and pinches edit one of those two matrices, chosen on ACTION_DOWN by whether
 * the touch falls inside cropRect, and foreground edits are refused when they would leave part of
 * cropRect uncovered. setCoorOfRecthCover must run before touch input, since the hit and cover
 * checks read cropRect.
 */
package app.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import matrixutil.BitmapUtils;
import matrixutil.MatrixUtils;

public class CropBlurView extends View {
    public float touchX, touchY;
    public PointF lastTouch = new PointF();
    public int activePointerId;
    public int screenWidth, screenHeight;
    /**
     * cropRect is set only by setCoorOfRecthCover, in frame coordinates; imageRect records the
     * foreground size given to the constructor.
     */
    public Rect cropRect, imageRect;

    /**
     * viewMatrix maps frame space to the view; coverMatrix is scratch state that the cover checks
     * reload from foregroundMatrix and then mutate.
     */
    public Matrix viewMatrix = new Matrix();
    public Matrix coverMatrix = new Matrix();
    public Bitmap sourceBitmap, foregroundBitmap, frameBitmap, overlayBitmap;
    public TouchListener touchListener;

    /**
     * Frame-sized working bitmaps created in initBuffers; compositeBitmap holds the finished image
     * that getBitmap returns.
     */
    public Bitmap blurredBackground, compositeBitmap, maskBitmap, foregroundBuffer, bgBuffer;
    public Canvas outputCanvas, maskCanvas, foregroundCanvas, bgCanvas;

    public Matrix foregroundMatrix, backgroundMatrix = new Matrix();
    /**
     * blurBitmap divides this by four, so the default 50 gives a blur radius of 12.5.
     */
    public int blurRadius = 50;
    public boolean dragEnabled = true;
    public ScaleGestureDetector scaleDetector;

    public boolean scaling, isDraggingForeground;
    public float scaleFactor;
    /**
     * The frame-space point about which both matrices scale, refreshed on every scale event.
     */
    public float[] pivot = new float[2];
    public float zoomLevel, zoomThreshold = 0.15f, panX, panY;

    public Matrix rotationMatrix;
    public final int modeIdle = 0;
    public final int modeActive = 1;

    /**
     * Refreshed in each onDraw and used by isPointInCover to turn touch points into frame
     * coordinates.
     */
    public Matrix invertedViewMatrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();

    public CropBlurView(Context context, Bitmap foregroundBmp, Bitmap backgroundBmp, Bitmap frameBmp, Bitmap maskBmp) {
        super(context);
        zoomLevel = 1f;
        panX = 0f;
        panY = 0f;
        foregroundBitmap = foregroundBmp;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        foregroundMatrix = new Matrix();
        frameBitmap = frameBmp;
        overlayBitmap = maskBmp;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        imageRect = new Rect(0, 0, foregroundBmp.getWidth(), foregroundBmp.getHeight());
        rotationMatrix = new Matrix();
        rotationMatrix.postRotate(90);
        // frameBmp must be non-null here, because initBuffers and updateBackground both size from
        // it.
        initBuffers();
        updateBackground(backgroundBmp);
    }

    public Bitmap getBackgroundBitmap() {
        return blurredBackground;
    }

    public Bitmap getBitmap() {
        return compositeBitmap;
    }

    public Bitmap getForegroundBitmap() {
        return foregroundBitmap;
    }

    /**
     * Returns the length of the matrix's x basis vector, which is the uniform scale even under
     * rotation. For example, scale 2 rotated 90 degrees has MSCALE_X 0 and MSKEW_Y 2, giving 2.
     */
    public float getScale() {
        float[] matrixValues = new float[9];
        foregroundMatrix.getValues(matrixValues);

        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    /**
     * Same measure for backgroundMatrix; onScale uses it to stop the background from shrinking
     * below half size.
     */
    public float getScaleBg() {
        float[] matrixValues = new float[9];
        backgroundMatrix.getValues(matrixValues);

        float scaleX = matrixValues[Matrix.MSCALE_X];
        float skewY = matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
    }

    @SuppressLint("NewApi")
    public final Bitmap blurBitmap(Bitmap input, int radius) {
        Bitmap blurredBitmap = null;

        try {
            // A fresh RenderScript context is created on each call and destroyed after the result
            // is copied back.
            RenderScript rsContext = RenderScript.create(getContext());
            Allocation inputAllocation = Allocation.createFromBitmap(rsContext, input, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rsContext, Element.U8_4(rsContext));
            // ScriptIntrinsicBlur accepts radii above 0 up to 25, so inputs from 1 to 100 work. An
            // input of 0 or above 100 throws into the catch, which returns the input bitmap
            // unblurred.
            blurScript.setRadius(radius / 4f);
            blurScript.setInput(inputAllocation);

            blurredBitmap = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
            Allocation outputAllocation = Allocation.createFromBitmap(rsContext, blurredBitmap);
            blurScript.forEach(outputAllocation);
            outputAllocation.copyTo(blurredBitmap);

            rsContext.destroy();
            return blurredBitmap;
        } catch (Exception e) {
            return input;
        }
    }

    /**
     * Scales coverMatrix about pivot and reports whether the mapped foreground would still cover
     * cropRect. The change builds up in coverMatrix, so the caller reloads it from
     * foregroundMatrix first.
     */
    public final boolean isZoomValid(float scale) {
        coverMatrix.postScale(scale, scale, pivot[0], pivot[1]);

        float[][] corners = new float[4][2];
        corners[0][0] = 0;                                  // left
        corners[0][1] = 0;                                  // top
        corners[1][0] = foregroundBitmap.getWidth();        // right
        corners[1][1] = 0;                                  // top
        corners[2][0] = foregroundBitmap.getWidth();        // right
        corners[2][1] = foregroundBitmap.getHeight();       // bottom

        // Only the first three corners are mapped: the return reads left and top from top-left,
        // right from top-right and bottom from bottom-right.
        for (int i = 0; i < 3; i++) {
            coverMatrix.mapPoints(corners[i]);
        }

        // The image covers the crop when it reaches at least to each cropRect edge, with right and
        // top truncated to int. Example: crop (100,100,500,400) and image mapped to
        // (90,80,510,420) passes, but a move right by 20 puts left at 110 and fails.
        return !(corners[0][0] > cropRect.left) &&
                (int) corners[1][0] >= cropRect.right &&
                (int) corners[0][1] <= cropRect.top &&
                !(corners[2][1] < cropRect.bottom);
    }

    /**
     * Same cover test after translating coverMatrix by the delta, which also builds up, so a zero
     * delta checks the current placement.
     */
    public final boolean isTranslationValid(float deltaX, float deltaY) {
        coverMatrix.postTranslate(deltaX, deltaY);

        float[][] corners = new float[4][2];
        corners[0][0] = 0; // left
        corners[0][1] = 0; // top
        corners[1][0] = foregroundBitmap.getWidth(); // right
        corners[1][1] = 0; // top
        corners[2][0] = foregroundBitmap.getWidth(); // right
        corners[2][1] = foregroundBitmap.getHeight(); // bottom

        for (int i = 0; i < 3; i++) {
            coverMatrix.mapPoints(corners[i]);
        }

        return !(corners[0][0] > cropRect.left) &&
                (int) corners[1][0] >= cropRect.right &&
                (int) corners[0][1] <= cropRect.top &&
                !(corners[2][1] < cropRect.bottom);
    }

    public void recycleBitmaps() {
        BitmapUtils.recycleBitmap(maskBitmap);
        BitmapUtils.recycleBitmap(foregroundBuffer);
        BitmapUtils.recycleBitmap(blurredBackground);
        BitmapUtils.recycleBitmap(bgBuffer);
    }

    public final void updateBackground(Bitmap bitmap) {
        Rect frameRect = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
        // Fits the background bitmap into the frame's bounds through MatrixUtils.
        backgroundMatrix.set(MatrixUtils.fitRectMatrix(frameRect, bitmap));
        // Keeps an unblurred copy so setBlur can re-blur from the original at a new radius.
        sourceBitmap = Bitmap.createBitmap(bitmap);
        blurredBackground = blurBitmap(sourceBitmap, blurRadius);
    }

    /**
     * All four buffers share the frame's size and config, so drawing them at the origin lines them
     * up pixel for pixel.
     */
    public final void initBuffers() {
        compositeBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), frameBitmap.getConfig());
        maskBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), frameBitmap.getConfig());
        foregroundBuffer = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), frameBitmap.getConfig());
        bgBuffer = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), frameBitmap.getConfig());

        bgCanvas = new Canvas(bgBuffer);
        outputCanvas = new Canvas(compositeBitmap);
        maskCanvas = new Canvas(maskBitmap);
        foregroundCanvas = new Canvas(foregroundBuffer);
    }

    private Paint getPaintEraser() {
        Paint eraserPaint = new Paint();
        // SRC_IN keeps the source only where the destination has alpha, so the foreground survives
        // only inside the mask's opaque areas.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return eraserPaint;
    }

    /**
     * Relies on invertedViewMatrix from the last onDraw; points on the edges count as inside.
     */
    public final boolean isPointInCover(float x, float y) {
        float[] point = new float[]{x, y};
        invertedViewMatrix.mapPoints(point);
        x = point[0];
        y = point[1];

        return !((x < cropRect.left) ||
                (x > cropRect.right) ||
                (y < cropRect.top) ||
                (y > cropRect.bottom));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setMatrix(viewMatrix);
        // The inverse is refreshed here so touch hit tests match what was last drawn.
        viewMatrix.invert(invertedViewMatrix);

        coverMatrix.reset();

        coverMatrix.set(foregroundMatrix);


        // Without a mask or frame, the foreground is drawn plain and no compositing happens.
        if (overlayBitmap == null || frameBitmap == null) {
            canvas.drawBitmap(foregroundBitmap, 0.0f, 0.0f, null);
            return;
        }

        // The black fill shows wherever the blurred background does not reach.
        outputCanvas.drawColor(Color.BLACK);

        // Draw the blurred background to the bgBuffer
        bgCanvas.setMatrix(backgroundMatrix);
        // Clearing first is needed because the background may have moved; otherwise its old
        // placement would stay visible.
        bgCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        bgCanvas.drawBitmap(blurredBackground, 0.0f, 0.0f, null);
        outputCanvas.drawBitmap(bgBuffer, 0.0f, 0.0f, null);

        // Draw the overlay mask
        maskCanvas.drawBitmap(overlayBitmap, 0.0f, 0.0f, null);

        // Draw the foreground
        foregroundCanvas.setMatrix(foregroundMatrix);
        // Cleared for the same reason, since foregroundMatrix changes between draws.
        foregroundCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        foregroundCanvas.drawBitmap(foregroundBitmap, 0.0f, 0.0f, null);

        // Apply the mask to the foreground
        maskCanvas.drawBitmap(foregroundBuffer, 0.0f, 0.0f, getPaintEraser());

        // Draw the masked foreground to the output canvas
        outputCanvas.drawBitmap(maskBitmap, 0.0f, 0.0f, null);

        // Draw the frame on top
        outputCanvas.drawBitmap(frameBitmap, 0.0f, 0.0f, null);

        // The composite is in frame space, and the canvas already carries viewMatrix.
        canvas.drawBitmap(compositeBitmap, 0.0f, 0.0f, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener hears every event before any processing.
        if (touchListener != null) {
            touchListener.onUserTouch();
        }

        touchX = event.getX();
        touchY = event.getY();

        // The detector sees every event, so during a pinch the active pointer's MOVE events also
        // drag below.
        scaleDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The target, foreground or background, is chosen once per gesture here and kept
                // for its moves and pinches.
                isDraggingForeground = isPointInCover(touchX, touchY);
                activePointerId = event.getPointerId(0);
                lastTouch.set(touchX, touchY);
                break;

            case MotionEvent.ACTION_MOVE:
                int pointerIndex = event.findPointerIndex(activePointerId);
                // Skips the step when the active pointer is no longer in the event.
                if (pointerIndex >= 0 && pointerIndex < event.getPointerCount()) {
                    float deltaX = event.getX(pointerIndex) - lastTouch.x;
                    float deltaY = event.getY(pointerIndex) - lastTouch.y;

                    if (isDraggingForeground) {
                        // A step may not uncover the hole; a photo that leaves it uncovered already
                        // (a new photo, or rounding at an exact fit) still moves.
                        coverMatrix.set(foregroundMatrix);
                        // A refused step moves nothing, and its negated delta is added to panX and
                        // panY instead.
                        if (isTranslationValid(0, 0) && !isTranslationValid(deltaX, deltaY)) {
                            panX -= deltaX;
                            panY -= deltaY;
                        } else {
                            foregroundMatrix.postTranslate(deltaX, deltaY);
                        }
                    } else {
                        backgroundMatrix.postTranslate(deltaX, deltaY);
                    }

                    // Updated after every step, applied or refused, so each delta is measured from
                    // the previous event.
                    lastTouch.set(event.getX(pointerIndex), event.getY(pointerIndex));
                }
                break;
        }

        invalidate();

        Log.i("lll", "onTouchEvent: " + panX + " | " + panY);

        // Consuming every event keeps the following MOVE events coming to this view.
        return true;
    }

    public void setBackground(Bitmap bitmap) {
        // Replaces only the shown blurred image; a later setBlur re-blurs sourceBitmap and
        // discards this one.
        blurredBackground = bitmap;
        invalidate();
    }

    /**
     * Re-blurs from sourceBitmap, so repeated calls do not compound the blur.
     */
    public void setBlur(int radius) {
        blurRadius = radius;
        blurredBackground = null;
        blurredBackground = blurBitmap(sourceBitmap, radius);
        invalidate();
    }

    /**
     * coords are left, top, right, bottom in frame space, truncated to int. The foreground is
     * refit to the new rectangle, discarding earlier drags and zooms, and a null array is ignored.
     */
    public void setCoorOfRecthCover(float[] coords) {
        if (coords != null) {
            cropRect = new Rect((int) coords[0], (int) coords[1], (int) coords[2], (int) coords[3]);
            foregroundMatrix.set(MatrixUtils.fitRectMatrix(cropRect, foregroundBitmap));
            invalidate();
        }
    }

    public void setForeground(Bitmap bitmap) {
        foregroundBitmap = bitmap;
        invalidate();
    }

    public void setMatrix(Matrix matrix) {
        viewMatrix.reset();
        // The passed matrix is kept by reference, so later changes to it show on the next redraw.
        viewMatrix = matrix;
        invalidate();
    }

    public void setOnTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    /**
     * One bitmap serves as the foreground and, blurred and fit to the frame, as the background;
     * foregroundMatrix keeps its current placement.
     */
    public void setResourceCamera(Bitmap bitmap) {
        foregroundBitmap = bitmap;
        updateBackground(bitmap);
        invalidate();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        foregroundBitmap = bitmap;
        updateBackground(bitmap);
        invalidate();
    }

    public interface TouchListener {
        void onUserTouch();
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaling = true;
            scaleFactor = detector.getScaleFactor();
            // Integer halves of the foreground size, for example (200,150) for 401x300, are mapped
            // to frame space so scaling happens about the photo's current centre.
            pivot[0] = foregroundBitmap.getWidth() / 2;
            pivot[1] = foregroundBitmap.getHeight() / 2;
            foregroundMatrix.mapPoints(pivot, pivot);
            scaleFactor = detector.getScaleFactor();
            if (isDraggingForeground) {
                coverMatrix.set(foregroundMatrix);
                // A zoom that would uncover cropRect is refused, and 1 minus the refused factor is
                // added to zoomLevel; for example, 0.9 adds 0.1.
                if (isZoomValid(1f) && !isZoomValid(scaleFactor)) {
                    zoomLevel += 1.0f - scaleFactor;
                    Log.i("llla" ,"onScale: " + zoomLevel + " | " + scaleFactor);
                } else {
                    foregroundMatrix.postScale(
                            scaleFactor,
                            scaleFactor,
                            pivot[0],
                            pivot[1]
                    );
                }
            } else {
                // Below half size the background may still grow but not shrink; for example, scale
                // 0.45 with factor 0.9 becomes factor 1. It scales about the foreground's centre.
                if (getScaleBg() < 0.5 && scaleFactor < 1) {
                    scaleFactor = 1;
                }

                backgroundMatrix.postScale(
                        scaleFactor,
                        scaleFactor,
                        pivot[0],
                        pivot[1]
                );
            }

            foregroundMatrix.invert(inverseMatrix);
            invalidate();
            return true;
        }
    }
}
