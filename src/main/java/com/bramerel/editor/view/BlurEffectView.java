/*
 * Renders a focus-blur effect over a bitmap in three modes: stacked copies scaled (mode 0),
 * shifted back and forth (mode 1) or rotated (mode 2) about a focal point. Parameter setters store
 * a value and call startBlurTask, whose task runs renderBlur to fill blurBitmap and then
 * invalidates the view. onDraw draws the source through displayMatrix, copies the blur layer under
 * the view's lock and composites it, in mode 0 through a soft circular mask. Touches are mapped
 * back through the inverse display matrix into bitmap coordinates to move the focal point and
 * cursor. setMatrixSetup must run before the first draw or touch, because focalPoint is only
 * assigned there.
 */
package com.bramerel.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.frame.async.MyAsyncTask;

import app.mathutil.ScaledProduct;

import app.sticker.MathUtil;

import util.IntRangeMapper;

public class BlurEffectView extends View {
    public static final int DEFAULT_INDEX = 0;
    public float angleMotion;
    /**
     * Scale added per copy in mode 0; copy i is scaled by a further 1 + i * blurFocal.
     */
    public float blurFocal;
    /**
     * Offscreen layer that renderBlur fills with the stacked copies; onDraw reads it only through
     * a copy taken under the same lock.
     */
    public Bitmap blurBitmap;
    public Canvas blurCanvas;
    public float blurRadius;
    public Paint blurPaint;
    public Bitmap cursorBitmap;
    public Matrix displayMatrix;
    public float fadeRadial;
    public Paint fadePaint;
    /**
     * Centre for scaling, rotation and the mode 0 mask circle, in bitmap coordinates; set by
     * setMatrixSetup and by touches.
     */
    public float[] focalPoint;
    public Matrix inverseMatrix;
    public float motion = 0.0f;
    /**
     * Last touch mapped into bitmap coordinates; onDraw composites only while its x equals
     * focalPoint's x.
     */
    public float[] mappedPoint;
    public float[] matrixValues = new float[9];
    /**
     * Selects the renderBlur branch: 0 scale, 1 translate, 2 rotate; any other value leaves the
     * blur layer empty.
     */
    public int mode;
    public Paint maskPaint;
    public RedrawTask blurTask;
    /**
     * Mode 0 composite of source, mask circle and blur layer, drawn at the source bitmap's size.
     */
    public Bitmap resultBitmap;
    public Canvas resultCanvas;
    public Bitmap sourceBitmap;
    public float sizeFocal;
    public Matrix transformMatrix;
    /**
     * Where the cursor bitmap is centred, in bitmap coordinates.
     */
    public float[] touchPoint;
    public float strokeSize;
    public PorterDuffXfermode xferMode;
    public float hardness;

