/*
 * Lets the user erase parts of a sticker bitmap, or paint them back from the original, with a
 * round brush whose edge softness comes from hardness, and keeps a bitmap history capped at 12
 * entries. Single-finger touches are mapped into bitmap space and appended to path. Each frame,
 * onDraw rebuilds workBitmap from a history entry plus that stroke, and after a finger lift it
 * snapshots the result into both lists. canvasMatrix is the StickerView's own object, so pinch and
 * mode 4 panning move both views, and restoreMatrices rolls them back.
 */
package app.blur;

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
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.bramerel.editor.sticker.StickerView;

import matrixutil.MatrixUtils;

import app.mathutil.ScaledProduct;

import listutil.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class EraserView extends View {
    public Paint circlePaint;
    /**
     * Both lists start with a copy of the sticker and get the same snapshot for every finished
     * stroke. Undo shortens only undoStack, so redoStack still holds the entries past its end that
     * redo re-appends.
     */
    public List<Bitmap> undoStack = new ArrayList<>();
    public List<Bitmap> redoStack = new ArrayList<>();
    public float scaleFactor;
    public Matrix pipMatrix;
    public boolean navigating;
    public  Bitmap workBitmap;
    public Canvas workCanvas;
    public float focusY = 0;
    public boolean multiTouch = false;
    public Bitmap stickerBitmap;
    public ScaleGestureDetector scaleDetector;
    public float focusX = 0;
    public CanvasListener callbackListener;
    public GestureDetector gestureDetector;
    public Matrix initialMatrix;
    public Paint erasePaint;
    public Paint maskPaint;
    public Path path = new Path();
    public Matrix pipMatrixBackup;
    public Matrix canvasMatrix;
    public UndoRedoListener undoRedoListener;
    public float hardness = 50;
    public float eraserSize = 50;
    /**
     * Set on finger lift; the next onDraw saves workBitmap into history, resets the stroke and
     * clears the flag.
     */
    public boolean pendingSave = false;
    public int bitmapAlpha = 255;
    /**
     * 2 erases through the stroke and 3 restores original sticker pixels under it; setMode(4)
     * leaves this value unchanged.
     */
    public int mode = 2;
    public boolean drawing = false;
    /**
     * 2dp converted to pixels for the cursor ring. inverseMatrix is refreshed from canvasMatrix at
     * the start of each onDraw and maps touches into bitmap coordinates.
     */
    public float minStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());    public Matrix inverseMatrix = new Matrix();
    public float[] touchPoint;

    public EraserView(Context context, StickerView stickerView) {
        super(context);
        // Shares the matrix object rather than copying it, so pans and zooms here also change the
        // sticker view's transform.
        this.canvasMatrix = stickerView.canvasState.canvasMatrix;
        stickerBitmap = stickerView.getSavedStickerBitmap();
        // Seeds both history lists with the starting image; this entry at index 0 is never dropped
        // by the 12-entry cap in onDraw.
        pushHistory(stickerBitmap);
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        initialMatrix = new Matrix();
        initialMatrix.set(this.canvasMatrix);
        workBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
        workCanvas = new Canvas(workBitmap);
    }

    /**
     * Calls onRedoEnabled only while redoStack is longer than undoStack, which happens after an
     * undo; undoRedoListener must be set.
     */
    public final void updateUndoRedoButtons() {
        if (undoStack.size() < redoStack.size()) {
            undoRedoListener.onRedoEnabled();
        } else {
            undoRedoListener.onRedoDisabled();
        }
    }

    public final void pushHistory(Bitmap bitmap){
        undoStack.add(Bitmap.createBitmap(bitmap));
        redoStack.add(Bitmap.createBitmap(bitmap));
    }

    /**
     * Reports onUndoDisabled while undoStack holds only the initial entry, and onUndoEnabled once
     * any stroke is saved.
     */
    public final void notifyUndoRedoState() {
        if (undoRedoListener != null) {
            if (undoStack.size() <= 1){
                undoRedoListener.onUndoDisabled();
            } else {
                undoRedoListener.onUndoEnabled();
            }
        }
    }

    public final void drawCursor() {
         // Skipped on the saving frame because onDraw snapshots workBitmap right after, and the
         // red ring would otherwise be stored in history.
         if (pendingSave || touchPoint == null || multiTouch) {
             return;
         }
        if (drawing) {
            // workCanvas content is drawn through canvasMatrix, so dividing by its scale keeps the
            // ring's on-screen width near 2dp at any zoom.
            circlePaint.setStrokeWidth(minStrokeWidth / MatrixUtils.getScale(canvasMatrix));
            workCanvas.drawCircle(touchPoint[0], touchPoint[1], eraserSize / 2, circlePaint);
        }
    }

    public void initPaints() {
        erasePaint = new Paint();
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setAntiAlias(true);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT)); // Menghilangkan objek di bawah goresan
        erasePaint.setStrokeWidth(eraserSize);

        // Menerapkan efek blur menggunakan MaskFilter jika hardness tidak di nilai 100
        if (hardness >= 100 || eraserSize <= 0) {
            // Full hardness gives a sharp edge; a zero or negative size also skips the filter,
            // since BlurMaskFilter rejects a radius that is not positive.
            erasePaint.setMaskFilter(null);
        } else if (hardness <= 0){
            // Softest setting: the radius is 0.9 times the size, so size 50 gives radius 45.
            erasePaint.setMaskFilter(new BlurMaskFilter((eraserSize * 1.8f)/ 2, BlurMaskFilter.Blur.NORMAL));
        } else {
            erasePaint.setMaskFilter(new BlurMaskFilter(ScaledProduct.scaledProductDivided(100f, hardness, eraserSize, 1.8f, 200f), BlurMaskFilter.Blur.NORMAL));
        }
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.RED);
        // SRC_IN keeps source pixels only where the destination already has alpha, so mode 3
        // copies the original sticker only inside the drawn stroke.
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void undo(){
        if (undoStack.size() <= 1) return;
        undoStack.remove(undoStack.size() - 1);
        notifyUndoRedoState();
        updateUndoRedoButtons();
        invalidate();
    }

    public void redo() {
        // The entry at undoStack's current size is the one most recently undone.
        if (undoStack.size() >= redoStack.size()) return;
        int index = undoStack.size();
        undoStack.add(redoStack.get(index));

        notifyUndoRedoState();
        updateUndoRedoButtons();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvasMatrix.invert(inverseMatrix);
        canvas.setMatrix(canvasMatrix);
        if (mode == 2) { //eraser mode
            if (erasePaint == null) {
                initPaints();
            }
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // The stroke is redrawn whole onto a freshly cleared bitmap each frame, so earlier
            // frames never accumulate.
            workCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            workCanvas.drawBitmap((Bitmap) ListUtil.getItem(undoStack, 1), 0, 0, null); // Mengambil sticker yg akan di bersihkan
            workCanvas.drawPath(path, erasePaint); // gambar path ke bitmap
            drawCursor();
        } else if (mode == 3) { // Unremove mode
            // erasePaint must already exist here; only the mode 2 branch and the setters create
            // it.
            erasePaint.setXfermode(null);
            workCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // With no xfermode the stroke becomes an opaque, blurred alpha mask for the SRC_IN
            // draw below.
            workCanvas.drawPath(path, erasePaint);
            workCanvas.drawBitmap(stickerBitmap, 0, 0, maskPaint); // original sticker only inside the stroke
            // Drawn last with normal blending, so restored pixels show only where the current
            // image is transparent.
            workCanvas.drawBitmap((Bitmap) ListUtil.getItem(undoStack, 1), 0, 0, null); // Mengambil sticker lama yg akan di hilangkan bekas goresan kuas
            drawCursor();
        }
        if (pendingSave) {
            // A new stroke drops the undone entries, which redo can no longer bring back.
            redoStack.subList(undoStack.size(), redoStack.size()).clear();
            undoStack.add(Bitmap.createBitmap(workBitmap));
            redoStack.add(Bitmap.createBitmap(workBitmap));
            int maxStackSize = 12; // Maksimum 12 riwayat
            // Removing index 1 keeps the initial image at index 0; for example, the 12th saved
            // stroke makes 13 entries and drops the oldest saved one.
            if (undoStack.size() > maxStackSize) {
                undoStack.remove(1);
                redoStack.remove(1);
            }
            path.reset(); // Path di reset agar goresan baru tidak sebelumnya
            workCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            notifyUndoRedoState();
            updateUndoRedoButtons();
        }
        Paint maskedBitmap = new Paint();
        maskedBitmap.setAlpha(bitmapAlpha);
        Bitmap bitmap;
        if (pendingSave) {
            pendingSave = false;
            // workBitmap was just cleared above, so the saving frame shows the history entry
            // instead.
            bitmap = (Bitmap) ListUtil.getItem(undoStack, 1);
        } else {
            bitmap = workBitmap;
        }
        canvas.drawBitmap(bitmap, 0, 0, maskedBitmap); // Menggambar gabungan ke canvas
    }

    public Bitmap getSourceBitmap() {
        return (Bitmap) ListUtil.getItem(undoStack, 1);
    }

    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    public int getHardness() {
        return (int) hardness;
    }

    public int getSizeEraser() {
        return (int) eraserSize;
    }

    /**
     * Returns to the matrices copied in the constructor and in setPipMatrix, then notifies the
     * listener.
     */
    public void restoreMatrices() {
        canvasMatrix.set(initialMatrix);
        invalidate();
        if (pipMatrix != null) {
            pipMatrix.set(pipMatrixBackup);
        }
        if (callbackListener != null) {
            callbackListener.onTransformChanged();
        }
    }

    public void setBitmapAlpha(int value) {
        bitmapAlpha = value;
        initPaints();
        invalidate();
    }

    public void setCallbackListener(CanvasListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void setHardnessEraser(int value) {
        hardness = value;
        initPaints();
    }

    public void setMode(int mode) {
        // mode 4 switches to pan/zoom without changing the brush mode
        if (mode == 4) {
            navigating = true;
        } else {
            navigating = false;
            this.mode = mode;
        }
    }

    public void setPipMatrix(Matrix pipMatrix) {
        this.pipMatrix = pipMatrix;
        this.pipMatrixBackup = new Matrix();
        this.pipMatrixBackup.set(pipMatrix);
    }

    public void setSizeEraser(int value) {
        eraserSize = value;
        initPaints();
    }

    /**
     * Both callbacks start disabled because only the initial entry exists. The listener must be
     * set before undo or redo, which call it without a null check.
     */
    public void setUndoRedoStageChangeListener(UndoRedoListener listener) {
        undoRedoListener = listener;
        listener.onRedoDisabled();
        listener.onUndoDisabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Two pointers mark the gesture as multi-touch, which hides the cursor, and set the pinch
        // pivot used by ScaleListener; the unsaved stroke is dropped, so a finger left down
        // afterwards starts a new one.
        if (event.getPointerCount() == 2) {
            multiTouch = true;
            path.reset();
            focusX = (event.getX(0) + event.getX(1)) / 2;
            focusY = (event.getY(0) + event.getY(1)) / 2;
            return true;
        }
        if (navigating) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        touchPoint = new float[] {event.getX(), event.getY()};
        // Converts screen coordinates to bitmap space using the inverse computed in the last
        // onDraw.
        inverseMatrix.mapPoints(touchPoint);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pendingSave = false;
                multiTouch = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                drawing = true;
                // The first move point starts the subpath, and later moves extend it with straight
                // segments rounded by the round join.
                if (path.isEmpty()) {
                    path.moveTo(touchPoint[0], touchPoint[1]);
                }
                path.lineTo(touchPoint[0], touchPoint[1]);
                break;
            case MotionEvent.ACTION_UP:
                pendingSave = !path.isEmpty();
                drawing = false;
                multiTouch = false;
                break;
            default:
                return true;
        }
        invalidate();

        return true;
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances are the previous position minus the current one, so they are
            // negated to move the content with the finger.
            canvasMatrix.postTranslate(-distanceX,-distanceY);
            if (pipMatrix != null) {
                pipMatrix.postTranslate(-distanceX, -distanceY);
            }
            invalidate();
            if (callbackListener != null) {
                callbackListener.onTransformChanged();
            }
            return true;
        }
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor = detector.getScaleFactor();

            // Pivots on the midpoint of the last two-pointer event from onTouchEvent, in screen
            // coordinates; postScale applies after the existing transform.
            canvasMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            if (pipMatrix != null) {
                pipMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            }
            invalidate();
            if (callbackListener != null) {
                callbackListener.onTransformChanged();
            }
            return true;
        }
    }

    public interface CanvasListener {
        void onTransformChanged();
    }

    public interface UndoRedoListener {
        void onUndoEnabled();
        void onUndoDisabled();
        void onRedoEnabled();
        void onRedoDisabled();
    }
}
