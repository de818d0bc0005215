/*
 * Renders blur effects of one source image into a layer bitmap and shows it over the image on
 * screen. There are four modes: focus (zoomed copies around a touch point, with a sharp circle cut
 * out), motion (shifted copies), radial (rotated copies around the touch point) and plain blur.
 * Each setter stores its parameter and calls startBlurTask, which cancels any running BlurTask and
 * starts a new one to redraw layerCanvas; onPostExecute then invalidates the view. onDraw
 * composites the source, the layer and, in focus mode, a mask. Touches move the focus point, and
 * lifting the finger re-renders. setMatrixSetup must run before drawing or touch, since it creates
 * touchPoint and the inverse matrix.
 */
package com.bramerel.editor.features.picphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.frame.async.MyAsyncTask;

import util.IntRangeMapper;
import app.mathutil.ScaledProduct;
import matrixutil.MatrixUtils;
import app.sticker.MathUtil;

public class BlurEffectViewOriginPicPhoto extends View {
    public Context context;
    public BlurTask blurTask;

    public float motionDistance = 0.0f;
    public Bitmap sourceBitmap;
    public float[] matrixValues = new float[9];
    public Matrix transform;
    public Matrix contentMatrix = new Matrix();
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public Matrix layerMatrix = new Matrix();
    public Canvas layerCanvas;
    public Bitmap fullBitmap;
    public Paint alphaPaint;
    public float zoomStep;
    public Matrix inverseMatrix = new Matrix();
    public float[] touchPoint;
    public Paint circlePaint;
    // 0 = focus, 1 = motion, 2 = radial, 3 = plain blur
    public int viewMode = 3;
    public float motionAngle = 0.0f;
    public float blurValue = 0.0f;
    public PorterDuffXfermode cutoutMode;
    public Paint overlayPaint;
    public float fadeRadial = 0.0f;
    public Bitmap focusHandle;
    public float focalSize = 50f;
    public float strokeWidth = 50f;
    public float hardness = 50f;
    public float blurRadius = 10f;
    public boolean exporting = false;

