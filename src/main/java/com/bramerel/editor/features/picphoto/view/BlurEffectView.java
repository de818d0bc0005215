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
    public Bitmap bitmap;
    public BlurTask blurTask;
    public Canvas blurTriptTemp;
    public Bitmap tempBitmap;
    public Matrix bitmapMatrix = new Matrix();
    public Canvas drawTriptTemp;
    public float[] focalCoordinates;
    public float focalSize = 50.0f;
    public float brushSize = 50.0f;
    public Paint focalTransparentCircle;
    public float motionDistance = 0.0f;
    public Bitmap frameIcon;
    public float[] mxy = new float[9];
    public Matrix bitmapScale;
    public Matrix blurViewMatrix = new Matrix();
    public Matrix invertMatrix = new Matrix();
    public Bitmap originalBitmap;
    public Paint blurPaint;
    public Paint originalPaint;
    public PorterDuffXfermode focalXfermode;
    public Context renderContext;
    public int viewMode = 3;
    public float angleFactor = 0.0f;
    public float blurRadius = 0.0f;
    public float alpha = 10.0f;
    public float alphaFactor = 0.0f;
    public float blurFocal;
    public float focalProbability = 50.0f;
    public boolean refreshBitmap = false;

    public class BlurTask extends MyAsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voidArr) {
            BlurEffectView.this.drawTriptTemp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            BlurEffectView.this.bitmapMatrix.reset();
            BlurEffectView.this.bitmapScale.reset();
            BlurEffectView.this.bitmapScale.set(BlurEffectView.this.blurViewMatrix);
            int i = BlurEffectView.this.viewMode;
            if (i == 0) {
                // Stack fading copies of the bitmap, each scaled further around the focal point
                for (int i2 = 0; i2 < 15; i2++) {
                    BlurEffectView.this.drawTriptTemp.setMatrix(BlurEffectView.this.bitmapMatrix);
                    BlurEffectView.this.drawTriptTemp.drawBitmap(BlurEffectView.this.originalBitmap, 0.0f, 0.0f, BlurEffectView.this.blurPaint);
                    float f = i2;
                    float f2 = (BlurEffectView.this.blurFocal * f) + 1.0f;
                    BlurEffectView.this.bitmapMatrix.postScale(f2, f2, BlurEffectView.this.focalCoordinates[0], BlurEffectView.this.focalCoordinates[1]);
                    int i3 = 255;
                    if (i2 != 0) {
                        if (i2 < 4) {
                            i3 = IntRangeMapper.map(i2, 155, 15, 255);
                        } else {
                            i3 = IntRangeMapper.map(i2, 155, 15, 155);
                        }
                    }
                    if (i3 < 0) {
                        i3 = 0;
                    }
                    BlurEffectView.this.blurPaint.setAlpha(i3);
                }
            } else if (i == 1) {
                // Stack fading copies of the bitmap, shifted alternately in both directions
                for (int i4 = 0; i4 < 20; i4++) {
                    BlurEffectView.this.drawTriptTemp.setMatrix(BlurEffectView.this.bitmapMatrix);
                    BlurEffectView.this.drawTriptTemp.drawBitmap(BlurEffectView.this.originalBitmap, 0.0f, 0.0f, BlurEffectView.this.blurPaint);
                    float f4 = i4;
                    float f3 = BlurEffectView.this.motionDistance * f4 * 5.0f;
                    float f5 = f3 - (BlurEffectView.this.angleFactor * f4);
                    float sqrt = (float) Math.sqrt((f3 * f3) - (f5 * f5));
                    if (!(f5 < 0.0f)) {
                        if (i4 % 2 != 0) {
                            f5 = -f5;
                            sqrt = -sqrt;
                        }
                        BlurEffectView.this.bitmapMatrix.postTranslate(f5, sqrt);
                        int subtractMultiply = i4 == 0 ? 255 : i4 < 4 ? IntRangeMapper.map(i4, 155, 20, 255) : (int) MathUtil.subtractScaledProduct(f4, 100.0f, 20.0f, 100.0f);
                        BlurEffectView.this.blurPaint.setAlpha(subtractMultiply);
                    }
                }
            } else if (i == 2) {
                // Stack fading copies of the bitmap, rotated around the focal point
                for (int i5 = 0; i5 < 15; i5++) {
                    BlurEffectView.this.drawTriptTemp.setMatrix(BlurEffectView.this.bitmapMatrix);
                    BlurEffectView.this.drawTriptTemp.drawBitmap(BlurEffectView.this.originalBitmap, 0.0f, 0.0f, BlurEffectView.this.blurPaint);
                    float f6 = i5;
                    BlurEffectView.this.bitmapMatrix.postRotate(BlurEffectView.this.blurRadius * f6, BlurEffectView.this.focalCoordinates[0], BlurEffectView.this.focalCoordinates[1]);
                    int stepAlpha;
                    if (i5 == 0) {
                        stepAlpha = 255;
                    } else {
                        stepAlpha = (int) ((i5 < 4 ? IntRangeMapper.map(i5, 155, 15, 255) : MathUtil.subtractScaledProduct(f6, 100.0f, 15.0f, 100.0f)) - BlurEffectView.this.alphaFactor);
                    }
                    if (stepAlpha < 0) {
                        stepAlpha = 0;
                    }
                    BlurEffectView.this.blurPaint.setAlpha(stepAlpha);
                }
            } else if (i == 3) {
                BlurEffectView.this.drawTriptTemp.setMatrix(BlurEffectView.this.bitmapMatrix);
                BlurEffectView.this.drawTriptTemp.drawBitmap(BlurEffectView.this.blurBitmap(BlurEffectView.this.originalBitmap, BlurEffectView.this.alpha), 0.0f, 0.0f, null);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void r2) {
            BlurEffectView.this.invalidate();
        }
    }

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

    public void setBlur(float f) {
        this.alpha = f;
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

    public void initPaint() {
        this.focalTransparentCircle = new Paint();
        this.focalTransparentCircle.setAlpha(255);
        this.focalTransparentCircle.setAntiAlias(true);
        this.focalTransparentCircle.setStyle(Paint.Style.FILL);
        this.focalTransparentCircle.setStrokeJoin(Paint.Join.ROUND);
        this.focalTransparentCircle.setStrokeCap(Paint.Cap.ROUND);
        this.focalTransparentCircle.setStrokeWidth(this.brushSize);
        this.focalTransparentCircle.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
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

    public Bitmap blurBitmap(Bitmap bitmap, float f) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap);
        RenderScript create = RenderScript.create(this.renderContext);
        Allocation createFromBitmap = Allocation.createFromBitmap(create, createBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        Allocation createTyped = Allocation.createTyped(create, createFromBitmap.getType());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            createFromBitmap.destroy();
            createTyped.destroy();
            create.destroy();
            return null;
        }
        ScriptIntrinsicBlur create2 = ScriptIntrinsicBlur.create(create, Element.U8_4(create));
        create2.setRadius(f);
        create2.setInput(createFromBitmap);
        create2.forEach(createTyped);
        Bitmap createBitmap2 = Bitmap.createBitmap(createBitmap.getWidth(), createBitmap.getHeight(), createBitmap.getConfig());
        createTyped.copyTo(createBitmap2);
        create2.destroy();
        createFromBitmap.destroy();
        createTyped.destroy();
        create.destroy();
        return createBitmap2;
    }

    public void updateMaskFilter() {
        if (this.focalProbability >= 100.0f || this.brushSize <= 0.0f) {
            this.focalTransparentCircle.setMaskFilter(null);
        } else if (this.focalProbability <= 0.0f) {
            this.focalTransparentCircle.setMaskFilter(new BlurMaskFilter((this.brushSize * 1.8f) / 2.0f, BlurMaskFilter.Blur.NORMAL));
        } else {
            this.focalTransparentCircle.setMaskFilter(new BlurMaskFilter(ScaledProduct.scaledProductDivided(100.0f, this.focalProbability, this.brushSize, 1.8f, 200.0f), BlurMaskFilter.Blur.NORMAL));
        }
    }

    public Bitmap getBitmap() {
        this.refreshBitmap = true;
        Bitmap createBitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), this.bitmap.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        Matrix matrix = new Matrix(this.blurViewMatrix);
        this.blurViewMatrix.reset();
        draw(canvas);
        this.refreshBitmap = false;
        this.blurViewMatrix = matrix;
        return createBitmap;
    }

    public float getDistanceMotion() {
        return this.motionDistance * 5.0f;
    }

    public float getXScale() {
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
            this.blurTriptTemp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.blurTriptTemp.setBitmap(this.tempBitmap);
            this.blurTriptTemp.drawBitmap(this.originalBitmap, 0.0f, 0.0f, null);
            this.blurTriptTemp.drawCircle(this.focalCoordinates[0], this.focalCoordinates[1], this.focalSize, this.focalTransparentCircle);
            this.originalPaint.setXfermode(this.focalXfermode);
            this.blurTriptTemp.drawBitmap(createBitmap, 0.0f, 0.0f, this.originalPaint);
            this.originalPaint.setXfermode(null);
            canvas.drawBitmap(this.tempBitmap, 0.0f, 0.0f, this.originalPaint);
        } else if (i == 2 || i == 1) {
            canvas.drawBitmap(createBitmap, 0.0f, 0.0f, this.originalPaint);
        } else if (i == 3) {
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, null);
        }
        if (this.viewMode != 1 && this.viewMode != 3 && !this.refreshBitmap) {
            this.refreshBitmap = false;
            canvas.drawBitmap(this.frameIcon, this.focalCoordinates[0] - (this.frameIcon.getWidth() / 2), this.focalCoordinates[1] - (this.frameIcon.getHeight() / 2), null);
        }
        createBitmap2.recycle();
        createBitmap.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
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

    public void setAngleMotion(float f) {
        this.angleFactor = f;
        refreshBlur();
    }

    public void setBlurFocal(float f) {
        this.blurFocal = f;
        refreshBlur();
    }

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
        this.focalProbability = f;
        updateMaskFilter();
        refreshBlur();
    }

    public void setMatrixSetup(Matrix matrix) {
        this.bitmapScale.set(matrix);
        this.blurViewMatrix.set(matrix);
        this.bitmapScale.invert(this.invertMatrix);
        this.focalCoordinates = new float[]{this.originalBitmap.getWidth() / 2, this.originalBitmap.getHeight() / 2};
        int size = (int) ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, this.renderContext.getResources().getDisplayMetrics()) / MatrixUtils.getScale(matrix));
        this.frameIcon = Bitmap.createScaledBitmap(this.frameIcon, size, size, false);
        invalidate();
    }

    public void setModeView(int i) {
        this.viewMode = i;
        if (i == 0) {
            initPaint();
        }
        refreshBlur();
    }

    public void setSizeFocal(float f) {
        this.focalSize = f;
        this.brushSize = f;
        updateMaskFilter();
        refreshBlur();
    }

    public void setValueBlurRadius(float f) {
        this.blurRadius = f;
        refreshBlur();
    }
}
