/*
 * Lets the user outline an area of a bitmap with a finger and cut the bitmap to that outline, or
 * pan and pinch-zoom the view instead. In draw mode, touches are mapped through the inverse of
 * matrix into bitmap coordinates and build a path that onDraw shows as a dashed line. A release
 * after a drag of more than 20 view pixels fills the path, keeps only the bitmap's pixels inside
 * it, and passes the result and the path to the StrokeCallback. In translate mode, a
 * ScaleGestureDetector and one-finger drags change matrix in place. inverseMatrix is refreshed on
 * each draw and each pinch step.
 */
package app.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.mathutil.SquaredOffset;
import matrixutil.BitmapUtils;
import matrixutil.BrushStyle;

/**
 * Brush selection surface.
 *
 * <p>In normal mode one finger draws a path over the source bitmap; when the stroke is
 * committed, the source bitmap is cut to that path and handed to the callback.
 *
 * <p>In translate mode (pinch / one-finger drag) the user moves and scales the image
 * without drawing.
 */
public class PaintView extends View implements View.OnTouchListener {

    public ScaleGestureDetector scaleGestureDetector;
    /**
     * True when the next ACTION_DOWN starts the path with moveTo; cleared on down and set again on
     * up.
     */
    public boolean startDraw = true;
    /**
     * While true, onTouch consumes events without acting on them, and setStroke takes the branch
     * that does not redraw.
     */
    public boolean checkStateBlur = false;
    public Paint paint;
    public Region region;
    public Path path;
    public Matrix matrix;
    public Matrix inverseMatrix = new Matrix();
    /**
     * Last pinch factor, after clamping.
     */
    public float scale;
    /**
     * Pivot for scaling, first in bitmap and then in view coordinates.
     */
    public float[] center = new float[2];
    /**
     * Previous finger position in view coordinates, used for drag deltas.
     */
    public PointF last;
    /**
     * Set by a pinch and cleared on up or cancel, so a one-finger drag does not translate during
     * or right after a pinch.
     */
    public boolean scaling;
    public boolean translateMode = false;
    public Bitmap stickerBitmap;
    public Bitmap bitmapResult;
    /**
     * Bitmap drawn on screen; it starts as a new bitmap with stickerBitmap drawn into it, and
     * setStroke and setBitmap replace it.
     */
    public Bitmap customBitmap;
    /**
     * Canvas on the latest bitmapResult; applyBlurStroke draws through it after setStroke.
     */
    public Canvas canvasTemp;
    /**
     * Bound to the bitmap created in initBitmaps; onDraw draws the sticker and the dashed outline
     * into it.
     */
    public Canvas canvas;

    public StrokeCallback setCallBackListener;
    public float[] matrixValues = new float[9];

    // single-tap vs drag detection for committing strokes
    public float downX = 0f;
    public float downY = 0f;
    /**
     * Set once the finger has moved more than 20 view pixels from ACTION_DOWN; only then does
     * ACTION_UP commit the stroke, so a tap commits nothing.
     */
    public boolean moved = false;

