/*
 * Lets the user erase pixels from a sticker bitmap, or paint pixels of a second overlay bitmap
 * back in, with soft blurred strokes, and keeps undo and redo history for both. Touch points are
 * mapped into bitmap coordinates and build a path. On release, the path and its paint join the
 * active mode's history. Each onDraw rebuilds cropBitmap from sourceBitmap, replays the applied
 * erase strokes onto it, and composites the overlay clipped to the applied restore strokes from
 * maskBitmap. It then shows the result, reports it to the CropListener and refreshes the
 * UndoStateListener. Switching modes bakes the current result into sourceBitmap and drops the
 * history of the mode being left.
 */
package app.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.blur.UndoListener;
import app.blur.UndoStateListener;
import matrixutil.BitmapUtils;
import app.mathutil.ScaledProduct;
import com.bramerel.editor.sticker.StickerView;

/**
 * Sticker eraser view.
 *
 * <p>In erase mode, strokes clear pixels from the sticker bitmap; in restore mode, strokes
 * paint the overlay bitmap back in. Stroke width and blur give the strokes a soft edge, and
 * undo/redo history is kept for both modes.
 */
public class EraserView extends View {

    /**
     * Draws into maskBitmap, the layer on which restore strokes shape the overlay before it is
     * composited onto cropBitmap; it is cleared at the start of every draw.
     */
    public final Canvas maskCanvas;
    public Canvas cropCanvas;
    public Matrix matrix;
    public Region region;
    public Region clipRegion;
    /**
     * Erase strokes currently applied; always a prefix of erasePaths, shortened by undo and grown
     * back by redo.
     */
    public List<Path> eraseStrokes = new ArrayList<>();
    /**
     * Full history of restore strokes, including undone ones that redo can bring back;
     * restoreStrokePaths holds the applied prefix of it.
     */
    public List<Path> restoreStrokes = new ArrayList<>();
    /**
     * Restore strokes currently applied and drawn into the mask in onDraw; undo removes from the
     * end and redo copies the next entry back from restoreStrokes.
     */
    public List<Path> restoreStrokePaths = new ArrayList<>();
    /**
     * Full history of erase strokes; entries past eraseStrokes.size() are the undone ones, and
     * they are dropped as soon as a new touch event arrives.
     */
    public List<Path> erasePaths = new ArrayList<>();
    /**
     * Same size and config as sourceBitmap, so it can be drawn onto cropBitmap at the origin
     * without scaling.
     */
    public Bitmap maskBitmap;
    /**
     * Paint for each erase history entry, at the same index as its path in erasePaths; onDraw
     * looks them up by index, so the two lists must grow and shrink together.
     */
    public List<Paint> erasePaints = new ArrayList<>();
    /**
     * Paint for each restore history entry, indexed like restoreStrokes and restoreStrokePaths.
     */
    public List<Paint> restorePaints = new ArrayList<>();
    /**
     * Blur setting for new strokes: at 100 or above there is no blur, at 0 or below the blur
     * radius is 0.9 times the stroke width, and values in between go through ScaledProduct.
     */
    public float blurRadius = 50.0f;
    public boolean restoreMode = false;
    /**
     * Width of new strokes in bitmap pixels, also the diameter of the red cursor circle.
     */
    public float strokeSize = 50.0f;
    public Paint strokePaint;
    /**
     * Erase stroke being drawn, from ACTION_DOWN until ACTION_UP moves it into the history and
     * sets this to null.
     */
    public Path currentPath = new Path();
    /**
     * Restore stroke being drawn; null when no finger is down in restore mode.
     */
    public Path restorePath;
    public Paint eraserPaint;
    /**
     * Inverse of matrix, recomputed in each onDraw, that onTouchEvent uses to turn view
     * coordinates into bitmap coordinates.
     */
    public Matrix inverseMatrix = new Matrix();
    public CropListener eraserListener;
    public UndoListener undoClickListener;
    public UndoStateListener undoStateListener;

