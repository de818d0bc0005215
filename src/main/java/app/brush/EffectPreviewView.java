/*
 * Renders one of several image effects over a source bitmap, chosen by `mode` and tuned by
 * `offset`. The constructor runs `initResources`, which prepares three single-channel copies of
 * the source, a GPUImage instance holding the source, and a blurred fill paint; `renderMode` then
 * dispatches on `mode`. Modes 0–3 recombine the channel copies in `mixLayers`, modes 4–6 and 9–12
 * apply GPUImage filters whose strength comes from `interpolate(offset, ...)`, modes 13–19 draw
 * canvas effects into new bitmaps, and any other value returns the source. `onDraw` re-renders
 * under `baseMatrix` on every redraw, the setters store a value and invalidate, and modes 13, 15,
 * 16, 18 and 19 keep their last output in fields for `getResultBitmap`.
 */
package app.brush;

import app.mathutil.RatioOffset;
import app.mathutil.ScaledProduct;
import hairstyes.color.changer.R;
import filters.ColorFilterBase;
import filters.ExposureFilter;
import filters.NoOpFilter;
import filters.PixelateFilter;
import filters.SaturationFilter;
import filters.SharpnessFilter;
import filters.SmoothFilter;
import filters.VignetteFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.TypedValue;
import android.view.View;

import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * 图像特效预览与合成视图
 * <p>
 * 该 View 对原图进行多种视觉特效算法处理，支持实时预览与结果保存。
 * 主要功能包括：
 * <ul>
 *   <li>RGB 通道位移合成特效</li>
 *   <li>滤镜效果处理（美肤、锐化等）</li>
 *   <li>Mesh 扭曲特效</li>
 *   <li>多种后期视觉效果（扫描线、波纹等）</li>
 * </ul>
 *
 * @see GPUImage
 * @see android.view.View
 */
public class EffectPreviewView extends View {

    /** 当前效果模式 */
    public int mode = 0;

    /** 特效偏移参数，不同模式下代表不同含义 */
    public int offset = 0;

    /** 蒙版画笔的模糊程度 */
    public float blurLevel = 10;

    // ================= RGB通道渲染相关 =================

    /** 用于分离 RGB 通道的 Bitmap */
    public Bitmap redBitmap, greenBitmap, blueBitmap;

    /** 用于绘制 RGB 通道的 Canvas */
    public Canvas redCanvas, greenCanvas, blueCanvas;

    /** RGB 通道单独颜色过滤器 */
    public LightingColorFilter redFilter, greenFilter, blueFilter;

    /** 渲染红色通道的 Paint */
    public Paint redPaint;

    /** 渲染绿色通道的 Paint */
    public Paint greenPaint;

    /** 渲染蓝色通道的 Paint */
    public Paint bluePaint;

    /** 图层混合 Paint */
    public Paint mergePaint;

    // ================= Mesh 扭曲相关 =================

    /** Mesh 网格列数 */
    public int gridColumns = 100;

    /** Mesh 网格行数 */
    public int gridRows = 100;

    /** 每个网格单元的宽度 */
    public float cellWidth;

    /** 每个网格单元的高度 */
    public float cellHeight;

    /** 网格线条画笔 */
    public Paint strokePaint;

    /**
     * 网格顶点数组
     * <p>存储 Mesh 网格变形后的顶点坐标</p>
     * 数量为 2 * (gridColumns + 1) * (gridRows + 1)
     */
    public float[] meshVerts = new float[(gridColumns + 1) * (gridRows + 1) * 2];

    /** 图像源 Bitmap */
    public Bitmap source;

    /** 应用上下文 */
    public Context context;

    /** 网格是否尚需初始化 */
    public boolean initialized = true;

    // ================= 通用绘制相关 =================

    /** 旋转矩阵 */
    public Matrix rotationMatrix = new Matrix();

    /** 渐变着色器 */
    public SweepGradient sweepGradient;
    /**
     * Built once in mode 18, together with `sweepGradient` and `sweepPaint`, with a radius equal
     * to the source diagonal; the shown code sets only `sweepGradient` as a shader.
     */
    public RadialGradient radialGradient;

    /** 渐变绘制 Paint */
    public Paint sweepPaint;

    /** 中心点坐标 */
    public float centerX, centerY;

    /** 渐变颜色数组 */
    public int[] sweepColors = new int[]{Color.RED, Color.MAGENTA,
        Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};

    // ================= 效果渲染相关 =================

    /** 扫描线效果相关 */
    public Path linePath;
    /**
     * Built on the first mode-16 render and reused after that, so later changes to `blurLimit` or
     * `lineSpacing` do not reach it.
     */
    public Paint linePaint;
    /**
     * Mode 16 sets this to height/100 and mode 19 sets it to height/200; both modes also write
     * `linePath`. Mode 16 builds its path only while `linePath` is null, so the mode that runs
     * first decides how many lines mode 16 draws.
     */
    public float lineSpacing;

    /** 各特效的结果 Bitmap */
    public Bitmap sliceBitmap, scanlineBitmap, zoomBitmap, sweepBitmap, waveBitmap;