    /**
     * Touch input is ignored while the blur state is set. In translate mode the image is
     * dragged and pinched; otherwise a stroke is drawn in bitmap coordinates.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the blur state is set the event is still consumed by returning true, so no other
        // handler sees it.
        if (!checkStateBlur) {
            float nowX = event.getX();
            float nowY = event.getY();

            if (translateMode) {
                // Every event goes to the pinch detector first, so it can set scaling before the
                // move is handled.
                scaleGestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        last.set(nowX, nowY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!scaling) {
                            // Translation uses view-pixel deltas and is applied after the existing
                            // transform; inverseMatrix catches up in the next onDraw.
                            matrix.postTranslate(nowX - last.x, nowY - last.y);
                            last.set(nowX, nowY);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        scaling = false;
                        break;
                }
            } else {
                // Map the touch coordinates from screen space back to bitmap space
                float[] pts = new float[2];

                pts[0] = event.getX();
                pts[1] = event.getY();

                // Stroke points are kept in bitmap coordinates, so the path can be drawn straight
                // onto bitmaps of the sticker's size.
                inverseMatrix.mapPoints(pts);

                float mainPointX = pts[0];
                float mainPointY = pts[1];

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The down point stays in view coordinates, so the 20 pixel threshold is
                        // measured on screen at any zoom.
                        downX = event.getX();
                        downY = event.getY();
                        path = new Path();
                        moved = false;
                        // startDraw is true here unless a down arrived without an up after the
                        // previous one.
                        if (startDraw) {
                            path.moveTo(mainPointX, mainPointY);
                            startDraw = false;
                        } else {
                            path.lineTo(mainPointX, mainPointY);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        path.lineTo(mainPointX, mainPointY);
                        float dx = event.getX() - downX;
                        // Distance from the down point, taken from SquaredOffset's result for the
                        // y offset and dx squared.
                        double distance = Math.sqrt(SquaredOffset.squaredDeltaPlus(event.getY(), downY, dx * dx));

                        if (distance == 0) {
                            distance = 0.1;
                        }

                        // More than 20 pixels marks the gesture as a drag.
                        if (distance > 20.0) {
                            moved = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        path.lineTo(mainPointX, mainPointY);
                        startDraw = true;
                        // setStroke reads path, so it has to run before path is set to null below.
                        if (moved) {
                            setStroke();
                        }
                        // With path null, onDraw stops showing the outline, and getCenterX and
                        // getCenterY fall back to the bitmap centre.
                        path = null;
                        break;
                    default:
                        return false;
                }
            }
            invalidate();
        }
        return true;
    }

    /**
     * Commits the current stroke path: the source bitmap is cut to the path, the result
     * becomes the displayed bitmap and is passed to the callback.
     */
    public final void setStroke() {
        // Both branches build the same result; the blur branch does not redraw, and the other
        // calls back before assigning customBitmap.
        if (checkStateBlur) {
            bitmapResult = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(),
                    stickerBitmap.getConfig());
            canvasTemp = new Canvas(bitmapResult);

            Paint paintTemp = new Paint();
            paintTemp.setDither(true);
            paintTemp.setStrokeJoin(Paint.Join.ROUND);
            paintTemp.setStrokeCap(Paint.Cap.ROUND);
            PathEffect pathEffect = new CornerPathEffect(10f);
            paintTemp.setPathEffect(pathEffect);
            paintTemp.setAntiAlias(true);

            // The paint has the default fill style, so the open stroke is closed and its interior,
            // with corners rounded at radius 10, becomes the mask.
            canvasTemp.drawPath(path, paintTemp);
            paintTemp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // SRC_IN keeps sticker pixels only where the filled path left alpha.
            canvasTemp.drawBitmap(stickerBitmap, 0.0f, 0.0f, paintTemp);

            customBitmap = bitmapResult;

            if (setCallBackListener != null) {
                setCallBackListener.onCommit(customBitmap, path);
            }
        } else {
            bitmapResult = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(),
                    stickerBitmap.getConfig());
            canvasTemp = new Canvas(bitmapResult);
            Paint paintTemp = new Paint();
            paintTemp.setDither(true);
            paintTemp.setStrokeJoin(Paint.Join.ROUND);
            paintTemp.setStrokeCap(Paint.Cap.ROUND);
            PathEffect pathEffect = new CornerPathEffect(10f);
            paintTemp.setPathEffect(pathEffect);
            paintTemp.setAntiAlias(true);

            canvasTemp.drawPath(path, paintTemp);
            paintTemp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvasTemp.drawBitmap(stickerBitmap, 0.0f, 0.0f, paintTemp);

            // The callback gets the path object itself; onTouch sets the field to null after this
            // returns, but the object is not reset.
            if (setCallBackListener != null) {
                setCallBackListener.onCommit(bitmapResult, path);
            }

