package com.bramerel.editor.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.frame.collageFunction.textsticker.BaseData;

/**
 * Base of the decorations laid over the photo (image and text stickers). Its data's canvasMatrix
 * places the content on the view; one finger drags it, two fingers scale and rotate it about
 * their midpoint. A touch that starts outside the content is left to the views below.
 */
public abstract class DecorateView extends View {

    public interface TouchUpListener {
        void onTouchUp(BaseData data);
    }

    /** Told when a decoration is touched, so that the host can deselect the others. */
    public interface TextAndStickerSelectedListener {
        void onTextAndStickerSelected(DecorateView view);
    }

    public TouchUpListener touchUpListener;
    public TextAndStickerSelectedListener selectedListener;
    public boolean viewSelected;
    /** 0 none, 1 drag, 2 pinch (scale and rotate). */
    public int touchMode;
    public float lastX, lastY, startDistance, startAngle;
    public final Matrix startMatrix = new Matrix();

    public DecorateView(Context context) {
        super(context);
    }

    public abstract BaseData getData();

    /** The content's rectangle before canvasMatrix. */
    public abstract RectF getContentBounds();

    /** The saved image matrix seen last, and the image matrix the content is shown under. */
    public Matrix savedUnder;
    public final Matrix shownUnder = new Matrix();
    /** The content's placement on the photo: canvasMatrix with shownUnder taken off. */
    public final Matrix placedOnImage = new Matrix();
    public boolean placing;

    /**
     * The editor refits the photo with a pair of calls: first the data's saved image matrix (the
     * editor's image matrix at the last touch-up), which turns canvasMatrix into the content's
     * placement on the photo, then that placement mapped through the image's new matrix, which
     * shows it. Any other matrix places the content on the screen.
     */
    public void setMatrix(Matrix matrix) {
        Matrix canvasMatrix = getData().getCanvasMatrix();
        if (matrix == getData().getImageSaveMatrix()) {
            if (savedUnder != matrix) {
                // touched since the last refit, so placed under the saved matrix
                savedUnder = matrix;
                shownUnder.set(matrix);
            }
            Matrix inverse = new Matrix();
            shownUnder.invert(inverse);
            placedOnImage.set(canvasMatrix);
            placedOnImage.postConcat(inverse);
            canvasMatrix.set(placedOnImage);
            placing = true;
        } else {
            if (placing) {
                // the image's new matrix is the shown matrix with the placement taken off
                placedOnImage.invert(shownUnder);
                shownUnder.postConcat(matrix);
                placing = false;
            }
            canvasMatrix.set(matrix);
        }
        invalidate();
    }

    public void setOnDecorateViewTouchUp(TouchUpListener listener) {
        touchUpListener = listener;
    }

    public void setTextAndStickerSelectedListner(TextAndStickerSelectedListener listener) {
        selectedListener = listener;
    }

    public void setViewSelected(boolean selected) {
        viewSelected = selected;
        invalidate();
    }

    /** Called when a touch lands on the content. */
    public void onSelected() {
        if (selectedListener != null) {
            selectedListener.onTextAndStickerSelected(this);
        }
        setViewSelected(true);
    }

    public boolean isInContent(float x, float y) {
        Matrix inverse = new Matrix();
        getData().getCanvasMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return getContentBounds().contains(point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix matrix = getData().getCanvasMatrix();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isInContent(event.getX(), event.getY())) {
                    return false;
                }
                touchMode = 1;
                lastX = event.getX();
                lastY = event.getY();
                onSelected();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    touchMode = 2;
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startMatrix.set(matrix);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (touchMode == 2 && event.getPointerCount() >= 2 && startDistance > 0) {
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    float scale = distance(event) / startDistance;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                    matrix.postRotate(angle(event) - startAngle, midX, midY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on dragging from where it is.
                touchMode = 1;
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                if (touchUpListener != null) {
                    touchUpListener.onTouchUp(getData());
                }
                return true;
            default:
                return true;
        }
    }

    public static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    public static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
