/*
 * Shows one image sticker on the editor canvas and lets the user change it through its corner
 * handles. The data's canvasMatrix places the content, whose box is (xPos, yPos) plus the saved
 * bitmap's size. Drawing, corner mapping, hit tests and the zoom drag all go through that one
 * matrix. Each effect setter stores its value and calls refresh, which rebuilds savedStickerBitmap
 * from stickerBitmap in a fixed order: colour, blur, motion blur, focal zoom. A sticker built
 * without data is centred on its first non-empty size; one given data, or given a matrix by
 * setMatrix, keeps its matrix.
 */
package com.bramerel.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bramerel.frame.collageFunction.textsticker.BaseData;

/**
 * An image sticker. stickerBitmap is the source; getSavedStickerBitmap() is the source with the
 * colour, blur, motion blur and focal zoom applied, drawn with stickerPaint (its alpha) at
 * (xPos, yPos) under the data's canvasMatrix. While selected it shows four handles at the
 * corners: delete (top left), flip (top right), zoom (bottom right: drag to scale and rotate)
 * and add (bottom left: copy).
 */
public class StickerView extends DecorateView {

    public interface OnStickerActionListener {
        void onStickerDeleted(StickerView sticker);

        /**
         * Receives a new mutable copy of the saved bitmap and a copy of the matrix, so the new
         * sticker shares neither with this one.
         */
        void onStickerCopied(Bitmap bitmap, Matrix matrix);

        void onStickerSelected(StickerView sticker);
    }

    /**
     * When passed to the constructor, the caller's object is kept, not copied, so matrix changes
     * made here show in the caller's data.
     */
    public StickerData stickerData;
    /** The same object as stickerData, under the name the eraser and skew editors read. */
    public StickerData canvasState;
    /**
     * The unprocessed image that refresh starts from; the eraser and warp paths replace it.
     */
    public Bitmap stickerBitmap;
    /**
     * What is drawn and measured; it is the same object as stickerBitmap whenever refresh applies
     * no effect.
     */
    public Bitmap savedStickerBitmap;
    /** The colour bitmap that means "no colour": transparent, so it tints nothing. */
    public Bitmap noneBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    public Bitmap colorBitmap;
    /**
     * Only ever cleared to 0 here, when the none bitmap is chosen.
     */
    public int colorStickerIndex;
    /**
     * Its alpha is the sticker's opacity; it paints the content only, not the handles.
     */
    public Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Bitmap deleteIcon, zoomIcon, flipIcon, addIcon;
    public OnStickerActionListener actionListener;
    public int blurSticker;
    /**
     * The distance is a percentage of a fifth of the bitmap's width and the angle is in degrees; a
     * distance of 0 skips the step.
     */
    public float motionBlurDistance, motionBlurAngle;
    public int focalZoomVertical, focalZoomHorizontal;
    /**
     * Perspective corner arrays kept for the warp editor; setStickerSource clears both.
     */
    public float[] src2, dst2;
    /**
     * False only for a sticker built without data that has not yet had a size or a matrix;
     * onSizeChanged then centres it once.
     */
    public boolean placed;
    /** The corner opposite the zoom handle stays put while that handle is dragged. */
    public boolean zooming;
    /**
     * Finger distance and angle from the top-left corner at the touch down on the zoom handle;
     * each move is measured against them.
     */
    public float zoomStartDistance, zoomStartAngle;