            customBitmap = bitmapResult;
            invalidate();
        }
    }

    /** Recycles the result bitmaps. */
    public void release() {
        BitmapUtils.recycleBitmap(bitmapResult);
        BitmapUtils.recycleBitmap(customBitmap);
    }

    /**
     * Commits the current stroke, then draws the path again with a soft-edged
     * destination-in brush; widths below 20 use a fixed width and blur.
     */
    public void applyBlurStroke(int size) {
        // setStroke reads path, which ACTION_UP sets to null, so a path must be supplied through
        // setPath before calling this.
        setStroke();
        paint = new Paint();
        paint.setAlpha(0);
        paint.setStyle(Paint.Style.STROKE);
        // Widths below 20 become 22 with a blur radius of 10; otherwise the width is size and the
        // blur radius is size / 2 in integer division, so 31 gives width 31 and radius 15.
        float width = size < 20 ? 22.0f : size;
        paint.setStrokeWidth(width);
        // With alpha 0 and DST_IN, pixels the stroke covers lose their alpha, and the blur makes
        // that loss fade out toward each side, softening the cut edge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (size < 20) {
            paint.setMaskFilter(new BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            paint.setMaskFilter(new BlurMaskFilter(size / 2, BlurMaskFilter.Blur.NORMAL));
        }
        // Draws into the bitmap just made by setStroke, which customBitmap now also refers to.
        canvasTemp.drawPath(path, paint);
        invalidate();
    }

    /** Redraw. */
    @Override
    public void onDraw(Canvas canvas) {
        // this.canvas is rebuilt from stickerBitmap each frame, so outlines from earlier frames do
        // not build up; it stays bound to the bitmap from initBitmaps, which is the one shown only
        // until customBitmap is replaced.
        super.onDraw(canvas);

        // clear the offscreen canvas
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // draw the original on the offscreen canvas
        this.canvas.drawBitmap(stickerBitmap, 0.0f, 0.0f, null);

        // Screen drawing goes through matrix, so bitmap-space paths line up with touches mapped
        // through its inverse.
        canvas.setMatrix(matrix);

        // Inverse matrix, used to map screen coordinates onto bitmap coords
        matrix.invert(inverseMatrix);

        // Outline of the stroke in progress, drawn 5 pixels wide with BrushStyle's dash effect and
        // colour.
        if (path != null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            PathEffect effect = BrushStyle.createDashEffect();
            paint.setPathEffect(effect);
            paint.setStrokeWidth(5.0f);
            paint.setColor(BrushStyle.defaultColor);

            this.canvas.drawPath(path, paint);
        }

        // Copy the result bitmap onto the canvas
        canvas.drawBitmap(customBitmap, 0.0f, 0.0f, null);
    }

    /**
     * noFillBitmap becomes stickerBitmap before initBitmaps, which needs it; the view registers
     * itself as its own touch listener.
     */
    public PaintView(Context context, Bitmap noFillBitmap, Matrix matrix) {
        super(context);
        this.stickerBitmap = noFillBitmap;
        this.scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.last = new PointF();
        this.region = new Region();
        this.setOnTouchListener(this);
        // offscreen bitmap for drawing the brush selection area
        initBitmaps();
        this.path = new Path();
        this.matrix = matrix;
        // inverseMatrix must be ready before the first touch, which can come before the first
        // draw.
        matrix.invert(inverseMatrix);
    }

    public final void initBitmaps() {
        this.customBitmap =
                Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
        this.canvas = new Canvas(customBitmap);
        this.canvas.drawBitmap(stickerBitmap, 0.0f, 0.0f, null);
    }

    public Path getPath() {
        return path;
    }

    /**
     * Centre of the path's bounds clipped to the bitmap, or of the bitmap when there is no path;
     * both use integer division, so bounds from 10 to 25 give 17. region is reused as scratch.
     */
    public float getCenterX() {
        if (path == null) {
            return customBitmap.getWidth() / 2;
        }
        Region clip =
                new Region(0, 0, customBitmap.getWidth(), customBitmap.getHeight());
        region.setPath(path, clip);
        Rect bounds = region.getBounds();
        return (bounds.right + bounds.left) / 2;
    }

    /**
     * Same as getCenterX for the vertical axis.
     */
    public float getCenterY() {
        if (path == null) {
            return customBitmap.getHeight() / 2;
        }
        Region clip =
                new Region(0, 0, customBitmap.getWidth(), customBitmap.getHeight());
        region.setPath(path, clip);
        Rect bounds = region.getBounds();
        return (bounds.bottom + bounds.top) / 2;
    }

    /**
     * Current display scale. Reads the scale X and skew Y
     * values as a magnitude.
     */
    public float getScale() {
        matrix.getValues(matrixValues);
        float sx = matrixValues[Matrix.MSCALE_X];
        float ky = matrixValues[Matrix.MSKEW_Y];
        // Gives the x-axis scale even when the matrix is rotated: scale 2 rotated by 90 degrees
        // has sx 0 and ky 2, which gives 2.
        return (float) Math.sqrt(sx * sx + ky * ky);
    }

    /** Replace the current bitmap. */
    public void setBitmap(Bitmap bitmap) {
        customBitmap = bitmap;
        invalidate();
    }

    public void setCallbackListener(StrokeCallback callbackListener) {
        this.setCallBackListener = callbackListener;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    /**
     * Applies a scale transform pivoted at the centre of the drawn path.
     */
    public void setScaleFit(float scale) {
        // The pivot is found in bitmap coordinates and mapped into view coordinates, because
        // postScale takes its pivot in the space matrix maps into.
        this.center[0] = this.getCenterX();
        this.center[1] = this.getCenterY();
        matrix.mapPoints(this.center, this.center);
        // inverseMatrix is not updated here; the invalidate below lets onDraw refresh it.
        matrix.postScale(scale, scale, this.center[0], this.center[1]);
        invalidate();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        // customBitmap, the bitmap shown on screen, keeps its contents until the next commit or
        // setBitmap.
        this.stickerBitmap = bitmap;
        invalidate();
    }

    /** While set, touch input is ignored. */
    public void setStateBlur(boolean state) {
        // Also selects the setStroke branch that does not redraw.
        this.checkStateBlur = state;
    }

    /** Switches between draw-stroke and pinch/drag modes. */
    public void setTranslate(boolean translateMode) {
        this.translateMode = translateMode;
        invalidate();
    }

    // Internal: pinch scaling listener
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        public ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Marks a pinch, so the drag branch in onTouch stops translating until the finger
            // lifts.
            scaling = true;
            scale = detector.getScaleFactor();

            center[0] = getCenterX();
            center[1] = getCenterY();

            // Pivot goes from bitmap to view coordinates, as in setScaleFit.
            matrix.mapPoints(center, center);

            scale = detector.getScaleFactor();

            // Below a scale of 0.2, further shrinking is blocked but enlarging is allowed; the
            // check runs before this step, so one step can land slightly under 0.2, for example
            // 0.21 times 0.9 gives 0.189.
            if (getScale() < 0.2f) {
                if (scale < 1f) {
                    scale = 1f;
                }
            }

            matrix.postScale(scale, scale, center[0], center[1]);

            // Inverting here keeps touch mapping correct even before the next draw.
            matrix.invert(inverseMatrix);
            invalidate();
            return true;
        }
    }

    /** Called when a stroke is committed. */
    public interface StrokeCallback {
        /**
         * Receives the cut bitmap and the outline path in bitmap coordinates.
         */
        void onCommit(Bitmap bitmap, Path path);
    }
}
