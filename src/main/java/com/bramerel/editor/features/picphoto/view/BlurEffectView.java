/*
 * Shows a photo with one of four blur styles layered over it and lets the user drag a focal point.
 * Setters store a parameter and call refreshBlur, which replaces any running BlurTask. The task
 * repaints drawTriptTemp from originalBitmap off the UI thread, either by stacking fading copies
 * that are scaled, shifted or rotated (modes 0 to 2) or by one RenderScript Gaussian pass (mode
 * 3), then invalidates the view. onDraw paints originalBitmap under the view matrix and composites
 * bitmap over it, in mode 0 through tempBitmap with a soft circle cut at the focal point.
 * setMatrixSetup must run before touch handling or any mode other than 3, since it creates
 * focalCoordinates and the inverse matrix used to map touches.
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

import matrixutil.MatrixUtils;

import java.util.concurrent.RejectedExecutionException;

import app.mathutil.ScaledProduct;

import app.sticker.MathUtil;

import util.IntRangeMapper;

public class BlurEffectView extends View {
    /**
     * Blurred layer drawn over the original in onDraw; its size also sets the size of getBitmap's
     * result. Like the canvases, paints, bitmapScale and originalBitmap, it must be assigned by
     * the owner before the view draws.
     */
    public Bitmap bitmap;
    public BlurTask blurTask;
    /**
     * Scratch canvas that onDraw points at tempBitmap in mode 0 to cut the focal circle.
     */
    public Canvas blurTriptTemp;
    public Bitmap tempBitmap;
    public Matrix bitmapMatrix = new Matrix();
    /**
     * Canvas each blur pass clears and repaints; BlurTask writes to it from its background thread.
     */
    public Canvas drawTriptTemp;
    /**
     * Focal point in bitmap pixel coordinates. It is the centre for mode 0 scaling, mode 2
     * rotation, the mode 0 circle and the frame icon.
     */
    public float[] focalCoordinates;
    public float focalSize = 50.0f;
    public float brushSize = 50.0f;
    public Paint focalTransparentCircle;
    public float motionDistance = 0.0f;
    public Bitmap frameIcon;
    public float[] mxy = new float[9];
    /**
     * Reset to blurViewMatrix at the start of each blur pass and read by getXScale and getYScale.
     */
    public Matrix bitmapScale;
    public Matrix blurViewMatrix = new Matrix();
    /**
     * Inverse of the matrix given to setMatrixSetup; maps view touches into bitmap coordinates.
     */
    public Matrix invertMatrix = new Matrix();
    public Bitmap originalBitmap;
    public Paint blurPaint;
    public Paint originalPaint;
    public PorterDuffXfermode focalXfermode;
    public Context renderContext;
    /**
     * 0 gives scaled copies with a focal circle, 1 shifted copies, 2 rotated copies and 3 a
     * Gaussian blur; any other value draws only the original.
     */
    public int viewMode = 3;
    public float angleFactor = 0.0f;
    public float blurRadius = 0.0f;
    /**
     * Gaussian radius for mode 3, set by setBlur; no paint alpha reads it.
     */
    public float alpha = 10.0f;
    public float alphaFactor = 0.0f;
    public float blurFocal;
    /**
     * Edge hardness of the focal circle from 0 to 100. At 100 or more the edge is hard; at 0 or
     * less the mask blur is widest.
     */
    public float focalProbability = 50.0f;
    /**
     * True only while getBitmap renders, so onDraw leaves out the frame icon.
     */
    public boolean refreshBitmap = false;

    public class BlurTask extends MyAsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voidArr) {
            BlurEffectView.this.drawTriptTemp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // bitmapMatrix accumulates transforms across loop iterations, so each pass must start
            // it as identity.
            BlurEffectView.this.bitmapMatrix.reset();
            BlurEffectView.this.bitmapScale.reset();
            BlurEffectView.this.bitmapScale.set(BlurEffectView.this.blurViewMatrix);
            int mode = BlurEffectView.this.viewMode;
            if (mode == 0) {
                // Stack fading copies of the bitmap, each scaled further around the focal point
                for (int copy = 0; copy < 15; copy++) {
                    // Scales compound because each copy uses the transform built by earlier
                    // iterations. With blurFocal 0.01, copy 1 is drawn at 1.0, copy 2 at 1.01 and
                    // copy 3 at 1.01 × 1.02 ≈ 1.030.
                    BlurEffectView.this.drawTriptTemp.setMatrix(BlurEffectView.this.bitmapMatrix);
                    BlurEffectView.this.drawTriptTemp.drawBitmap(BlurEffectView.this.originalBitmap, 0.0f, 0.0f, BlurEffectView.this.blurPaint);
                    float step = copy;
                    float scale = (BlurEffectView.this.blurFocal * step) + 1.0f;
                    BlurEffectView.this.bitmapMatrix.postScale(scale, scale, BlurEffectView.this.focalCoordinates[0], BlurEffectView.this.focalCoordinates[1]);
                    // The alpha chosen here only affects the next iteration's draw. The first copy
                    // uses whatever alpha blurPaint already holds, and the second is drawn at 255.
                    int copyAlpha = 255;
                    if (copy != 0) {
                        if (copy < 4) {
                            copyAlpha = IntRangeMapper.map(copy, 155, 15, 255);
                        } else {
                            copyAlpha = IntRangeMapper.map(copy, 155, 15, 155);
                        }
                    }
                    if (copyAlpha < 0) {
                        copyAlpha = 0;
                    }
                    BlurEffectView.this.blurPaint.setAlpha(copyAlpha);
                }
            } else if (mode == 1) {
                // Stack fading copies of the bitmap, shifted alternately in both directions
                for (int copy = 0; copy < 20; copy++) {
                    BlurEffectView.this.drawTriptTemp.setMatrix(BlurEffectView.this.bitmapMatrix);
                    BlurEffectView.this.drawTriptTemp.drawBitmap(BlurEffectView.this.originalBitmap, 0.0f, 0.0f, BlurEffectView.this.blurPaint);
                    float step = copy;
                    // Example with motionDistance 1 and angleFactor 3 at copy 2: distance is 10,
                    // dx is 10 − 6 = 4 and dy is √(100 − 16) ≈ 9.17, a shift of length 10 whose
                    // direction tilts as angleFactor grows.
                    float distance = BlurEffectView.this.motionDistance * step * 5.0f;
                    float dx = distance - (BlurEffectView.this.angleFactor * step);
                    float dy = (float) Math.sqrt((distance * distance) - (dx * dx));
                    // dx equals step × (5·motionDistance − angleFactor), so every copy after the
                    // first has the same sign. When angleFactor exceeds 5·motionDistance, no copy
                    // is shifted and none gets a new alpha.
                    if (!(dx < 0.0f)) {
                        // Odd copies shift the other way; because shifts accumulate, the stack
                        // swings from one side of the original to the other.
                        if (copy % 2 != 0) {
                            dx = -dx;
                            dy = -dy;
                        }
                        BlurEffectView.this.bitmapMatrix.postTranslate(dx, dy);
                        int copyAlpha = copy == 0 ? 255 : copy < 4 ? IntRangeMapper.map(copy, 155, 20, 255) : (int) MathUtil.subtractScaledProduct(step, 100.0f, 20.0f, 100.0f);
                        BlurEffectView.this.blurPaint.setAlpha(copyAlpha);
                    }
                }
            } else if (mode == 2) {
                // Stack fading copies of the bitmap, rotated around the focal point
                for (int copy = 0; copy < 15; copy++) {
                    BlurEffectView.this.drawTriptTemp.setMatrix(BlurEffectView.this.bitmapMatrix);
                    BlurEffectView.this.drawTriptTemp.drawBitmap(BlurEffectView.this.originalBitmap, 0.0f, 0.0f, BlurEffectView.this.blurPaint);
                    float step = copy;
                    // Rotations accumulate in degrees, so copy n is drawn turned by blurRadius ×
                    // n(n−1)/2. With blurRadius 0.5, copy 3 sits at 1.5°.
                    BlurEffectView.this.bitmapMatrix.postRotate(BlurEffectView.this.blurRadius * step, BlurEffectView.this.focalCoordinates[0], BlurEffectView.this.focalCoordinates[1]);
                    int stepAlpha;
                    if (copy == 0) {
                        stepAlpha = 255;
                    } else {
                        // alphaFactor from setFadeRadial fades every copy after the first; the
                        // result is clamped at 0 below.
                        stepAlpha = (int) ((copy < 4 ? IntRangeMapper.map(copy, 155, 15, 255) : MathUtil.subtractScaledProduct(step, 100.0f, 15.0f, 100.0f)) - BlurEffectView.this.alphaFactor);
                    }
                    if (stepAlpha < 0) {
                        stepAlpha = 0;
                    }
                    BlurEffectView.this.blurPaint.setAlpha(stepAlpha);
                }
            } else if (mode == 3) {
                BlurEffectView.this.drawTriptTemp.setMatrix(BlurEffectView.this.bitmapMatrix);
                // A single Gaussian pass at radius alpha. ScriptIntrinsicBlur accepts radii above
                // 0 and up to 25.
                BlurEffectView.this.drawTriptTemp.drawBitmap(BlurEffectView.this.blurBitmap(BlurEffectView.this.originalBitmap, BlurEffectView.this.alpha), 0.0f, 0.0f, null);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void r2) {
            // Runs on the UI thread so onDraw shows the new layer.
            BlurEffectView.this.invalidate();
        }
    }

    /**
     * Asks any running task to cancel, then starts a new one so only the latest parameters are
     * rendered. If the executor throws RejectedExecutionException, it is swallowed and that
     * refresh is skipped.
     */
    public void refreshBlur() {
        try {
            if (this.blurTask != null) {
                this.blurTask.cancel(true);
            }
            this.blurTask = new BlurTask();
            this.blurTask.execute(new Void[0]);
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Stores the Gaussian radius. Outside mode 3 it only restarts the task; in mode 3 it repeats
     * the task's mode 3 work on the calling thread and redraws at once.
     */
    public void setBlur(float radius) {
        this.alpha = radius;
        if (this.viewMode != 3) {
            refreshBlur();
            return;
        }
        this.drawTriptTemp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.bitmapMatrix.reset();
        this.bitmapScale.reset();
        this.bitmapScale.set(this.blurViewMatrix);
        this.drawTriptTemp.setMatrix(this.bitmapMatrix);
        this.drawTriptTemp.drawBitmap(blurBitmap(this.originalBitmap, this.alpha), 0.0f, 0.0f, null);
        invalidate();
    }

    public BlurEffectView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Builds the paint for the mode 0 focal circle. SRC_OUT keeps the source only where the
     * destination is transparent, so over opaque pixels of the sharp copy it erases a hole, and
     * the blur mask filter softens the hole's edge. setHardness and setSizeFocal reuse this paint,
     * so it must be built first.
     */
    public void initPaint() {
        this.focalTransparentCircle = new Paint();
        this.focalTransparentCircle.setAlpha(255);
        this.focalTransparentCircle.setAntiAlias(true);
        this.focalTransparentCircle.setStyle(Paint.Style.FILL);
        this.focalTransparentCircle.setStrokeJoin(Paint.Join.ROUND);
        this.focalTransparentCircle.setStrokeCap(Paint.Cap.ROUND);
        this.focalTransparentCircle.setStrokeWidth(this.brushSize);
        this.focalTransparentCircle.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // With brushSize 50 and hardness 0, the mask radius is 50 × 1.8 / 2 = 45. Hardness of 100
        // or more, or a zero brush, leaves the edge hard.
        if (this.focalProbability < 100.0f && this.brushSize > 0.0f) {
            if (this.focalProbability <= 0.0f) {
                this.focalTransparentCircle.setMaskFilter(new BlurMaskFilter((this.brushSize * 1.8f) / 2.0f, BlurMaskFilter.Blur.NORMAL));
                return;
            }
            this.focalTransparentCircle.setMaskFilter(new BlurMaskFilter(ScaledProduct.scaledProductDivided(100.0f, this.focalProbability, this.brushSize, 1.8f, 200.0f), BlurMaskFilter.Blur.NORMAL));
            return;
        }
        this.focalTransparentCircle.setMaskFilter(null);
    }

    /**
     * Blurs a copy of the bitmap with ScriptIntrinsicBlur and returns a new bitmap of the same
     * size and config. The U8_4 element expects 4-byte pixels such as ARGB_8888. Each call creates
     * and destroys its own RenderScript context, and below API 17, where ScriptIntrinsicBlur does
     * not exist, it returns null.
     */
    public Bitmap blurBitmap(Bitmap bitmap, float radius) {
        Bitmap input = Bitmap.createBitmap(bitmap);
        RenderScript renderScript = RenderScript.create(this.renderContext);
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, input, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        Allocation outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            inputAllocation.destroy();
            outputAllocation.destroy();
            renderScript.destroy();
            return null;
        }
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blur.setRadius(radius);
        blur.setInput(inputAllocation);
        blur.forEach(outputAllocation);
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), input.getConfig());
        outputAllocation.copyTo(output);
        blur.destroy();
        inputAllocation.destroy();
        outputAllocation.destroy();
        renderScript.destroy();
        return output;
    }

    /**
     * Applies the same three-way choice as initPaint to the existing paint after hardness or size
     * changes.
     */
    public void updateMaskFilter() {
        if (this.focalProbability >= 100.0f || this.brushSize <= 0.0f) {
            this.focalTransparentCircle.setMaskFilter(null);
        } else if (this.focalProbability <= 0.0f) {
            this.focalTransparentCircle.setMaskFilter(new BlurMaskFilter((this.brushSize * 1.8f) / 2.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            this.focalTransparentCircle.setMaskFilter(new BlurMaskFilter(ScaledProduct.scaledProductDivided(100.0f, this.focalProbability, this.brushSize, 1.8f, 200.0f), BlurMaskFilter.Blur.NORMAL));
        }
    }

    /**
     * Renders the composite at the bitmap's own pixel size. The view matrix is swapped for
     * identity and refreshBitmap is set so onDraw skips the frame icon; both are then restored,
     * leaving blurViewMatrix as the saved copy rather than the earlier object.
     */
    public Bitmap getBitmap() {
        this.refreshBitmap = true;
        Bitmap result = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), this.bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix(this.blurViewMatrix);
        this.blurViewMatrix.reset();
        draw(canvas);
        this.refreshBitmap = false;
        this.blurViewMatrix = matrix;
        return result;
    }

    /**
     * In mode 1 a copy's shift length is motionDistance × 5 × step, so this is the shift for one
     * step.
     */
    public float getDistanceMotion() {
        return this.motionDistance * 5.0f;
    }

    public float getXScale() {
        // mxy is a shared buffer that getYScale also overwrites.
        this.bitmapScale.getValues(this.mxy);
        return this.mxy[Matrix.MSCALE_X];
    }

    public float getYScale() {
        this.bitmapScale.getValues(this.mxy);
        return this.mxy[Matrix.MSCALE_Y];
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.setMatrix(this.blurViewMatrix);
        canvas.drawBitmap(this.originalBitmap, 0.0f, 0.0f, null);
        Bitmap createBitmap = Bitmap.createBitmap(this.bitmap);
        Bitmap createBitmap2 = Bitmap.createBitmap(this.tempBitmap);
        int i = this.viewMode;
        if (i == 0) {
            // Rebuilds tempBitmap as the sharp original with the focal circle erased, merges the
            // blurred copy using focalXfermode, and shows the result with originalPaint, whose
            // alpha setFadeFocal sets.
            this.blurTriptTemp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.blurTriptTemp.setBitmap(this.tempBitmap);
            this.blurTriptTemp.drawBitmap(this.originalBitmap, 0.0f, 0.0f, null);
            this.blurTriptTemp.drawCircle(this.focalCoordinates[0], this.focalCoordinates[1], this.focalSize, this.focalTransparentCircle);
            this.originalPaint.setXfermode(this.focalXfermode);
            this.blurTriptTemp.drawBitmap(createBitmap, 0.0f, 0.0f, this.originalPaint);
            // Cleared so the following draw of tempBitmap uses plain blending.
            this.originalPaint.setXfermode(null);
            canvas.drawBitmap(this.tempBitmap, 0.0f, 0.0f, this.originalPaint);
        } else if (i == 2 || i == 1) {
            // Lays the blurred copy over the original, faded by originalPaint's alpha.
            canvas.drawBitmap(createBitmap, 0.0f, 0.0f, this.originalPaint);
        } else if (i == 3) {
            // Covers the original fully with the Gaussian result.
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, null);
        }
        // The frame icon marks the focal point only in modes 0 and 2 and is left out of
        // getBitmap's export.
        if (this.viewMode != 1 && this.viewMode != 3 && !this.refreshBitmap) {
            this.refreshBitmap = false;
            canvas.drawBitmap(this.frameIcon, this.focalCoordinates[0] - (this.frameIcon.getWidth() / 2), this.focalCoordinates[1] - (this.frameIcon.getHeight() / 2), null);
        }
        createBitmap2.recycle();
        createBitmap.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touches are mapped into bitmap coordinates. Down and move shift the focal point and
        // redraw at once, so the mode 0 circle follows the finger over the existing blur. Lifting
        // reruns the blur for the new centre, and returning true for every action keeps the whole
        // gesture coming here.
        float[] fArr = {motionEvent.getX(), motionEvent.getY()};
        this.invertMatrix.mapPoints(fArr);
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    this.focalCoordinates[0] = fArr[0];
                    this.focalCoordinates[1] = fArr[1];
                } else {
                    return true;
                }
            } else {
                refreshBlur();
                return true;
            }
        } else {
            this.focalCoordinates[0] = fArr[0];
            this.focalCoordinates[1] = fArr[1];
        }
        invalidate();
        return true;
    }

    /**
     * In mode 1, larger values lower dx and raise dy for each copy.
     */
    public void setAngleMotion(float f) {
        this.angleFactor = f;
        refreshBlur();
    }

    /**
     * Mode 0: per-copy growth of the scale factor.
     */
    public void setBlurFocal(float f) {
        this.blurFocal = f;
        refreshBlur();
    }

    /**
     * Alpha from 0 to 255 for the blurred layer in modes 0 to 2; fractions are truncated.
     */
    public void setFadeFocal(float f) {
        this.originalPaint.setAlpha((int) f);
        refreshBlur();
    }

    public void setFadeMotion(int i) {
        refreshBlur();
    }

    public void setFadeRadial(float f) {
        this.alphaFactor = f;
        refreshBlur();
    }

    public void setHardness(float f) {
        // Hardness percent; rebuilding the mask filter needs initPaint to have run.
        this.focalProbability = f;
        updateMaskFilter();
        refreshBlur();
    }

    /**
     * Installs the view matrix and its inverse, recentres the focal point and sizes the frame icon
     * to 30 dp divided by MatrixUtils.getScale(matrix). For example, 60 px with a getScale of 0.5
     * gives a 120 px icon.
     */
    public void setMatrixSetup(Matrix matrix) {
        this.bitmapScale.set(matrix);
        this.blurViewMatrix.set(matrix);
        this.bitmapScale.invert(this.invertMatrix);
        // Integer division, so a 1001 px wide bitmap gives a centre x of 500.
        this.focalCoordinates = new float[]{this.originalBitmap.getWidth() / 2, this.originalBitmap.getHeight() / 2};
        int size = (int) ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, this.renderContext.getResources().getDisplayMetrics()) / MatrixUtils.getScale(matrix));
        this.frameIcon = Bitmap.createScaledBitmap(this.frameIcon, size, size, false);
        invalidate();
    }

    public void setModeView(int i) {
        this.viewMode = i;
        // Mode 0 draws with the focal paint, so switching to it builds that paint first.
        if (i == 0) {
            initPaint();
        }
        refreshBlur();
    }

    /**
     * One value sets both the circle radius drawn in onDraw and the brush size that scales its
     * soft edge.
     */
    public void setSizeFocal(float f) {
        this.focalSize = f;
        this.brushSize = f;
        updateMaskFilter();
        refreshBlur();
    }

    public void setValueBlurRadius(float f) {
        // Mode 2: degrees added to the rotation step of each copy.
        this.blurRadius = f;
        refreshBlur();
    }
}