    /** 色带半宽 */
    public int bandHalfWidth = 0;
    /**
     * A full-height strip centred horizontally and `2 * bandHalfWidth` wide, sized from the first
     * mode-17 render and not rebuilt afterwards.
     */
    public RectF bandRect;
    /**
     * Red fill using DARKEN, so each channel under the band takes the smaller of the image value
     * and the red paint; mode 17 resets its alpha on every render.
     */
    public Paint bandPaint;

    /** 渐变颜色配置 */
    public String[] startColors, endColors;

    /** 滤镜处理器 */
    public GPUImage gpuImage;

    /** 扫描线画笔的模糊程度 */
    public float blurLimit = 20;

    /** 变换矩阵 */
    public Matrix baseMatrix;

    /** 缩放步长 */
    public float zoomStep = 0.1f;

    /** 缩放层数计数 */
    public int zoomDepth = 0;

    // ================= 画笔蒙版相关 =================
    public float brushWidth;
    /**
     * Configured in `initResources`; mode 18 switches its xfermode between null and SRC_IN during
     * each render, so each use sets the mode it needs.
     */
    public Paint maskPaint;

    /**
     * 构造方法
     *
     * @param ctx   应用上下文
     * @param source       原始图像 Bitmap
     */
    public EffectPreviewView(Context ctx, Bitmap source) {
        // `context` and `source` must be assigned before `initResources` runs, because that method
        // reads the source size and builds GPUImage from the context.
        super(ctx);
        this.context = ctx;
        this.source = source;
        this.baseMatrix = new Matrix();
        initResources();
        this.startColors = getResources().getStringArray(R.array.startColor);
        this.endColors = getResources().getStringArray(R.array.endColor);
        // Integer division happens before widening to float, so a 101-px-wide source gives a
        // centre of 50, not 50.5.
        this.centerX = source.getWidth() / 2;
        this.centerY = source.getHeight() / 2;
    }

    // 生成灰度图
    public static Bitmap toGrayscale(Bitmap bitmap) {
        // The output is always ARGB_8888, whatever the config of the input.
        Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas grayCanvas = new Canvas(grayBitmap);
        Paint grayPaint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // A saturation of 0 maps each pixel to its luminance, which gives grey output.
        colorMatrix.setSaturation(0);
        grayPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        grayCanvas.drawBitmap(bitmap, 0, 0, grayPaint);
        return grayBitmap;
    }