    public StickerView(Context context, Bitmap source, StickerData data, Bitmap deleteIcon, Bitmap zoomIcon,
                       String packageName, String stickerName, int flipRes, int addRes) {
        super(context);
        // Both names point to one object, so an editor writing canvasState changes what this view
        // draws.
        stickerData = canvasState = data != null ? data : new StickerData();
        placed = data != null;
        stickerBitmap = savedStickerBitmap = source;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        // The flip and add icons are decoded here from resource ids, while the delete and zoom
        // icons come in ready made.
        flipIcon = BitmapFactory.decodeResource(getResources(), flipRes);
        addIcon = BitmapFactory.decodeResource(getResources(), addRes);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    @Override
    public BaseData getData() {
        return stickerData;
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    public Bitmap getSavedStickerBitmap() {
        return savedStickerBitmap;
    }

    @Override
    public RectF getContentBounds() {
        // In content coordinates, before canvasMatrix: the saved bitmap's size placed at (xPos,
        // yPos).
        return new RectF(stickerData.xPos, stickerData.yPos,
                stickerData.xPos + savedStickerBitmap.getWidth(), stickerData.yPos + savedStickerBitmap.getHeight());
    }

    @Override
    public void setMatrix(Matrix matrix) {
        // Marks the sticker placed, so a later onSizeChanged does not replace this matrix with the
        // centred one.
        placed = true;
        super.setMatrix(matrix);
    }

    /** Same as setMatrix. */
    public void setMatix(Matrix matrix) {
        setMatrix(matrix);
    }

    public float getScale() {
        // mapRadius(1) gives the matrix's mean scale; for a uniform scale s under any rotation it
        // returns s, e.g. 0.5 after a half-size placement.
        return stickerData.getCanvasMatrix().mapRadius(1f);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && w > 0 && h > 0) {
            // A new sticker starts centred, at most half the view's size.
            placed = true;
            // Example: a 1000 by 800 view and a 400 by 600 bitmap give min(1.25, 0.667) = 0.667,
            // so the bitmap shows at 267 by 400; the outer min with 1 keeps small bitmaps at their
            // own size.
            float scale = Math.min(1f, Math.min(w / 2f / stickerBitmap.getWidth(), h / 2f / stickerBitmap.getHeight()));
            Matrix matrix = stickerData.getCanvasMatrix();
            matrix.setScale(scale, scale);
            // Centres the scaled bitmap from the content origin: here ((1000 - 267) / 2, (800 -
            // 400) / 2) = (367, 200).
            matrix.postTranslate((w - stickerBitmap.getWidth() * scale) / 2f, (h - stickerBitmap.getHeight() * scale) / 2f);
        }
    }

    public void setStickerViewEditModeListener(OnStickerActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onSelected() {
        super.onSelected();
        if (actionListener != null) {
            actionListener.onStickerSelected(this);
        }
    }

    public void setBitmapAlpha(int alpha) {
        // Only the paint changes, so opacity needs no rebuild of the saved bitmap.
        stickerPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return stickerPaint.getAlpha();
    }

    public void setBlurSticker(int radius) {
        blurSticker = radius;
        refresh();
    }

    public int getBlurSticker() {
        return blurSticker;
    }

    public void setMotionBlur(float distance, float angle) {
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        refresh();
    }

    public float getMotionBlurDistance() {
        return motionBlurDistance;
    }

    public float getMotionBlurAngle() {
        return motionBlurAngle;
    }

    public void setFocalZoom(int vertical, int horizontal) {
        focalZoomVertical = vertical;
        focalZoomHorizontal = horizontal;
        refresh();
    }

    public int getFocalZoomVertical() {
        return focalZoomVertical;
    }

    public int getFocalZoomHorizontal() {
        return focalZoomHorizontal;
    }

    public void setColorBitmap(Bitmap bitmap) {
        colorBitmap = bitmap;
        // Picking the none bitmap also resets the colour index to 0; any other bitmap leaves the
        // index as it was.
        if (bitmap == noneBitmap) {
            colorStickerIndex = 0;
        }
        refresh();
    }

    public int getColorStickerIndex() {
        return colorStickerIndex;
    }

    /** Replaces the source (an erased copy of the saved bitmap). */
    public void setBitmapSticker(Bitmap bitmap) {
        stickerBitmap = bitmap;
        refresh();
    }

    /** Replaces the source (a warped copy of the saved bitmap); the perspective corners are spent. */
    public void setStickerSource(Bitmap bitmap) {
        // Clears the corners first, so they are not applied again to a source that is already
        // warped.
        src2 = dst2 = null;
        setBitmapSticker(bitmap);
    }

    /** Sets every effect at once; (0, 0, 0, 0, 0) clears them after a bitmap that has them baked in. */
    public void resetTransform(float distance, float angle, int blur, int vertical, int horizontal) {
        // Setting every field before one refresh costs one rebuild, where the single setters would
        // cost one each.
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        blurSticker = blur;
        focalZoomVertical = vertical;
        focalZoomHorizontal = horizontal;
        refresh();
    }

    public float[] getSrc2() {
        return src2;
    }

    public void setSrc2(float[] points) {
        src2 = points;
    }

    public void setDst2(float[] points) {
        dst2 = points;
    }

    public void rotate(int degrees) {
        RectF bounds = getContentBounds();
        // preRotate about the content centre turns the sticker about its own middle, whatever the
        // matrix already holds.
        stickerData.getCanvasMatrix().preRotate(degrees, bounds.centerX(), bounds.centerY());
        invalidate();
    }

    public void flip() {
        RectF bounds = getContentBounds();
        // Mirrors left to right about the content centre; a second flip undoes it.
        stickerData.getCanvasMatrix().preScale(-1, 1, bounds.centerX(), bounds.centerY());
        invalidate();
    }

    /** Rebuilds the saved bitmap from the source and the effect settings. */
    public void refresh() {
        // The source is never drawn on: each step that changes pixels makes a new bitmap, so
        // stickerBitmap keeps the unprocessed image.
        Bitmap result = stickerBitmap;
        if (colorBitmap != null) {
            result = result.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(160);
            // SRC_ATOP at alpha 160 paints the colour only where the sticker already has pixels,
            // so transparent areas stay clear and some of the image shows through.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            new Canvas(result).drawBitmap(colorBitmap, null, new RectF(0, 0, result.getWidth(), result.getHeight()), paint);
        }
        if (blurSticker > 0) {
            // Blurs by shrinking and growing back: blur 6 gives factor 4, so a 400 by 300 bitmap
            // goes to 100 by 75 and back, losing detail; max(1, ...) keeps each side at least one
            // pixel.
            int factor = 1 + blurSticker / 2;
            Bitmap small = Bitmap.createScaledBitmap(result, Math.max(1, result.getWidth() / factor),
                    Math.max(1, result.getHeight() / factor), true);
            result = Bitmap.createScaledBitmap(small, result.getWidth(), result.getHeight(), true);
        }
        if (motionBlurDistance > 0) {
            double radians = Math.toRadians(motionBlurAngle);
            // Example: distance 50 on a 400 pixel wide bitmap gives 50 / 100 * 400 / 5 = 40
            // pixels.
            float length = motionBlurDistance / 100f * result.getWidth() / 5f;
            Matrix[] steps = new Matrix[10];
            for (int i = 0; i < steps.length; i++) {
                steps[i] = new Matrix();
                // Copy i moves i tenths of that length along the angle, so with 40 pixels the
                // copies sit 0, 4, up to 36 pixels away.
                steps[i].setTranslate((float) (Math.cos(radians) * length * i / steps.length),
                        (float) (Math.sin(radians) * length * i / steps.length));
            }
            result = average(result, steps);
        }
        if (focalZoomVertical > 0 || focalZoomHorizontal > 0) {
            Matrix[] steps = new Matrix[10];
            for (int i = 0; i < steps.length; i++) {
                steps[i] = new Matrix();
                // Copy i is scaled about the centre by 1 + strength / 500 * i / 10: a horizontal
                // strength of 100 runs from 1.0 to 1.18 on the last copy.
                steps[i].setScale(1 + focalZoomHorizontal / 500f * i / steps.length,
                        1 + focalZoomVertical / 500f * i / steps.length,
                        result.getWidth() / 2f, result.getHeight() / 2f);
            }
            result = average(result, steps);
        }
        // Each step keeps the source's size, so getContentBounds stays the same across effects.
        savedStickerBitmap = result;
        invalidate();
    }

    /** The mean of the bitmap drawn under each matrix (copy k is drawn at alpha 255 / (k + 1)). */
    public static Bitmap average(Bitmap bitmap, Matrix[] steps) {
        // The output matches the input size; parts moved or scaled beyond it are cut off.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < steps.length; i++) {
            // Copy 0 is opaque and later copies fainter (127, 85, 63, ...), so the untransformed
            // copy weighs most.
            paint.setAlpha(255 / (i + 1));
            canvas.drawBitmap(bitmap, steps[i], paint);
        }
        return out;
    }

    /** The content's corners on the view: top left, top right, bottom right, bottom left. */
    public float[] getCorners() {
        RectF bounds = getContentBounds();
        float[] corners = {bounds.left, bounds.top, bounds.right, bounds.top,
                bounds.right, bounds.bottom, bounds.left, bounds.bottom};
        // Mapping through canvasMatrix gives view coordinates, so after a turn or flip the points
        // follow the drawn sticker and need not be axis aligned.
        stickerData.getCanvasMatrix().mapPoints(corners);
        return corners;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A missing or recycled bitmap draws nothing, since Canvas refuses a recycled bitmap.
        if (savedStickerBitmap == null || savedStickerBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        // The matrix applies only between save and restore, so the border and handles below use
        // plain view coordinates and the icons keep their size and stay upright.
        canvas.concat(stickerData.getCanvasMatrix());
        canvas.drawBitmap(savedStickerBitmap, stickerData.xPos, stickerData.yPos, stickerPaint);
        canvas.restore();
        if (viewSelected) {
            float[] c = getCorners();
            for (int i = 0; i < 8; i += 2) {
                // Joins corner k to corner k + 1; the % 8 wraps the last corner back to the first
                // to close the outline.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            // Icon i is centred on corner i, matching the handle numbers that findHandle returns.
            Bitmap[] icons = {deleteIcon, flipIcon, zoomIcon, addIcon};
            for (int i = 0; i < 4; i++) {
                if (icons[i] != null) {
                    canvas.drawBitmap(icons[i], c[2 * i] - icons[i].getWidth() / 2f, c[2 * i + 1] - icons[i].getHeight() / 2f, null);
                }
            }
        }
    }

    /** The handle under (x, y): 0 delete, 1 flip, 2 zoom, 3 add, or -1. */
    public int findHandle(float x, float y) {
        float[] c = getCorners();
        // A touch radius of 24 density-independent pixels around each corner, whatever the
        // sticker's scale.
        float radius = 24 * getResources().getDisplayMetrics().density;
        // Corners are checked in order, so where handles overlap on a small sticker the lower
        // number wins.
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(x - c[2 * i], y - c[2 * i + 1]) <= radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Handles answer only the touch down of a selected sticker; other events fall through
        // below.
        if (action == MotionEvent.ACTION_DOWN && viewSelected) {
            int handle = findHandle(event.getX(), event.getY());
            if (handle == 0) {
                // The view leaves its parent before the listener is told, so the listener gets a
                // sticker that is already detached.
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                if (actionListener != null) {
                    actionListener.onStickerDeleted(this);
                }
                return true;
            } else if (handle == 1) {
                flip();
                return true;
            } else if (handle == 3) {
                if (actionListener != null) {
                    actionListener.onStickerCopied(savedStickerBitmap.copy(Bitmap.Config.ARGB_8888, true),
                            new Matrix(stickerData.getCanvasMatrix()));
                }
                return true;
            } else if (handle == 2) {
                zooming = true;
                // Each move rebuilds from the matrix saved at touch down, so changes from earlier
                // moves do not add up.
                startMatrix.set(stickerData.getCanvasMatrix());
                float[] c = getCorners();
                // Measured from corner 0, the top left as drawn, which is the anchor that each
                // move scales and turns about.
                zoomStartDistance = (float) Math.hypot(event.getX() - c[0], event.getY() - c[1]);
                zoomStartAngle = (float) Math.toDegrees(Math.atan2(event.getY() - c[1], event.getX() - c[0]));
                return true;
            }
        }
        if (zooming) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Scales and turns about the top-left corner, which stays where it was.
                float[] anchor = {stickerData.xPos, stickerData.yPos};
                startMatrix.mapPoints(anchor);
                // Example: a start distance of 200 that is now 300 scales by 1.5; a start angle of
                // 45 that is now 60 turns by 15 degrees, both about the anchor.
                float distance = (float) Math.hypot(event.getX() - anchor[0], event.getY() - anchor[1]);
                float angle = (float) Math.toDegrees(Math.atan2(event.getY() - anchor[1], event.getX() - anchor[0]));
                Matrix matrix = stickerData.getCanvasMatrix();
                matrix.set(startMatrix);
                // A zero start distance would divide by zero, so then only the turn applies.
                if (zoomStartDistance > 0) {
                    matrix.postScale(distance / zoomStartDistance, distance / zoomStartDistance, anchor[0], anchor[1]);
                }
                matrix.postRotate(angle - zoomStartAngle, anchor[0], anchor[1]);
                invalidate();
                return true;
            }
            // Up or cancel ends the drag and still reaches the base class; any other action during
            // the drag is consumed here.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                zooming = false;
            } else {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