    /**
     * Renders the blur layer through MyAsyncTask and invalidates the view once rendering finishes,
     * so the next onDraw shows the new layer.
     */
    public class RedrawTask extends MyAsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voidArr) {
            BlurEffectView.this.renderBlur();
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            BlurEffectView.this.invalidate();
        }
    }

    /**
     * Cancels any previous task, with interruption requested, and starts a fresh one, so each
     * setter call restarts rendering with the latest values.
     */
    public void startBlurTask() {
        if (this.blurTask != null) {
            this.blurTask.cancel(true);
            this.blurTask = new RedrawTask();
            this.blurTask.execute(new Void[0]);
            return;
        }
        this.blurTask = new RedrawTask();
        this.blurTask.execute(new Void[0]);
    }

    /**
     * Prepares the source at exactly width x height, an empty result bitmap of the same size and
     * config, and a cursor scaled to 40 dp.
     */
    public BlurEffectView(Context context, Bitmap originBitmap, int width, int height, int cursorResId) {
        super(context);
        new Matrix();
        this.transformMatrix = new Matrix();
        this.inverseMatrix = new Matrix();
        this.mode = 0;
        this.angleMotion = 0.0f;
        this.blurRadius = 0.0f;
        this.fadeRadial = 0.0f;
        this.sizeFocal = 50.0f;
        this.strokeSize = 50.0f;
        this.hardness = 50.0f;
        this.touchPoint = new float[2];
        this.mappedPoint = new float[2];
        // Images wider than 1200 px are first reduced to 1200 px wide; the next line then scales
        // to the requested size in any case.
        sourceBitmap = originBitmap.getWidth() > 1200 ? downscale(originBitmap) : originBitmap;

        this.sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);

        this.resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        this.cursorBitmap = BitmapFactory.decodeResource(getResources(), cursorResId);
        int cursorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, context.getResources()
                .getDisplayMetrics());
        this.cursorBitmap = Bitmap.createScaledBitmap(cursorBitmap, cursorSize, cursorSize, false);
        initBlurBitmap();
        updatePaint();
        initMatrix();
        new Handler();
        // SRC_OUT mode that onDraw uses to let the blur layer fill only the transparent part of
        // the result bitmap.
        this.xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        resultCanvas = new Canvas();
    }

    /**
     * Only sets the numeric defaults; the bitmaps, paints and display matrix stay null, so drawing
     * needs the other constructor.
     */
    public BlurEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Matrix();
        this.transformMatrix = new Matrix();
        this.inverseMatrix = new Matrix();
        this.mode = 0;
        this.angleMotion = 0.0f;
        this.blurRadius = 0.0f;
        this.fadeRadial = 0.0f;
        this.sizeFocal = 50.0f;
        this.strokeSize = 50.0f;
        this.hardness = 50.0f;
        this.touchPoint = new float[2];
        this.mappedPoint = new float[2];
    }

    public final void initBlurBitmap() {
        blurPaint = new Paint();
        blurPaint.setAlpha(255);
        blurBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        blurCanvas = new Canvas(blurBitmap);
        fadePaint = new Paint();
    }

    public final void initMatrix() {
        displayMatrix = new Matrix();
    }

    /**
     * Synchronized on the view, the same lock onDraw holds while copying blurBitmap, so a draw
     * never copies a half-rendered layer.
     */
    public final synchronized void renderBlur() {
        int a;
        float scaleFactor;
        // Clears the previous render and resets the matrix, so the transforms below accumulate
        // from identity on each call.
        blurCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        transformMatrix.reset();
        if (mode == 0) {
            // Stacked copies scaled around the focal point
            for (int i = 0; i < 15; i++) {
                blurCanvas.setMatrix(transformMatrix);
                blurCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, blurPaint);
                // Scales compound across iterations: with blurFocal 0.01 the copy drawn in
                // iteration 3 carries 1 * 1.01 * 1.02 ≈ 1.03.
                scaleFactor = 1.0f + (((float) i) * blurFocal);
                transformMatrix.postScale(scaleFactor, scaleFactor, focalPoint[0], focalPoint[1]);
                // The alpha set here applies to the next iteration's draw; the first draw uses
                // whatever alpha blurPaint already holds.
                if (i == 0) {
                    a = 255;
                } else if (i < 4) {
                    a = IntRangeMapper.map(i, 155, 15, 255);
                } else {
                    a = IntRangeMapper.map(i, 155, 15, 155);
                }

                if (a < 0) {
                    a = 0;
                }
                blurPaint.setAlpha(a);
            }
        } else if (mode == 1) {
            // Stacked copies shifted back and forth along the motion direction
            for (int i2 = 0; i2 < 20; i2++) {
                blurCanvas.setMatrix(transformMatrix);
                blurCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, blurPaint);
                // With motion 2 and angleMotion 4, step 1 gives distance 10, dx 6, dy 8; steps
                // where dx is negative keep the previous offset.
                float distance = motion * ((float) i2) * 5.0f;
                float dx = distance - (angleMotion * ((float) i2));
                float dy = (float) Math.sqrt((distance * distance) - (dx * dx));
                if (dx < 0.0f) {
                    continue;
                } else {
                    // Even steps move forward and odd steps move back, and the offsets accumulate,
                    // so copies spread along both directions of the motion.
                    if (i2 % 2 == 0) {
                        transformMatrix.postTranslate(dx, dy);
                    } else {
                        transformMatrix.postTranslate(-dx, -dy);
                    }
                    if (i2 == 0) {
                        a = 255;
                    } else if (i2 < 4) {
                        a = IntRangeMapper.map(i2, 155, 20, 255);
                    } else {
                        a = (int) MathUtil.subtractScaledProduct(i2, 100.0f, 20.0f, 100.0f);
                    }
                    blurPaint.setAlpha(a);
                }
            }
        } else if (mode == 2) {
            // Stacked copies rotated around the focal point
            for (int i3 = 0; i3 < 15; i3++) {
                blurCanvas.setMatrix(transformMatrix);
                blurCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, blurPaint);
                // Rotation compounds: with blurRadius 2, successive copies turn by a further 0, 2,
                // 4, 6… degrees around the focal point.
                transformMatrix.postRotate(((float) i3) * blurRadius, focalPoint[0], focalPoint[1]);
                if (i3 == 0) {
                    a = 255;
                } else if (i3 < 4) {
                    // fadeRadial dims every copy after the first: i3 = 3 with fadeRadial 20 gives
                    // 255 - 31 - 20 = 204; negative results clamp to 0.
                    a = (int) (255.0f - (((float) i3) * 155.0f) / 15.0f - fadeRadial);
                } else {
                    a = (int) (MathUtil.subtractScaledProduct(i3, 100.0f, 15.0f, 100.0f) - fadeRadial);
                }

                if (a < 0) {
                    a = 0;
                }
                blurPaint.setAlpha(a);
            }
        }
    }

    /**
     * Builds a new mask paint; drawn with SRC_OUT over opaque pixels, its filled circle punches a
     * hole whose edge softness comes from hardness.
     */
    public void updatePaint() {
        maskPaint = new Paint();
        maskPaint.setAlpha(255);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);

        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeWidth(strokeSize);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        // Hardness 100 or more, or a non-positive stroke, gives a hard edge; hardness 0 or less
        // uses 0.9 x stroke, so a stroke of 50 gives a blur radius of 45.
        if (hardness >= 100.0f || strokeSize <= 0.0f) {
            maskPaint.setMaskFilter(null);
        } else if (hardness <= 0.0f) {

            maskPaint.setMaskFilter(new BlurMaskFilter((strokeSize * 1.8f) / 2, BlurMaskFilter.Blur.NORMAL));
        } else {

            maskPaint.setMaskFilter(new BlurMaskFilter(ScaledProduct.scaledProductDivided(100.0f, hardness, strokeSize, 1.8f, 200.0f), BlurMaskFilter.Blur.NORMAL));

        }
    }

    /**
     * Scales uniformly so the width becomes 1200: a 2400x1600 image gives a factor of 0.5 and a
     * 1200x800 result.
     */
    public Bitmap downscale(Bitmap original) {
        float factorScale = 1200f / original.getWidth();

        return Bitmap.createScaledBitmap(original, (int) (original.getWidth() * factorScale), (int) (original.getHeight() * factorScale),false);
    }

    /**
     * Repeats only updatePaint's mask-filter choice on the existing maskPaint, so updatePaint must
     * have created it first.
     */
    public void updateMaskFilter() {
        if (hardness >= 100.0f || strokeSize <= 0.0f) {
            this.maskPaint.setMaskFilter(null);
        } else if (hardness <= 0.0f) {
            this.maskPaint.setMaskFilter(new BlurMaskFilter((1.8f * this.strokeSize) / 2.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            this.maskPaint.setMaskFilter(new BlurMaskFilter((ScaledProduct.scaledProductDivided(100.0f, this.hardness, this.strokeSize, 1.8f, 200.0f)), BlurMaskFilter.Blur.NORMAL));
        }
    }

    /**
     * Renders on the caller's thread, waiting for the lock if a task is rendering, and returns a
     * separate copy of the blur layer.
     */
    public Bitmap getBitmap() {
        renderBlur();
        Bitmap result = Bitmap.createBitmap(blurBitmap.getWidth(), blurBitmap.getHeight(), blurBitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(blurBitmap, 0.0f, 0.0f, null);
        return result;
    }

    /**
     * Step length in mode 1, since copy i is shifted by a distance of motion * i * 5.
     */
    public float getDistanceMotion() {
        return motion * 5.0f;
    }

    /**
     * Length of the matrix's x column, so rotation does not change the result: a 90° turn at scale
     * 2 has scaleX 0 and skewY 2, giving 2.
     */
    public float getScale() {
        this.displayMatrix.getValues(this.matrixValues);
        float f = this.matrixValues[Matrix.MSCALE_X];
        float skewY = this.matrixValues[Matrix.MSKEW_Y];
        return (float) Math.sqrt((skewY * skewY) + (f * f));
    }

    public float getXScale() {
        this.displayMatrix.getValues(this.matrixValues);
        return this.matrixValues[Matrix.MSCALE_X];
    }

    public float getYScale() {
        this.displayMatrix.getValues(this.matrixValues);
        return this.matrixValues[Matrix.MSCALE_Y];
    }

    public void setMotionDistance(float pScale, int index) {
        this.motion = pScale;
        startBlurTask();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The inverse is refreshed on each draw, so touch mapping uses the matrix the frame was
        // last drawn with.
        canvas.setMatrix(this.displayMatrix);
        this.displayMatrix.invert(this.inverseMatrix);
        canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
        Bitmap newBlurBitmap;
        // Copying under the render lock lets the background render keep writing blurBitmap while
        // this frame draws the copy.
        synchronized (this) {
            newBlurBitmap = Bitmap.createBitmap(this.blurBitmap);
        }
        Bitmap newResultBitmap = Bitmap.createBitmap(this.resultBitmap);
        // After setup and after DOWN, MOVE or UP the two x values are equal, so this branch runs
        // in those states.
        if (this.focalPoint[0] == this.mappedPoint[0]) {
            int i = this.mode;
            if (i == 0) {
                // Rebuilds the composite: source, then the soft mask circle cutting a hole, then
                // the blur layer with SRC_OUT filling only that hole.
                this.resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                this.resultCanvas.setBitmap(resultBitmap);
                this.resultCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
                this.resultCanvas.drawCircle(focalPoint[0], focalPoint[1], sizeFocal, maskPaint);
                fadePaint.setXfermode(xferMode);
                this.resultCanvas.drawBitmap(newBlurBitmap, 0.0f, 0.0f, fadePaint);
                fadePaint.setXfermode(null);
                canvas.drawBitmap(this.resultBitmap, 0.0f, 0.0f, fadePaint);
            } else if (i == 2 || i == 1) {
                canvas.drawBitmap(newBlurBitmap, 0.0f, 0.0f, fadePaint);
            }
        }
        // Modes 0 and 2 also draw the cursor centred on the touch point; mode 1 shows no cursor.
        if (mode != 1) {
            canvas.drawBitmap(newBlurBitmap, 0.0f, 0.0f, this.fadePaint);
            canvas.drawBitmap(cursorBitmap,
                    touchPoint[0] - (((float) cursorBitmap.getWidth()) / 2.0f),
                    touchPoint[1] - (((float) this.cursorBitmap.getHeight()) / 2.0f), null);
        }
        // Both copies are released each frame so the per-draw allocations do not pile up.
        newResultBitmap.recycle();
        newBlurBitmap.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        this.mappedPoint[0] = x;
        this.mappedPoint[1] = y;
        // Turns screen coordinates into source-bitmap coordinates, matching what onDraw draws
        // through displayMatrix.
        this.inverseMatrix.mapPoints(this.mappedPoint);
        int action = event.getAction();
        // DOWN and MOVE only move the focus and cursor and redraw; UP also starts a new render
        // around the final point; other actions change nothing.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                this.focalPoint[0] = this.mappedPoint[0];
                this.focalPoint[1] = this.mappedPoint[1];
                startBlurTask();
                return true;
            } else if (action != MotionEvent.ACTION_MOVE) {
                return true;
            }
        }
        this.touchPoint[0] = this.mappedPoint[0];
        this.touchPoint[1] = this.mappedPoint[1];
        this.focalPoint[0] = this.mappedPoint[0];
        this.focalPoint[1] = this.mappedPoint[1];
        invalidate();
        return true;
    }

    public void setAngleMotion(float angleDistance) {
        this.angleMotion = angleDistance;
        startBlurTask();
    }

    public void setBlurFocal(float blurFocal) {
        this.blurFocal = blurFocal;
        startBlurTask();
    }

    /**
     * The value goes straight to Paint alpha, whose range is 0 to 255; it dims the blur layer and
     * composite that onDraw draws.
     */
    public void setFadeFocal(float percentAlpha) {
        fadePaint.setAlpha((int) percentAlpha);
        startBlurTask();
    }

    public void setFadeMotion(int percentAlpha) {
        startBlurTask();
    }

    public void setFadeRadial(float percentAlpha) {
        fadeRadial = percentAlpha;
        startBlurTask();
    }

    /**
     * Rebuilds the mask filter before rendering so the next mode 0 composite uses the new edge
     * softness.
     */
    public void setHardness(float val) {
        this.hardness = val;
        updateMaskFilter();
        startBlurTask();
    }

    /**
     * Copies the matrix, puts the focal point, mapped point and cursor at the bitmap's centre, and
     * shrinks the cursor by the display scale.
     */
    public void setMatrixSetup(Matrix pSetup) {
        this.displayMatrix.set(pSetup);
        float[] fArr = new float[2];
        // Integer division: a width of 1001 gives a centre x of 500.
        fArr[0] = (float) (this.sourceBitmap.getWidth() / 2);
        fArr[1] = (float) (this.sourceBitmap.getHeight() / 2);
        this.focalPoint = fArr;
        fArr = new float[2];
        // Separate arrays keep later touch writes to one point from moving the others.
        fArr[0] = this.focalPoint[0];
        fArr[1] = this.focalPoint[1];
        this.mappedPoint = fArr;
        fArr = new float[2];
        fArr[0] = this.focalPoint[0];
        fArr[1] = this.focalPoint[1];
        this.touchPoint = fArr;
        // Dividing by the display scale keeps the cursor about 40 dp on screen: at scale 2 it
        // becomes half as many bitmap pixels, then drawn at twice the size.
        cursorBitmap = Bitmap.createScaledBitmap(cursorBitmap,
                (int) (((float) this.cursorBitmap.getWidth()) / getScale()),
                (int) (((float) this.cursorBitmap.getHeight()) / getScale()), false);
        invalidate();
    }

    /**
     * Mode 0 gets a fresh mask paint because only that mode draws the mask circle.
     */
    public void setModeView(int mode) {
        this.mode = mode;
        if (this.mode == 0) {
            updatePaint();
        }
        startBlurTask();
    }

    /**
     * The circle radius and the mask blur share this one value, so the mask filter is rebuilt
     * before re-rendering.
     */
    public void setSizeFocal(float pFocal) {
        this.sizeFocal = pFocal;
        this.strokeSize = pFocal;
        updateMaskFilter();
        startBlurTask();
    }

    /**
     * Degrees of extra rotation per copy in mode 2.
     */
    public void setValueBlurRadius(float fp) {
        this.blurRadius = fp;
        startBlurTask();
    }
}