    /**
     * 主渲染入口方法，根据当前模式执行不同特效渲染
     * <p>此方法是本类的核心业务逻辑入口，通过 switch-case 分发到不同特效处理</p>
     *
     * @return 处理后的结果 Bitmap
     */
    public final Bitmap renderMode() {
        // Every branch returns a bitmap. Most branches allocate new bitmaps on every call, and
        // `onDraw` calls this method for each frame.
        switch (mode) {
            // RGB 通道位移（双向）
            case 0:
                // Cases 0–3 share one call; `mixLayers` switches on `mode` itself to choose which
                // channel is shifted. The channel bitmaps were drawn once at construction with the
                // offset of that moment, so the per-render shift comes only from `mixLayers`.
                return mixLayers(redBitmap, greenBitmap, blueBitmap);
            // RGB 通道位移（红、绿、蓝）
            case 1:
                return mixLayers(redBitmap, greenBitmap, blueBitmap);
            // RGB 通道位移（蓝、红、绿）
            case 2:
                return mixLayers(redBitmap, greenBitmap, blueBitmap);
            // RGB 通道位移（红、蓝、绿）
            case 3:
                return mixLayers(redBitmap, greenBitmap, blueBitmap);
            // 基础滤镜
            case 4:
                // The filter is replaced on the shared GPUImage before each render, so no earlier
                // filter carries over.
                gpuImage.setFilter(new NoOpFilter());
                return gpuImage.getBitmapWithFilterApplied();
            // 锐化
            case 5:
                SharpnessFilter sharpFilter = new SharpnessFilter();
                // Maps `offset` into the range -2 to 2 for the sharpness amount.
                sharpFilter.setSharpness(interpolate(offset,-2.0f, 2.0f));
                gpuImage.setFilter(sharpFilter);
                return gpuImage.getBitmapWithFilterApplied();
            // 马赛克
            case 6:
                PixelateFilter pixelateFilter = new PixelateFilter();
                // Maps `offset` into the range 1 to 100 for the pixel block size.
                pixelateFilter.setPixelSize(interpolate(offset,1.0f, 100.0f));
                gpuImage.setFilter(pixelateFilter);
                return gpuImage.getBitmapWithFilterApplied();
            // 亮度
            case 9:
                ExposureFilter brightnessFilter = new ExposureFilter();
                // Maps `offset` into the range 0 to 4 for the exposure.
                brightnessFilter.setExposure(interpolate(offset,(float) 0.0, 4.0f));
                gpuImage.setFilter(brightnessFilter);
                return gpuImage.getBitmapWithFilterApplied();
            // 饱和度
            case 10:
                ColorFilterBase saturationFilter = new SaturationFilter();
                // Maps `offset` into the range 0 to 2 for the saturation level.
                saturationFilter.setLevel(interpolate(offset,0.0f, 2.0f));
                gpuImage.setFilter(saturationFilter);
                return gpuImage.getBitmapWithFilterApplied();
            // 暗角
            case 11:
                VignetteFilter vignetteFilter = new VignetteFilter();
                // Start and end receive the same mapped value, so both vignette edges move
                // together.
                vignetteFilter.setVignetteStart(interpolate(offset,0.0f, 2.0f));
                vignetteFilter.setVignetteEnd(interpolate(offset,0.0f, 2.0f));
                gpuImage.setFilter(vignetteFilter);
                return gpuImage.getBitmapWithFilterApplied();
            // 美肤
            case 12:
                SmoothFilter beautifyFilter = new SmoothFilter();
                // The coarse and fine amounts scale together from `offset`, with the fine amount
                // at one tenth of the coarse range.
                beautifyFilter.setCoarseAmount(interpolate(offset,0.0f, 0.06f));
                beautifyFilter.setFineAmount(interpolate(offset,0.0f, 0.006f));
                gpuImage.setFilter(beautifyFilter);
                return gpuImage.getBitmapWithFilterApplied();
            // 故障1
            case 13:
                // Builds a stripe mask in `sliceBitmap`, copies the source into `s_r` only where
                // the mask has pixels (SRC_IN), and then draws that stripe copy 40 px to the right
                // over the source. The rows come from a new Random on each call, so every render
                // looks different.
                int first, second, third, fourth;
                sliceBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                Bitmap s_r = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                Canvas canvas = new Canvas(sliceBitmap);
                Random random = new Random();
                if (offset % 2 == 0) {
                    // `first` is a stripe top in [0, h). `second` and `third` are two stripe
                    // heights that add up to h/2; for h = 1000 and second = 300, third is 200.
                    // `nextInt` needs a positive bound, so h must be at least 2.
                    first = random.nextInt(source.getHeight() - 0) + 0;
                    second = random.nextInt(source.getHeight() / 2);
                    third = source.getHeight() / 2 - second;
                    fourth = pickRandomRow(first, second, random, source.getHeight() / 2);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.RED);

                    // Under the default SRC_OVER mode, drawing a transparent colour leaves the
                    // pixels unchanged, so the canvas still has the stripes drawn next.
                    canvas.drawColor(Color.TRANSPARENT);
                    canvas.drawRect(0, first, source.getWidth(), first + second, paint);
                    canvas.drawRect(0, fourth, source.getWidth(), fourth + third, paint);

                    Canvas s_cr = new Canvas(s_r);
                    s_cr.drawColor(Color.TRANSPARENT);
                    s_cr.drawBitmap(sliceBitmap, 0, 0, null);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    s_cr.drawBitmap(source, 0, 0, paint);
                } else {
                    // Draws three stripes, one starting in each third of the height. For h = 1200:
                    // `first` is in [0, 300) and `second` in [first, 400); `third` is in [400,
                    // 700) and `fourth` in [third, 800); `fifth` is in [800, 1100). Each rect is
                    // drawn with height `second`, `fourth` or `sixth` from its top, not up to that
                    // value. `Math.max(1, ...)` keeps three of the bounds positive on short
                    // images.
                    first = random.nextInt(Math.max(1, source.getHeight() / 3 - 100 - 0)) + 0;
                    second = random.nextInt(source.getHeight() / 3 - first) + first;
                    third = source.getHeight() / 3 + random.nextInt(Math.max(1, source.getHeight() * 2 / 3 - 100 - source.getHeight() / 3));
                    fourth = random.nextInt(source.getHeight() * 2 / 3 - third) + third;
                    int fifth = source.getHeight() * 2 / 3 + random.nextInt(Math.max(1, source.getHeight() - 100 - source.getHeight() * 2 / 3));
                    // Since h - (h - third) equals `third`, this yields a value in [h - third, h).
                    int sixth = source.getHeight() - third + random.nextInt(source.getHeight() - (source.getHeight() - third));
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.RED);
                    canvas.drawRect(0, first, source.getWidth(), first + second, paint);
                    canvas.drawRect(0, third, source.getWidth(), third + fourth, paint);
                    canvas.drawRect(0, fifth, source.getWidth(), fifth + sixth, paint);
                    Canvas s_cr = new Canvas(s_r);
                    s_cr.drawColor(Color.TRANSPARENT);
                    s_cr.drawBitmap(sliceBitmap, 0, 0, null);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    s_cr.drawBitmap(source, 0, 0, paint);
                }
                // As above, the transparent fill does not clear the red stripes. The source drawn
                // next covers them wherever it is opaque.
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(source, 0, 0, null);
                // The 40 px shift is fixed and does not depend on `offset`.
                canvas.drawBitmap(s_r, 40, 0, null);
                return sliceBitmap;
            // 故障2
            case 14:
                Bitmap original = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                Canvas canvas5 = new Canvas(original);
                RectF rect = new RectF(0, 0, (float) source.getWidth(), (float) source.getHeight());
                Paint paint = new Paint();
                // The offset picks one colour pair. Its index runs from 0 to `endColors.length -
                // 1`, so `startColors` needs at least as many entries as `endColors`.
                int j = (int) interpolate(offset,0.0f, (float) (endColors.length - 1));
                // The gradient runs along the view's own width and height, not the source's, and
                // MIRROR tiling reflects it beyond that span.
                paint.setShader(new LinearGradient(0, getHeight() / 2,
                    (float) getWidth(), getHeight() / 2,
                    Color.parseColor(startColors[j]), Color.parseColor(endColors[j]), Shader.TileMode.MIRROR));
                canvas5.drawBitmap(source, 0, 0, null);
                // Paint alpha scales the shader output, so the gradient lies over the image at
                // 110/255 opacity.
                paint.setAlpha(110);
                canvas5.drawRect(rect, paint);
                return original;
            // 故障3
            case 15:
                zoomBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                Canvas resultCanvas = new Canvas(zoomBitmap);
                resultCanvas.drawColor(Color.TRANSPARENT);
                resultCanvas.drawBitmap(source, 0, 0, null);