    /**
     * Read from the sticker; it supplies the size of clipRegion and the fallback centre.
     */
    public Bitmap stickerBitmap;
    /**
     * The composite that is shown and reported: sourceBitmap with erase strokes cleared and the
     * restored overlay drawn on top.
     */
    public Bitmap cropBitmap;
    /**
     * Base image each draw starts from; setRestore replaces it with a snapshot of cropBitmap.
     */
    public Bitmap sourceBitmap;
    /**
     * Image that restore strokes reveal; it is drawn at the origin of maskBitmap, clipped to the
     * restore strokes.
     */
    public Bitmap overlayBitmap;
    public Paint srcInPaint;

    /**
     * Last touch point in bitmap coordinates, where the cursor circle is drawn; both are reset to
     * 0 on ACTION_UP, which hides the cursor.
     */
    public float touchX;
    public float touchY;
    public Path clipPath;
    public Paint cropPaint = new Paint();

    // ----- drawing -----

    @Override
    public void onDraw(Canvas canvas) {
        // Paints are rebuilt on every draw, so changes to strokeSize or blurRadius reach the
        // stroke in progress and later strokes; paints already stored with finished strokes are
        // separate objects and keep their settings.
        configureEraserPaint();
        configureStrokePaint();

        // The view canvas uses matrix while the offscreen canvases below draw in plain bitmap
        // coordinates, so the composite is transformed once, when it is shown.
        canvas.setMatrix(matrix);

        // Inverse matrix, used to map screen coordinates onto bitmap coords
        matrix.invert(inverseMatrix);

        // clear the offscreen canvas
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.setMatrix(null);

        // refresh the cropped bitmap.
        redrawCropBitmap();

        // For each applied restore stroke, the stroke is drawn into the mask and then the overlay
        // is drawn with SRC_IN, which keeps overlay pixels only where the mask has alpha, so the
        // overlay shows through the union of the strokes so far.
        for (int i = 0; i < this.restoreStrokePaths.size(); i++) {
            maskCanvas.setMatrix(null);
            maskCanvas.drawPath(this.restoreStrokePaths.get(i), this.restorePaints.get(i));
            maskCanvas.drawBitmap(overlayBitmap, 0.0f, 0.0f, srcInPaint);
        }
        // The restore stroke still being drawn is shown live with the current strokePaint.
        if (restorePath != null) {
            maskCanvas.setMatrix(null);
            maskCanvas.drawPath(restorePath, strokePaint);
            maskCanvas.drawBitmap(overlayBitmap, 0.0f, 0.0f, srcInPaint);
        }

        // The loop runs to eraseStrokes.size() but reads erasePaths, which holds the same paths in
        // the same order with undone ones after them; with history A, B, C and one undo, only A
        // and B are replayed.
        for (int i = 0; i < eraseStrokes.size(); i++) {
            cropCanvas.setMatrix(null);
            cropCanvas.drawPath(erasePaths.get(i), erasePaints.get(i));
        }
        // The erase stroke in progress; it is null between ACTION_UP and the next ACTION_DOWN.
        if (currentPath != null) {
            cropCanvas.setMatrix(null);
            cropCanvas.drawPath(currentPath, eraserPaint);
        }

        // Picks the full history and the applied list of the active mode, so the undo and redo
        // buttons reflect only that mode.
        List<Path> paths;
        List<Path> edits;
        if (restoreMode) {
            edits = this.restoreStrokes;
            paths = this.restoreStrokePaths;
        } else {
            edits = this.erasePaths;
            paths = this.eraseStrokes;
        }

        updateUndoState(edits, paths);

        // The mask layer goes over the erased result, so restored overlay pixels always end up on
        // top of erased areas.
        cropCanvas.drawBitmap(maskBitmap, 0.0f, 0.0f, null);

        canvas.drawBitmap(cropBitmap, 0.0f, 0.0f, cropPaint);

        // Called on every draw, so eraserListener must be set before the view is first drawn.
        eraserListener.onCropped(cropBitmap);

        // The cursor is drawn in bitmap coordinates through the view matrix, so its radius of
        // strokeSize / 2 matches the stroke width on screen; a touch that maps exactly onto x 0 or
        // y 0 shows no circle.
        if (touchX != 0 && touchY != 0) {
            Paint cursorPaint = new Paint();
            cursorPaint.setStyle(Paint.Style.STROKE);
            cursorPaint.setColor(Color.RED);
            cursorPaint.setStrokeWidth(5.0f);

            canvas.drawCircle(touchX, touchY, strokeSize / 2, cursorPaint);
        }
    }