    /**
     * Redraws layerCanvas for the current viewMode from sourceBitmap; transform is reset to
     * contentMatrix first, so getXScale and getYScale read the display matrix.
     */
    public class BlurTask extends MyAsyncTask<Void, Void, Void> {
        @Override // com.bramerel.frame.async.MyAsyncTask
        public Void doInBackground(Void... params) {
            int alpha;
            int alpha2;
            int alpha3;
            // Clears the layer so that copies from an earlier run do not pile up.
            layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            layerMatrix.reset();
            transform.reset();
            transform.set(contentMatrix);
            int mode = viewMode;
            if (mode == 0) {
                // The 15 copies are drawn with a scale that grows on each pass, because postScale
                // compounds. With zoomStep 0.01 the first copy is unscaled, the second is at 1.01
                // and the third at 1.01*1.02, all about touchPoint.
                for (int step = 0; step < 15; step++) {
                    layerCanvas.setMatrix(layerMatrix);
                    layerCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, alphaPaint);
                    layerMatrix.postScale((zoomStep * step) + 1.0f, (step * zoomStep) + 1.0f, touchPoint[0], touchPoint[1]);
                    if (step == 0) {
                        alpha3 = 255;
                    } else if (step < 4) {
                        alpha3 = IntRangeMapper.map(step, 155, 15, 255);
                    } else {
                        alpha3 = IntRangeMapper.map(step, 155, 15, 155);
                    }
                    if (alpha3 < 0) {
                        alpha3 = 0;
                    }
                    // The alpha set here is used by the next iteration's draw, so the first copy
                    // uses whatever alpha alphaPaint had from before.
                    alphaPaint.setAlpha(alpha3);
                }
            } else if (mode == 1) {
                for (int step = 0; step < 20; step++) {
                    layerCanvas.setMatrix(layerMatrix);
                    layerCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, alphaPaint);
                    float stepValue = step;
                    // Example with motionDistance 2, motionAngle 3 and step 1: offset is 10, dx is
                    // 7 and dy is sqrt(100-49), about 7.14. At step 0 everything is 0, so the
                    // first copy is not shifted.
                    float offset = (motionDistance * stepValue) * 5.0f;
                    float dx = offset - (motionAngle * stepValue);
                    float dy = (float) Math.sqrt((offset * offset) - (dx * dx));
                    // When dx is negative the step still draws a copy, but it skips both the shift
                    // and the alpha update.
                    if (!(dx < 0.0f)) {
                        // Shifts accumulate on layerMatrix and alternate in sign, so later copies
                        // swing back and forth along the direction instead of drifting only one
                        // way.
                        if (step % 2 == 0) {
                            layerMatrix.postTranslate(dx, dy);
                        } else {
                            layerMatrix.postTranslate(-dx, -dy);
                        }
                        if (step == 0) {
                            alpha2 = 255;
                        } else if (step >= 4) {
                            alpha2 = (int) MathUtil.subtractScaledProduct(stepValue, 100.0f, 20.0f, 100.0f);
                        } else {
                            alpha2 = IntRangeMapper.map(step, 155, 20, 255);
                        }
                        alphaPaint.setAlpha(alpha2);
                    }
                }
            } else if (mode == 2) {
                for (int step = 0; step < 15; step++) {
                    layerCanvas.setMatrix(layerMatrix);
                    layerCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, alphaPaint);
                    // Rotations compound. With blurValue 2, copy two is turned 2° and copy three
                    // 6° in total, about touchPoint.
                    layerMatrix.postRotate(step * blurValue, touchPoint[0], touchPoint[1]);
                    if (step == 0) {
                        alpha = 255;
                    } else {
                        // fadeRadial is subtracted from every copy after the first, and the result
                        // is clamped at 0 below.
                        alpha = (int) ((step < 4 ? IntRangeMapper.map(step, 155, 15, 255) : MathUtil.subtractScaledProduct(step, 100.0f, 15.0f, 100.0f)) - fadeRadial);
                    }
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    alphaPaint.setAlpha(alpha);
                }
            } else if (mode == 3) {
                layerCanvas.setMatrix(layerMatrix);
                layerCanvas.drawBitmap(blurBitmap(sourceBitmap, blurRadius), 0.0f, 0.0f, null);
            }
            return null;
        }

        @Override // com.bramerel.frame.async.MyAsyncTask
        public void onPostExecute(Void result) {
            invalidate();
        }
    }

    /**
     * The running task is cancelled before its replacement starts, so only the newest parameters
     * reach the layer. Both branches end with a fresh task in blurTask.
     */
    public void startBlurTask() {
        MyAsyncTask runningTask = blurTask;
        if (runningTask != null) {
            runningTask.cancel(true);
            BlurTask newTask = new BlurTask();
            blurTask = newTask;
            newTask.execute(new Void[0]);
            return;
        }
        BlurTask newTask = new BlurTask();
        blurTask = newTask;
        newTask.execute(new Void[0]);
    }

    /**
     * In plain mode the single blur pass is done at once on the caller's thread and redrawn. The
     * other modes go through BlurTask.
     */
    public void setBlur(float f) {
        blurRadius = f;
        if (viewMode == 3) {
            layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            layerMatrix.reset();
            transform.reset();
            transform.set(contentMatrix);
            layerCanvas.setMatrix(layerMatrix);
            layerCanvas.drawBitmap(blurBitmap(sourceBitmap, blurRadius), 0.0f, 0.0f, null);
            invalidate();
            return;
        }
        startBlurTask();
    }

    public BlurEffectViewOriginPicPhoto(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void configureCirclePaint() {
        Paint paint = new Paint();
        circlePaint = paint;
        paint.setAlpha(255);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        if (hardness >= 100.0f || strokeWidth <= 0.0f) {
            circlePaint.setMaskFilter(null);
        } else if (hardness <= 0.0f) {
            circlePaint.setMaskFilter(new BlurMaskFilter((strokeWidth * 1.8f) / 2.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            circlePaint.setMaskFilter(new BlurMaskFilter(ScaledProduct.scaledProductDivided(100.0f, hardness, strokeWidth, 1.8f, 200.0f), BlurMaskFilter.Blur.NORMAL));
        }
    }

    /**
     * Returns a blurred copy made with RenderScript's intrinsic blur. ScriptIntrinsicBlur accepts
     * radii above 0 and up to 25 only. Below API 17 the copy comes back unblurred.
     */
    public Bitmap blurBitmap(Bitmap bitmap, float f) {
        Bitmap output = Bitmap.createBitmap(bitmap);
        RenderScript renderScript = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(renderScript, output);
        Allocation outputAllocation = Allocation.createTyped(renderScript, input.getType());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blurScript.setRadius(f);
            blurScript.setInput(input);
            blurScript.forEach(outputAllocation);
            outputAllocation.copyTo(output);
            blurScript.destroy();
        }
        input.destroy();
        outputAllocation.destroy();
        renderScript.destroy();
        return output;
    }

    /**
     * Hardness 100 or more, or a non-positive width, gives a hard edge. Hardness 0 or less gives
     * the widest feather: a stroke of 50 gives a blur radius of 45.
     */
    public void updateMaskFilter() {
        if (hardness >= 100.0f || strokeWidth <= 0.0f) {
            circlePaint.setMaskFilter(null);
        } else if (hardness <= 0.0f) {
            circlePaint.setMaskFilter(new BlurMaskFilter((strokeWidth * 1.8f) / 2.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            circlePaint.setMaskFilter(new BlurMaskFilter(ScaledProduct.scaledProductDivided(100.0f, hardness, strokeWidth, 1.8f, 200.0f), BlurMaskFilter.Blur.NORMAL));
        }
    }

    /**
     * Renders the view into a bitmap the size of fullBitmap. contentMatrix is reset so that
     * drawing happens in bitmap coordinates, and exporting hides the focus handle. The saved copy
     * of contentMatrix is put back afterwards.
     */
    public Bitmap getBitmap() {
        exporting = true;
        Bitmap result = Bitmap.createBitmap(fullBitmap.getWidth(), fullBitmap.getHeight(), fullBitmap.getConfig());
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix(contentMatrix);
        contentMatrix.reset();
        draw(canvas);
        exporting = false;
        contentMatrix = matrix;
        return result;
    }

    public float getDistanceMotion() {
        // Uses the same factor of 5 as the per-step offset in motion mode.
        return motionDistance * 5.0f;
    }

    public float getXScale() {
        transform.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getYScale() {
        transform.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_Y];
    }

    @Override  //android.view.View
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.setMatrix(contentMatrix);
        canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
        // fullCopy is drawn in focus and blur-copy modes, so the layer is read through a snapshot
        // rather than the live bitmap.
        Bitmap fullCopy = Bitmap.createBitmap(fullBitmap);
        Bitmap maskCopy = Bitmap.createBitmap(maskBitmap);
        int mode = viewMode;
        if (mode == 0) {
            // Rebuilds the mask on each draw: the source, then the circle drawn with SRC_OUT,
            // which clears the circle where the source is opaque, softened by the mask filter. The
            // layer is then laid over it with cutoutMode.
            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            maskCanvas.setBitmap(maskBitmap);
            maskCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
            maskCanvas.drawCircle(touchPoint[0], touchPoint[1], focalSize, circlePaint);
            overlayPaint.setXfermode(cutoutMode);
            maskCanvas.drawBitmap(fullCopy, 0.0f, 0.0f, overlayPaint);
            overlayPaint.setXfermode(null);
            canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, overlayPaint);
        } else if (mode == 2 || mode == 1) {
            canvas.drawBitmap(fullCopy, 0.0f, 0.0f, overlayPaint);
        } else if (mode == 3) {
            canvas.drawBitmap(fullBitmap, 0.0f, 0.0f, null);
        }
        // The handle is shown only in focus and radial modes, and never while exporting. It is
        // centred on touchPoint by subtracting half its size.
        if (viewMode != 1 && viewMode != 3 && !exporting) {
            exporting = false;
            canvas.drawBitmap(focusHandle, touchPoint[0] - (focusHandle.getWidth() / 2), touchPoint[1] - (focusHandle.getHeight() / 2), null);
        }
        maskCopy.recycle();
        fullCopy.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float[] point = {motionEvent.getX(), motionEvent.getY()};
        // Maps the screen point into source-bitmap coordinates, where touchPoint and the blur
        // passes work.
        inverseMatrix.mapPoints(point);
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    return true;
                }
                float[] touch = this.touchPoint;
                touch[0] = point[0];
                touch[1] = point[1];
            } else {
                // Only lifting the finger re-renders the blur. Down and move just move the handle
                // by redrawing.
                startBlurTask();
                return true;
            }
        } else {
            float[] touch = this.touchPoint;
            touch[0] = point[0];
            touch[1] = point[1];
        }
        invalidate();
        return true;
    }

    public void setAngleMotion(float f) {
        motionAngle = f;
        startBlurTask();
    }

    public void setBlurFocal(float f) {
        zoomStep = f;
        startBlurTask();
    }

    public void setFadeFocal(float f) {
        // The value is cast to int and used as overlayPaint's alpha (0 to 255) when the layer is
        // composited.
        overlayPaint.setAlpha((int) f);
        startBlurTask();
    }

    public void setFadeMotion(int i) {
        startBlurTask();
    }

    public void setFadeRadial(float f) {
        fadeRadial = f;
        startBlurTask();
    }

    public void setHardness(float f) {
        hardness = f;
        updateMaskFilter();
        startBlurTask();
    }

    /**
     * Needs sourceBitmap, focusHandle and context already set. The focus point starts at the
     * bitmap centre (integer halves). The handle is sized 30dp divided by the matrix scale so it
     * looks 30dp on screen. For example, 90px at density 3 with scale 0.5 gives a 180px bitmap.
     */
    public void setMatrixSetup(Matrix matrix) {
        transform.set(matrix);
        contentMatrix.set(matrix);
        transform.invert(inverseMatrix);
        touchPoint = new float[]{sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2};
        int applyDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, context.getResources().getDisplayMetrics());
        int scale = (int) (applyDimension / MatrixUtils.getScale(matrix));
        focusHandle = Bitmap.createScaledBitmap(focusHandle, scale, scale, false);
        invalidate();
    }

    /**
     * Entering focus mode rebuilds circlePaint from the current strokeWidth and hardness.
     */
    public void setModeView(int i) {
        viewMode = i;
        if (i == 0) {
            configureCirclePaint();
        }
        startBlurTask();
    }

    /**
     * The focal circle size doubles as the stroke width used for the feather, so the edge softness
     * follows the circle size.
     */
    public void setSizeFocal(float f) {
        focalSize = f;
        strokeWidth = f;
        updateMaskFilter();
        startBlurTask();
    }

    public void setValueBlurRadius(float f) {
        blurValue = f;
        startBlurTask();
    }
}