                // `ratio = (2 + s) / (s - 1)`: s = -3 gives 0.25, and s = -32 gives -30 / -33,
                // about 0.909.
                float s = interpolate(offset, -3, -32);
                float ratio = (2 + s) / (s - 1);
                Matrix matrix = new Matrix();
                // Scales about the source centre, so each nested copy stays centred.
                matrix.setScale(ratio, ratio, source.getWidth() / 2, source.getHeight() / 2);
                // The matrix is set after the full-size source has been drawn, so it scales only
                // the nested layers drawn next.
                resultCanvas.setMatrix(matrix);

                // `zoomDepth` is reset so that it counts only the layers of this render. Layers
                // are nested only when the ratio is at least one `zoomStep`.
                if (ratio >= zoomStep) {
                    zoomDepth = 0;
                    Bitmap zoomCanvas = zoomLayer(ratio - zoomStep, 1 - zoomStep);
                    resultCanvas.drawBitmap(zoomCanvas, 0, 0, null);
                }
                return zoomBitmap;
            // 故障4
            case 16:
                scanlineBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                Canvas canvas6 = new Canvas(scanlineBitmap);
                // Built once: 100 horizontal lines `lineSpacing` apart, starting at y = 0. For h =
                // 1000, the lines fall every 10 px.
                if (linePath == null) {
                    linePath = new Path();
                    lineSpacing = source.getHeight() / 100f;
                    for (int i = 0; i < 100; i++) {
                        linePath.moveTo(0, i * lineSpacing);
                        linePath.lineTo(source.getWidth(), i * lineSpacing);
                    }
                }
                if (linePaint == null) {
                    linePaint = new Paint();
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setColor(Color.BLACK);
                    // The stroke width is a quarter of the spacing, which is 2.5 px for a spacing
                    // of 10.
                    linePaint.setStrokeWidth(lineSpacing / 4);
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setStrokeJoin(Paint.Join.BEVEL);
                    linePaint.setStrokeCap(Paint.Cap.ROUND);
                    linePaint.setStrokeWidth(lineSpacing / 4);
                    // At 100 or more there is no blur. At 0 or below, the radius is `width * 1.8 /
                    // 2`, which is 2.25 px for a width of 2.5. Otherwise the radius comes from
                    // `ScaledProduct` using `blurLimit`.
                    if (blurLimit >= 100 || lineSpacing / 4 <= 0) {
                        linePaint.setMaskFilter(null);
                    } else {
                        if (blurLimit <= 0) {
                            linePaint.setMaskFilter(new BlurMaskFilter((lineSpacing / 4 * 1.8f) / 2, BlurMaskFilter.Blur.NORMAL));
                        } else {
                            linePaint.setMaskFilter(new BlurMaskFilter(ScaledProduct.scaledProductDivided((float) 100, blurLimit, (lineSpacing / 4), 1.8f, 200), BlurMaskFilter.Blur.NORMAL));
                        }
                    }
                    linePaint.setAlpha(50);
                }
                // Switches to mode 0 to render the two-way channel shift as the base, then
                // restores 16. `mixLayers` reads `mode`, so the swap is what selects its case 0.
                // If the nested render throws, `mode` stays 0.
                mode = 0;
                canvas6.drawBitmap(renderMode(), 0, 0, null);
                mode = 16;
                // The lines are drawn at alpha 50 over the shifted image, which gives faint
                // scanlines.
                canvas6.drawPath(linePath, linePaint);
                return scanlineBitmap;

            // 故障5
            case 17:
                Bitmap bandBmp = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                Canvas bandCanvas = new Canvas(bandBmp);
                bandCanvas.drawBitmap(source, 0, 0, null);
                // On first use, the half width is a sixth of the width, so the band covers the
                // middle third: width 600 gives x from 200 to 400.
                if (bandHalfWidth == 0)
                    bandHalfWidth = (int) ((float) bandBmp.getWidth() / 6);
                if (bandRect == null)
                    bandRect = new RectF((int) (float) (bandBmp.getWidth() / 2 - bandHalfWidth), 0,
                        (int) (float) (bandBmp.getWidth() / 2 + bandHalfWidth), bandBmp.getHeight());
                if (bandPaint == null) {
                    bandPaint = new Paint();
                    bandPaint.setStyle(Paint.Style.FILL);
                    bandPaint.setColor(Color.RED);
                    bandPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                }
                // The band opacity follows `offset`, from 0 (invisible) to 255 (full DARKEN).
                bandPaint.setAlpha((int) interpolate(offset,0, 255));
                bandCanvas.drawRect(bandRect, bandPaint);
                return bandBmp;
            // 故障6
            case 18:
                // Maps `offset` to a rotation angle of 0 to 360 degrees.
                float rotateAngle = interpolate(offset,0, 360);
                // The shaders and paint are built together once and reused. The sweep centre is
                // fixed at the source centre.
                if (sweepGradient == null && radialGradient == null && sweepPaint == null) {
                    sweepGradient = new SweepGradient(centerX, centerY, sweepColors, null);
                    radialGradient = new RadialGradient(centerX, centerY, (float) Math.sqrt(Math.pow(source.getWidth(), 2) + Math.pow(source.getHeight(), 2)),
                        0XFFFFFFFF, 0X00FFFFFF, Shader.TileMode.CLAMP);
                    sweepPaint = new Paint();
                    sweepPaint.setStyle(Paint.Style.FILL);
                    sweepPaint.setAlpha(150);
                    sweepPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                }

                sweepBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                Canvas resultCnv = new Canvas(sweepBitmap);
                // The grey copy of the source is the base that the colour wheel darkens.
                resultCnv.drawBitmap(toGrayscale(source), 0, 0, null);

                sweepPaint.setShader(sweepGradient);
                rotationMatrix.setRotate(rotateAngle,centerX, centerY);
                resultCnv.setMatrix(rotationMatrix);
                // A circle with a radius equal to the diagonal, centred inside the bitmap, covers
                // every pixel at any rotation. The rotation only turns the hue wheel, which is
                // drawn at alpha 150 with DARKEN.
                resultCnv.drawCircle(centerX, centerY, (float) Math.sqrt(Math.pow(source.getWidth(), 2) + Math.pow(source.getHeight(), 2)), sweepPaint);

                Bitmap maskBmp = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                Canvas maskCnv = new Canvas(maskBmp);
                // Clears the SRC_IN mode left from the previous render, so the disc is drawn as
                // plain blurred coverage.
                maskPaint.setXfermode(null);
                // The blurred disc has a radius of width/8 and marks the area to keep grey.
                maskCnv.drawCircle(centerX, centerY, source.getWidth() / 8, maskPaint);

                // SRC_IN keeps grey pixels only where the disc has coverage, so the disc's soft
                // edge carries over.
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                maskCnv.drawBitmap(toGrayscale(source), 0, 0, maskPaint);
                // The matrix is reset so that the grey disc lands unrotated at the centre, on top
                // of the coloured result.
                resultCnv.setMatrix(null);
                resultCnv.drawBitmap(maskBmp, 0, 0, null);
                return sweepBitmap;
            // 故障7
            case 19:
                // `initialized` being true means the setup below has not run yet; it runs once.
                if (initialized) {
                    initialized = false;
                    // 网格宽高
                    cellWidth = source.getWidth() / gridColumns;
                    cellHeight = source.getHeight() / gridRows;

                    strokePaint = new Paint();
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()));

                    // Replaces `linePath` with 200 lines, which mode 16 then reuses.
                    linePath = new Path();
                    lineSpacing = source.getHeight() / 200f;
                    for (int i = 0; i < 200; i++) {
                        linePath.moveTo(0, i * lineSpacing);
                        linePath.lineTo(source.getWidth(), i * lineSpacing);
                    }
                }
                waveBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                Canvas canvas2 = new Canvas(waveBitmap);

                // The vertices are reset to the regular grid on every render, so displacements
                // from earlier renders do not add up.
                for (int i = 0; i < meshVerts.length; i += 2) {
                    int k = i / 2;
                    int vertsPerRow = (gridColumns + 1);
                    int x = k % vertsPerRow;
                    int y = k / vertsPerRow;
                    meshVerts[i] = x * cellWidth;
                    meshVerts[i + 1] = y * cellHeight;
                }

                // Picks a random row each render; only vertices below it are bent.
                int mid = new Random().nextInt(source.getHeight());
                for (int i = 0; i < meshVerts.length; i += 2) {
                    // Vertices below `mid` and left of the last 100 px shift left by 2dp ×
                    // (-0.1857·b² + 1.875·b + 2), where b is the number of cells below `mid` minus
                    // one. For b = -1 the factor is about -0.06, a slight shift right; for b = 0
                    // it is 2, for b = 5 about 6.73, and for b = 10 about 2.18. Rows from b = 11
                    // on are not moved.
                    if (meshVerts[i + 1] > mid && meshVerts[i] < waveBitmap.getWidth() - 100) {
                        int blendOffset = (int) ((meshVerts[i + 1] - mid) / cellHeight) - 1;
                        if (blendOffset < 11) {
                            meshVerts[i] -= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()) * ((-0.1857f) * (blendOffset * blendOffset) + 1.875f * blendOffset + 2);
                        }
                    }
                }
                // SRC_OUT clears the destination under each stroke where the destination is
                // opaque, cutting thin lines out of the source.
                canvas2.drawBitmap(source, 0, 0, null);
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                canvas2.drawPath(linePath, strokePaint);
                // Draws the line-cut image 7 px to the right over the source, which gives a
                // doubled edge.
                Bitmap mixBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                Canvas mixCanvas = new Canvas(mixBitmap);
                mixCanvas.drawBitmap(source, 0, 0, null);
                mixCanvas.drawBitmap(waveBitmap, 7, 0, null);
                canvas2.drawColor(Color.TRANSPARENT);
                // Warps the doubled image through the displaced mesh onto `waveBitmap`. The
                // transparent fill before it leaves the earlier pixels in place.
                canvas2.drawBitmapMesh(mixBitmap, gridColumns, gridRows, meshVerts, 0, null, 0, null);
                // 沿首行/首列查找第一个黑色像素，确定裁剪范围
                int tmp1 = 0;
                // `tmp1` becomes the x of the first pixel in row 0 whose RGB is all zero, or width
                // - 1 if there is none. A fully transparent pixel also counts, since its channels
                // read 0.
                for (int i = 0; i < waveBitmap.getWidth(); i++) {
                    int p = waveBitmap.getPixel(i, 0);
                    tmp1 = i;
                    if (Color.red(p) == 0 && Color.green(p) == 0 && Color.blue(p) == 0) break;
                }
                int tmp = 0;
                // The same scan down column 0 sets `tmp`.
                for (int i = 0; i < waveBitmap.getHeight(); i++) {
                    int p = waveBitmap.getPixel(0, i);
                    tmp = i;
                    if (Color.red(p) == 0 && Color.green(p) == 0 && Color.blue(p) == 0) break;
                }

                // Crops only when both limits are above 0, then stretches the crop back to the
                // full source size. For example, 999 × 999 from a 1000 × 1000 image is scaled up
                // again.
                if (tmp1 > 0 && tmp > 0) {
                    waveBitmap = Bitmap.createBitmap(waveBitmap, 0, 0, tmp1, tmp);
                    waveBitmap = Bitmap.createScaledBitmap(waveBitmap,source.getWidth(), source.getHeight(), false);
                }
                return waveBitmap;

            default:
                return source;
        }
    }

    // 递归绘制逐层缩小的图层
    public final Bitmap zoomLayer(float scale, float rateSize) {
        // Counts the nesting depth.
        zoomDepth++;
        Matrix zoomMatrix = new Matrix();
        // Each level divides by `rateSize` and passes on `scale2 - zoomStep` and `1 / rateSize -
        // zoomStep`. For a ratio of 0.25: scale 0.15 and rateSize 0.9 give 0.167, so it recurses.
        // The next call gets 0.067 and rateSize 1.011, giving 0.066, below 0.1, so the recursion
        // stops.
        float scale2 = scale / rateSize;
        zoomMatrix.setScale(scale2, scale2, source.getWidth() / 2, source.getHeight() / 2);
        Bitmap resultBmp = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas resultCanvas = new Canvas(resultBmp);
        resultCanvas.drawColor(Color.TRANSPARENT);
        resultCanvas.setMatrix(zoomMatrix);
        resultCanvas.drawBitmap(source, 0, 0, null);
        if (scale2 >= zoomStep) {
            Bitmap newBlend = zoomLayer(scale2 - zoomStep, 1 / rateSize - zoomStep);
            // The inner layer is drawn through this canvas's scale matrix, so the scales multiply
            // as the levels nest.
            resultCanvas.drawBitmap(newBlend, 0, 0, null);
        }
        return resultBmp;
    }

    /**
     * 随机选取一个行位置
     * <p>若选中的位置及其平移后的位置都落在 (firstDigits, secondDigits) 区间内，则重新选取</p>
     *
     * @param firstDigits    区间起点
     * @param secondDigits   区间终点
     * @param random         随机数生成器
     * @param rows           随机范围上限
     * @return 选中的行位置
     */
    public final int pickRandomRow(int firstDigits, int secondDigits, Random random, int rows) {
        // Redraws only when the pick and the pick + `range` both lie strictly inside
        // (`firstDigits`, `secondDigits`). With rows = 500, firstDigits = 100 and secondDigits =
        // 300, range is 200, so a pick of 150 is kept because 350 falls outside. A redraw can
        // happen only when `range` is smaller than `secondDigits - firstDigits`.
        int range = rows - secondDigits;
        int firstRandom = random.nextInt(rows);
        if (firstRandom > firstDigits && firstRandom < secondDigits) {
            if (firstRandom + range > firstDigits && firstRandom + range < secondDigits) {
                firstRandom = pickRandomRow(firstDigits, secondDigits, random, rows);
            }
        }
        return firstRandom;
    }

    // RGB 通道位移合成
    public final Bitmap mixLayers(Bitmap red, Bitmap green, Bitmap blue) {
        // 132 floats are 66 vertices, an 11 × 6 grid for a 10 × 5 mesh. The cell sizes use integer
        // division, so the grid's right edge is 10 × `cellWidth`.
        float[] originCover = new float[132];
        float cellWidth = source.getWidth() / 10;
        float cellHeight = source.getHeight() / 5;
        float[] transforms = new float[132];
        Matrix tmpMatrix = new Matrix();
        Bitmap tmp = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Bitmap result = Bitmap.createBitmap(tmp);
        Canvas tmpC = new Canvas(tmp);
        Canvas bmpC = new Canvas(result);
        // Every mesh is drawn with LIGHTEN, which keeps the per-channel maximum. Each input holds
        // a single channel, so together they rebuild full colour, and shifting one layer splits
        // the channels apart.
        switch (mode) {
            // 双向位移
            case 0:
                // Three vertex sets: a regular grid, one whose right column is pushed out by
                // `offset`, and one whose left column is pulled in by `offset`. With an offset of
                // 20, red is stretched to the right and drawn 20 px left, so its left edge moves
                // to -20. Blue is stretched to the left and drawn 20 px right, so its left edge
                // stays at 0 and its right edge reaches the grid edge + 20. Green stays in place.
                float[] tmp5 = new float[132];
                for (int i = 0; i < originCover.length; i += 2) {
                    int k = i / 2;
                    int vertsPerRow = 11;
                    int x = k % vertsPerRow;
                    int y = k / vertsPerRow;
                    originCover[i] = x * cellWidth;
                    originCover[i + 1] = y * cellHeight;
                    transforms[i] = originCover[i];
                    transforms[i + 1] = originCover[i + 1];
                    tmp5[i] = originCover[i];
                    tmp5[i + 1] = originCover[i + 1];
                    if (x == 0) {
                        tmp5[i] -= offset;
                    } else if (x == 10) {
                        transforms[i] += offset;
                    }
                }
                tmpC.drawBitmapMesh(green, 10, 5, originCover, 0, null, 0, mergePaint);
                tmpMatrix.postTranslate(-offset, 0);
                tmpC.setMatrix(tmpMatrix);
                tmpC.drawBitmapMesh(red, 10, 5, transforms, 0, null, 0, mergePaint);
                // Merges the green and shifted red layers into `result` before the blue layer is
                // drawn under a different translation.
                bmpC.drawBitmap(tmp, 0, 0, mergePaint);
                tmpMatrix.reset();
                tmpMatrix.postTranslate(offset, 0);
                bmpC.setMatrix(tmpMatrix);
                bmpC.drawBitmapMesh(blue, 10, 5, tmp5, 0, null, 0, mergePaint);
                break;
            // 红、绿、蓝
            case 1:
                // Red and blue stay on the regular grid. Green's right column is pushed out by
                // `offset` and the layer is then drawn `offset` px left, so green's left edge
                // moves left while its right edge stays at the grid edge.
                for (int i = 0; i < originCover.length; i += 2) {
                    int k = i / 2;
                    int vertsPerRow = 11;
                    int x = k % vertsPerRow;
                    int y = k / vertsPerRow;
                    originCover[i] = x * cellWidth;
                    originCover[i + 1] = y * cellHeight;
                    transforms[i] = originCover[i];
                    transforms[i + 1] = originCover[i + 1];
                    if (x == 10) {
                        transforms[i] += offset;
                    }
                }
                tmpC.drawBitmapMesh(red, 10, 5, originCover, 0, null, 0, mergePaint);
                tmpMatrix.postTranslate(-offset, 0);
                tmpC.setMatrix(tmpMatrix);
                tmpC.drawBitmapMesh(green, 10, 5, transforms, 0, null, 0, mergePaint);
                bmpC.drawBitmap(tmp, 0, 0, mergePaint);
                bmpC.drawBitmapMesh(blue, 10, 5, originCover, 0, null, 0, mergePaint);
                break;
            // 蓝、红、绿
            case 2:
                // Blue and green stay on the grid, while red gets the same stretch-and-shift-left.
                for (int i = 0; i < originCover.length; i += 2) {
                    int k = i / 2;
                    int vertsPerRow = 11;
                    int x = k % vertsPerRow;
                    int y = k / vertsPerRow;
                    originCover[i] = x * cellWidth;
                    originCover[i + 1] = y * cellHeight;
                    transforms[i] = originCover[i];
                    transforms[i + 1] = originCover[i + 1];
                    if (x == 10) {
                        transforms[i] += offset;
                    }
                }
                tmpC.drawBitmapMesh(blue, 10, 5, originCover, 0, null, 0, mergePaint);
                tmpMatrix.postTranslate(-offset, 0);
                tmpC.setMatrix(tmpMatrix);
                tmpC.drawBitmapMesh(red, 10, 5, transforms, 0, null, 0, mergePaint);
                bmpC.drawBitmap(tmp, 0, 0, mergePaint);
                bmpC.drawBitmapMesh(green, 10, 5, originCover, 0, null, 0, mergePaint);
                break;
            // 红、蓝、绿
            case 3:
                // Red and green stay on the grid, while blue gets the stretch-and-shift-left.
                for (int i = 0; i < originCover.length; i += 2) {
                    int k = i / 2;
                    int vertsPerRow = 11;
                    int x = k % vertsPerRow;
                    int y = k / vertsPerRow;
                    originCover[i] = x * cellWidth;
                    originCover[i + 1] = y * cellHeight;
                    transforms[i] = originCover[i];
                    transforms[i + 1] = originCover[i + 1];
                    if (x == 10) {
                        transforms[i] += offset;
                    }
                }
                tmpC.drawBitmapMesh(red, 10, 5, originCover, 0, null, 0, mergePaint);
                tmpMatrix.postTranslate(-offset, 0);
                tmpC.setMatrix(tmpMatrix);
                tmpC.drawBitmapMesh(blue, 10, 5, transforms, 0, null, 0, mergePaint);
                bmpC.drawBitmap(tmp, 0, 0, mergePaint);
                bmpC.drawBitmapMesh(green, 10, 5, originCover, 0, null, 0, mergePaint);
                break;
            default:
                return source;
        }
        return result;
    }

    // 释放 RGB 通道位图
    public void recycleLayers() {
        // Canvas throws when asked to draw a recycled bitmap, so after this call, modes 0–3, and
        // mode 16 which renders mode 0, must not be rendered. The fields are not cleared.
        recycleBitmap(redBitmap);
        recycleBitmap(blueBitmap);
        recycleBitmap(greenBitmap);
    }

    // 安全释放单个位图
    public final void recycleBitmap(Bitmap bitmap) {
        // Null and already-recycled bitmaps are skipped, so calling this again is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    // 初始化资源
    public final void initResources() {
        // The channel bitmaps share the source's size and config so the meshes line up with the
        // source.
        this.redBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        this.greenBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        this.blueBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());

        this.redCanvas = new Canvas(this.redBitmap);
        this.blueCanvas = new Canvas(this.blueBitmap);
        this.greenCanvas = new Canvas(this.greenBitmap);

        Matrix redMatrix = new Matrix(), blueMatrix = new Matrix();

        // With an add colour of 0, each filter multiplies the pixel by its colour, so `Color.RED`
        // keeps only the red channel.
        this.redFilter = new LightingColorFilter(Color.RED, 0);
        this.greenFilter = new LightingColorFilter(Color.GREEN, 0);
        this.blueFilter = new LightingColorFilter(Color.BLUE, 0);

        this.bluePaint = new Paint();
        this.greenPaint = new Paint();
        this.redPaint = new Paint();
        redPaint.setColorFilter(redFilter);
        greenPaint.setColorFilter(greenFilter);
        bluePaint.setColorFilter(blueFilter);
        this.mergePaint = new Paint();
        // LIGHTEN (per-channel maximum) is what lets the three single-channel layers recombine.
        mergePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

        // `offset` is normally still 0 here, so these draws are not shifted. Later offset changes
        // do not redraw these bitmaps.
        this.redCanvas.drawBitmap(source, -offset, 0, redPaint);
        this.blueCanvas.drawBitmap(source, offset, 0, bluePaint);
        this.greenCanvas.drawBitmap(source, 0, 0, greenPaint);

        // The source is loaded into GPUImage once; each filter mode then renders from it.
        gpuImage = new GPUImage(context);
        gpuImage.setImage(source);

        // Width/8 uses integer division. The paint is used for a FILL circle in mode 18, where the
        // blur, not the stroke width, gives the soft edge.
        this.brushWidth = source.getWidth() / 8;
        this.maskPaint = new Paint();
        maskPaint.setAlpha(255);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeWidth(brushWidth);
        // Uses the same radius rule as the scanline paint in mode 16, but with `blurLevel` (10 by
        // default) and `brushWidth`.
        if (blurLevel >= 100 || brushWidth <= 0) {
            maskPaint.setMaskFilter(null);
        } else {
            if (blurLevel <= 0) {
                maskPaint.setMaskFilter(new BlurMaskFilter((brushWidth * 1.8f) / 2, BlurMaskFilter.Blur.NORMAL));
            } else {
                maskPaint.setMaskFilter(new BlurMaskFilter(ScaledProduct.scaledProductDivided((float) 100, blurLevel, brushWidth, 1.8f, 200), BlurMaskFilter.Blur.NORMAL));
            }
        }
    }

    /**
     * 获取当前预览效果
     *
     * @return 当前模式的效果 Bitmap
     */
    public Bitmap getPreview() {
        // Renders anew on every call, so random modes 13 and 19 give a different image each time.
        return renderMode();
    }

    public Bitmap getResultBitmap() {
        // For 19, 16, 18, 15 and 13 this returns the bitmap from the last render, not a new one,
        // so the saved image matches what was shown; it is null if that mode has never rendered.
        // Other modes render again.
        if (mode == 19) {
            return waveBitmap;
        } else if (mode == 16) {
            return scanlineBitmap;
        } else if (mode == 18) {
            return sweepBitmap;
        } else if (mode == 15) {
            return zoomBitmap;
        } else if (mode == 13) {
            return sliceBitmap;
        } else {
            return renderMode();
        }
    }

    public float interpolate(int input, float start, float end) {
        // Passes the span `end - start`, the input, 100 and `start` to `RatioOffset.ratioPlus`.
        // `end` may be below `start`: mode 15 passes -3 and -32, a span of -29.
        return RatioOffset.ratioPlus(end - start, input, 100.0f, start);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The effect is recomputed on every draw, and `setMatrix` replaces the canvas transform
        // with `baseMatrix`.
        super.onDraw(canvas);
        canvas.setMatrix(baseMatrix);
        canvas.drawBitmap(renderMode(), 0, 0, null);
    }

    /**
     * 设置当前特效模式
     *
     * @param mode 特效模式常量
     */
    public void setMode(int mode) {
        // Invalidating triggers `onDraw`, which renders the new mode.
        this.mode = mode;
        invalidate();
    }

    public void setSetUpMatrix(Matrix matrix) {
        // `set` copies the values, so later changes to the caller's matrix do not affect
        // `baseMatrix`.
        baseMatrix.reset();
        baseMatrix.set(matrix);
        invalidate();
    }

    public void setTranslateValues(int offset) {
        // All modes read `offset` on their next render; the channel bitmaps built in
        // `initResources` are not redrawn.
        this.offset = offset;
        invalidate();
    }
}