    /**
     * Sets the button states from one mode's history (first argument) and applied list (second):
     * redo is enabled while fewer strokes are applied than recorded, and undo only while at least
     * one is applied. With 3 recorded and 1 applied, both are enabled; with 2 recorded and 0
     * applied, only redo is. With an empty history the redo state is left as it was.
     * undoStateListener must be set before the first draw.
     */
    public final void updateUndoState(List<Path> restoreStrokes, List<Path> restoreStrokePaths) {
        if (restoreStrokes.size() > 0) {
            if (restoreStrokePaths.size() < restoreStrokes.size()) {
                undoStateListener.setRedoEnabled(true);
            } else {
                undoStateListener.setRedoEnabled(false);
            }
            undoStateListener.setUndoEnabled(true);
        } else {
            undoStateListener.setUndoEnabled(false);
        }
        if (restoreStrokePaths.size() == 0) {
            undoStateListener.setUndoEnabled(false);
        }
    }

    /**
     * Creates cropBitmap at the size of sourceBitmap, binds cropCanvas to it and fills it with the
     * source; it must run before the first onDraw, which writes through cropCanvas.
     */
    public final void initCropBitmap() {
        if (sourceBitmap != null) {
            cropBitmap =
                    Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        cropCanvas = new Canvas();
        cropCanvas.setBitmap(cropBitmap);
        cropCanvas.setMatrix(null);
        cropCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
    }

    /**
     * Builds the paint for restore strokes, opaque black so the mask gets full alpha under it, and
     * the SRC_IN paint that clips the overlay to that mask.
     */
    public final void configureStrokePaint() {
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(Color.BLACK);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(strokeSize);

        // With strokeSize 50 and blurRadius 0 the radius is 50 * 1.8 / 2 = 45; a blurRadius of 100
        // or more, or a non-positive width, turns blur off.
        if (blurRadius >= 100 || strokeSize <= 0) {
            this.strokePaint.setMaskFilter(null);
        } else if (blurRadius <= 0) {
            strokePaint.setMaskFilter(new BlurMaskFilter((strokeSize * 1.8f) / 2, BlurMaskFilter.Blur.NORMAL));
        } else {
            strokePaint.setMaskFilter(new BlurMaskFilter(
                    ScaledProduct.scaledProductDivided(100.0f, blurRadius, strokeSize, 1.8f, 200.0f), BlurMaskFilter.Blur.NORMAL));
        }

        srcInPaint = new Paint();
        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Builds the UndoListener returned by getOnUndoClickListener; each action touches only the
     * lists of the mode active when it runs.
     */
    public final void createUndoListener() {
        undoClickListener = new UndoListener() {
            @Override
            public void undo() {
                // Undo: drop the last applied stroke of the current mode.
                if (restoreMode) {
                    // Undo only shortens the applied list; the history keeps the stroke so redo
                    // can bring it back.
                    if (restoreStrokePaths.size() > 0) {
                        restoreStrokePaths.remove(restoreStrokePaths.size() - 1);
                    }
                } else {
                    if (eraseStrokes.size() > 0) {
                        eraseStrokes.remove(eraseStrokes.size() - 1);
                    }
                }
                invalidate();
            }

            @Override
            public void redo() {

                // Redo: re-apply the next stroke from the full history of the current mode.
                List<Path> strokePathsToAdd;
                List<Path> pathsToPull;

                if (restoreMode) {
                    strokePathsToAdd = restoreStrokePaths;
                    pathsToPull = restoreStrokes;
                } else {
                    strokePathsToAdd = eraseStrokes;
                    pathsToPull = erasePaths;
                }
                // Nothing to redo when every recorded stroke is already applied.
                if (strokePathsToAdd.size() >= pathsToPull.size()) return;

                // The stroke to bring back is the history entry right after the applied prefix:
                // with history A, B, C and applied A, this adds B.
                strokePathsToAdd.add(pathsToPull.get(strokePathsToAdd.size()));
                invalidate();
            }
        };
    }

    /**
     * Reads the sticker's saved bitmap, sets up the mask and crop bitmaps at its size and builds
     * the paints; maskBitmap takes its size from sourceBitmap and initCropBitmap draws
     * sourceBitmap, so sourceBitmap is assigned first.
     */
    public EraserView(Context context, StickerView sticker, Bitmap noFillBitmap, Matrix matrix) {
        super(context);
        this.stickerBitmap = sticker.getSavedStickerBitmap();
        this.sourceBitmap = Bitmap.createBitmap(sticker.getSavedStickerBitmap());
        this.overlayBitmap = noFillBitmap;
        this.region = new Region();
        // Clip used when turning clipPath into a region, so parts of the path outside the sticker
        // bitmap do not count toward the centre.
        clipRegion = new Region(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());

        this.matrix = matrix;

        // Inverse matrix, used to map screen coordinates onto bitmap coords
        matrix.invert(inverseMatrix);

        getCenterX();
        getCenterY();

        createUndoListener();

        maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        maskCanvas = new Canvas(maskBitmap);

        configureStrokePaint();

        initCropBitmap();
    }

    /**
     * Variant that also takes the path whose bounds give the view's centre.
     */
    public EraserView(Context context, StickerView sticker, Path clipPath, Bitmap noFillBitmap, Matrix matrix) {
        super(context);
        // clipPath is stored before getCenterX and getCenterY run, so they work from the path's
        // bounds.
        this.clipPath = clipPath;
        this.stickerBitmap = sticker.getSavedStickerBitmap();
        this.sourceBitmap = Bitmap.createBitmap(sticker.getSavedStickerBitmap());
        this.overlayBitmap = noFillBitmap;
        this.region = new Region();
        clipRegion = new Region(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());

        this.matrix = matrix;

        // Inverse matrix, used to map screen coordinates onto bitmap coords
        matrix.invert(inverseMatrix);

        getCenterX();
        getCenterY();

        createUndoListener();

        maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        maskCanvas = new Canvas(maskBitmap);

        configureStrokePaint();

        initCropBitmap();
    }

    /**
     * Hands maskBitmap and sourceBitmap to BitmapUtils.recycleBitmap; onDraw reads both, so call
     * this only when the view will not draw again.
     */
    public void release() {
        BitmapUtils.recycleBitmap(maskBitmap);
        BitmapUtils.recycleBitmap(sourceBitmap);
    }

    /**
     * With alpha 0 and SRC_OUT, every pixel the stroke fully covers becomes transparent, and the
     * blur mask lets the coverage fade at the edge so the cut is soft.
     */
    public void configureEraserPaint() {
        this.eraserPaint = new Paint();
        this.eraserPaint.setAlpha(0);
        this.eraserPaint.setAntiAlias(true);
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        this.eraserPaint.setStrokeWidth(strokeSize);
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        // Same thresholds as configureStrokePaint, so erase and restore strokes with equal
        // settings have the same softness.
        if (blurRadius >= 100 || strokeSize <= 0) {
            eraserPaint.setMaskFilter(null);
        } else if (blurRadius <= 0) {

            eraserPaint.setMaskFilter(new BlurMaskFilter((strokeSize * 1.8f) / 2, BlurMaskFilter.Blur.NORMAL));
        } else {
            eraserPaint.setMaskFilter(new BlurMaskFilter(
                    ScaledProduct.scaledProductDivided(100.0f, blurRadius, strokeSize, 1.8f, 200.0f), BlurMaskFilter.Blur.NORMAL));
        }
    }

    /**
     * Resets cropBitmap to the plain source so onDraw can replay the applied strokes from scratch;
     * this is what lets undo remove a stroke's effect.
     */
    public void redrawCropBitmap() {
        // refresh the cropped bitmap.
        cropCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        cropCanvas.setMatrix(null);
        cropCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    /** Centre X of the clip path's bounds, or of the sticker bitmap without a path. */
    public float getCenterX() {
        if (clipPath != null) {
            region.setPath(clipPath, clipRegion);
            Rect bounds = region.getBounds();
            // Integer division on the bounds: left 10 and right 25 give 17.
            return (bounds.right + bounds.left) / 2;
        }
        // Integer division, so a width of 101 gives 50.
        return stickerBitmap.getWidth() / 2;
    }

    /**
     * Same as getCenterX for the vertical axis, using the bounds' top and bottom or the sticker
     * height.
     */
    public float getCenterY() {
        if (clipPath != null) {
            region.setPath(clipPath, clipRegion);
            Rect bounds = region.getBounds();
            return (bounds.bottom + bounds.top) / 2;
        }
        return stickerBitmap.getHeight() / 2;
    }

    public Bitmap getCropBitmap() {
        return cropBitmap;
    }

    public UndoListener getOnUndoClickListener() {
        return undoClickListener;
    }

    /**
     * Returns the same value as getStrokeWidth.
     */
    public float getSize() {
        return strokeSize;
    }

    public float getStrokeWidth() {
        return strokeSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        // When a new touch arrives, undone erase strokes are discarded: history A, B, C with only
        // A applied becomes A, and erasePaints is cut to the same length so the indices keep
        // matching. This runs in either mode.
        if (this.eraseStrokes.size() < this.erasePaths.size()) {
            erasePaths.clear();
            for (Path path : eraseStrokes) {
                erasePaths.add(path);
            }
            List<Paint> paintsTemp = new ArrayList<>();
            for (int i = 0; i < eraseStrokes.size(); i++) {
                paintsTemp.add(erasePaints.get(i));
            }
            erasePaints.clear();
            erasePaints = paintsTemp;
        }

        // Map the screen coordinates into bitmap coordinates
        float[] pts = {eventX, eventY};

        // inverseMatrix is refreshed in onDraw, so the mapping follows the matrix as of the last
        // draw.
        inverseMatrix.mapPoints(pts);

        touchX = pts[0];
        touchY = pts[1];

        if (restoreMode) {
            // The same discard for restore strokes: undone entries past restoreStrokePaths are
            // removed from restoreStrokes and restorePaints.
            if (this.restoreStrokePaths.size() < this.restoreStrokes.size()) {
                restoreStrokes.clear();
                for (Path path : restoreStrokePaths) {
                    restoreStrokes.add(path);
                }
                List<Paint> paintsTemp = new ArrayList<>();
                for (int i = 0; i < restoreStrokePaths.size(); i++) {
                    paintsTemp.add(this.restorePaints.get(i));
                }
                this.restorePaints.clear();
                this.restorePaints = paintsTemp;
            }
        } else {
            if (this.eraseStrokes.size() < this.erasePaths.size()) {
                erasePaths.clear();
                for (Path path : eraseStrokes) {
                    erasePaths.add(path);
                }
                List<Paint> paintsTemp = new ArrayList<>();
                for (int i = 0; i < eraseStrokes.size(); i++) {
                    paintsTemp.add(erasePaints.get(i));
                }
                erasePaints.clear();
                erasePaints = paintsTemp;
            }
        }

        // Any action other than down, move and up, including ACTION_CANCEL and secondary-pointer
        // events, falls to default and returns false without redrawing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (restoreMode) {
                    // A fresh path for each stroke, so a path already stored in the history is
                    // never extended afterwards.
                    restorePath = new Path();
                    restorePath.moveTo(touchX, touchY);
                } else {
                    currentPath = new Path();
                    currentPath.moveTo(touchX, touchY);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (restoreMode) {
                    restorePath.lineTo(touchX, touchY);
                } else {
                    currentPath.lineTo(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Add the finished path to the history of the current mode.
                // The paint stored with it keeps its stroke width and blur, so onDraw
                // redraws the stroke as it was drawn.
                if (restoreMode) {
                    // The same path object goes into both the history and the applied list, which
                    // keeps one a prefix of the other.
                    restoreStrokes.add(restorePath);
                    restoreStrokePaths.add(restorePath);
                    restorePaints.add(strokePaint);
                } else {
                    erasePaths.add(currentPath);
                    eraseStrokes.add(currentPath);
                    erasePaints.add(eraserPaint);
                }

                // clear the ongoing path
                currentPath = null;
                restorePath = null;
                // Zeroing the touch point hides the cursor circle on the next draw.
                touchX = 0;
                touchY = 0;
                break;
            default:
                return false;
        }

        // Redraw so the live stroke and the cursor follow the finger.
        invalidate();
        return true;
    }

    // ----- Setters -----

    public void setBlurRadius(float radius) {
        // Redrawing rebuilds the paints, so the new blur applies from the stroke in progress on.
        this.blurRadius = radius;
        invalidate();
    }

    /** Sets the listener that receives the cropped bitmap on every draw. */
    public void setOnEraserChange(CropListener edX) {
        // Also redraws, so the listener gets the current composite right away.
        this.eraserListener = edX;
        invalidate();
    }

    /**
     * A null listener is ignored; a new one starts with undo and redo disabled until the next draw
     * updates them.
     */
    public void setOnUndoStateListener(UndoStateListener listener) {
        if (listener != null) {
            this.undoStateListener = listener;
            this.undoStateListener.setUndoEnabled(false);
            this.undoStateListener.setRedoEnabled(false);
        }
    }

    public void setPath(Path path) {
        // Only stored; getCenterX and getCenterY read it on their next call.
        this.clipPath = path;
    }

    public void setRestore(boolean restore) {
        if (restore == restoreMode) {
            return;
        }
        restoreMode = restore;
        List<Paint> paintAction;
        if (restore) {
            // The current composite, as of the last draw, becomes the new base image, so the
            // strokes of the mode being left are baked in. Its lists are cleared at the same time;
            // otherwise onDraw would apply those strokes a second time on top of the new base.
            sourceBitmap =
                    Bitmap.createScaledBitmap(cropBitmap, cropBitmap.getWidth(), cropBitmap.getHeight(), false);
            erasePaths.clear();
            eraseStrokes.clear();
            paintAction = this.erasePaints;
        } else {
            sourceBitmap =
                    Bitmap.createScaledBitmap(cropBitmap, cropBitmap.getWidth(), cropBitmap.getHeight(), false);
            restoreStrokes.clear();
            restoreStrokePaths.clear();
            paintAction = this.restorePaints;
        }
        // paintAction is the paint list of the mode being left, cleared along with its paths so
        // the indices stay matched.
        paintAction.clear();
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        // Affects the stroke in progress and later ones; finished strokes keep the width stored in
        // their paints.
        this.strokeSize = strokeWidth;
        invalidate();
    }

    // ----- Callback interface -----

    public interface CropListener {
        /** Receives the current cropped bitmap. */
        void onCropped(Bitmap bitmap);

    }
}
