/*
 * Renders the editor composition into a new ARGB_8888 bitmap whose longer side is about
 * `resolution` pixels. Both render methods size the bitmap either from the background bitmap or
 * from origBitmap, then set a canvas matrix that translates by the two thresholds before scaling
 * by mScale. They call the optional DrawCallback hook before the stickers, draw each sticker child
 * with its own matrix composed with that same translate and scale, and call the other hook
 * afterwards. renderComposite returns the bitmap and draws only image stickers, while
 * exportComposite also draws text stickers, saves the bitmap through
 * GalleryHelper.saveBitmapToGallery, recycles it and returns the gallery Uri.
 */
package matrixutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import app.sticker.MathUtil;
import com.bramerel.editor.sticker.StickerData;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.sticker.TextStickerView;

/**
 * Renders a sticker/text composition to a Bitmap.
 * Each rendering is a static method with all state passed as parameters,
 * making the exact inputs for each rendering path visible at the call site.
 */
public class StickerRenderer {

    /**
     * Optional draw hooks called before and after the sticker pass.
     */
    public interface DrawCallback {
        /**
         * Runs once the base translate-and-scale matrix is set on the canvas and before any
         * sticker is drawn, so anything drawn here sits beneath the stickers in composition
         * coordinates.
         */
        void drawBefore(Canvas canvas);

        /**
         * Runs after c.restore(), so the canvas is back on the base matrix rather than the last
         * sticker's matrix, and drawing lands on top of all stickers.
         */
        void drawAfter(Canvas canvas);
    }

    /**
     * Renders the composition's image stickers to a Bitmap. With
     * {@code useSquareCanvas} the canvas gets 850 px of transparent padding on
     * each side and the result is passed through
     * {@link BitmapUtils#cropTransparent(Bitmap)}.
     */
    public static Bitmap renderComposite(
            int resolution, int targetBgWidth, Bitmap savedBackgroundBitmap,
            boolean fromWidth, float fitWidthScale, int outputWidthPx,
            float viewportWidth, float fitHeightScale, int viewportHeightPx,
            float viewportHeightMinusTop, boolean useSquareCanvas,
            float translateXThreshold, float translateYThreshold,
            Bitmap origBitmap, boolean applyMaxScaleToOrig,
            float scaledHeightLimit, float scaleAfterClamp,
            FrameLayout containerViewGroup, DrawCallback cb) {
        Bitmap viewBitmap;
        Canvas c;

        // Factor from composition units to output pixels, chosen so that the larger of targetWidth
        // and targetHeight becomes `resolution`.
        float mScale;
        // Only the value -1 matters: it selects sizing from savedBackgroundBitmap, and any other
        // value sizes from origBitmap with the thresholds left as passed in.
        if (targetBgWidth == -1) {
            float bgWidth = savedBackgroundBitmap.getWidth();
            float bgHeight = savedBackgroundBitmap.getHeight();
            float appliedScale;
            // fitWidthScale is divided by the background width, so it acts as the displayed width
            // in view pixels. The X offset then centres the viewport in the output width,
            // truncated to an int. For example, 1080 output and 900 viewport give 90.
            if (fromWidth) {
                appliedScale = fitWidthScale / savedBackgroundBitmap.getWidth();
                translateXThreshold = (int) ((outputWidthPx - viewportWidth) / 2.0f);
            } else {
                appliedScale = fitHeightScale / savedBackgroundBitmap.getHeight();
                translateXThreshold = MathUtil.subtractScaledProduct(savedBackgroundBitmap.getWidth(), appliedScale, 2.0f, outputWidthPx / 2.0f);
            }
            float centerY = (viewportHeightPx + viewportHeightMinusTop) / 2.0f;
            translateYThreshold = MathUtil.subtractScaledProduct(savedBackgroundBitmap.getHeight(), appliedScale, 2.0f, centerY);
            int targetWidth = (int) (bgWidth * appliedScale);
            int targetHeight = (int) (bgHeight * appliedScale);
            // Example: a 2000x1500 background with appliedScale 0.45 gives a 900x675 target, and
            // resolution 1800 gives mScale 2.0 and a 1800x1350 bitmap.
            mScale = ((float) resolution) / ((float) Math.max(targetHeight, targetWidth));
            int widthPx = (int) (((float) targetWidth) * mScale);
            int heightPx = (int) (((float) targetHeight) * mScale);
            // If the scaled size truncates to zero, the unscaled target size is used instead, so
            // createBitmap is not asked for a zero dimension from this product alone.
            if (widthPx <= 0) {
                widthPx = targetWidth;
            }
            if (heightPx <= 0) {
                heightPx = targetHeight;
            }
            // Adds 850 px on each side. The thresholds are reduced by 850/mScale composition units
            // so that the content shifts exactly 850 output pixels right and down. With mScale 2
            // and translateX 90, the threshold becomes -335, and the point at 90 maps to
            // (90+335)*2 = 850.
            if (useSquareCanvas) {
                widthPx += 1700;
                heightPx += 1700;
                viewBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
                // 850 px of padding on each side, in unscaled coordinates
                float paddingOffset = 850 / mScale;
                translateXThreshold = -(paddingOffset - translateXThreshold);
                translateYThreshold = -(paddingOffset - translateYThreshold);
            } else {
                viewBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
            }
            c = new Canvas(viewBitmap);
            Matrix canvasMatrix = new Matrix();
            canvasMatrix.reset();
            // Translating before scaling keeps the thresholds in composition units. Reversing the
            // order would apply them as raw output pixels and misplace everything by a factor of
            // mScale.
            canvasMatrix.postTranslate(-translateXThreshold, -translateYThreshold);
            canvasMatrix.postScale(mScale, mScale);
            c.setMatrix(canvasMatrix);
        } else {
            // When applyMaxScaleToOrig is set, the scale is the smaller of the width and height
            // fit ratios, so the image fits inside viewportWidth by scaledHeightLimit. Example:
            // 3000x2000 into 1000 by 900 gives min(0.333, 0.45), which is about 1000x666.
            float origWidth = origBitmap.getWidth();
            float origHeight = origBitmap.getHeight();
            if (applyMaxScaleToOrig) {
                scaleAfterClamp = Math.min(viewportWidth / origWidth, scaledHeightLimit / origHeight);
            }
            int targetWidth = (int) (origWidth * scaleAfterClamp);
            int targetHeight = (int) (origHeight * scaleAfterClamp);
            mScale = ((float) resolution) / ((float) Math.max(targetHeight, targetWidth));
            int widthPx = (int) (((float) targetWidth) * mScale);
            int heightPx = (int) (((float) targetHeight) * mScale);
            if (widthPx <= 0) {
                widthPx = targetWidth;
            }
            if (heightPx <= 0) {
                heightPx = targetHeight;
            }
            if (useSquareCanvas) {
                widthPx += 1700;
                heightPx += 1700;
                viewBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
                // 850 px of padding on each side, in unscaled coordinates
                float paddingOffset = 850 / mScale;
                translateXThreshold = -(paddingOffset - translateXThreshold);
                translateYThreshold = -(paddingOffset - translateYThreshold);
            } else {
                viewBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
            }
            c = new Canvas(viewBitmap);
            Matrix canvasMatrix = new Matrix();
            canvasMatrix.reset();
            canvasMatrix.postTranslate(-translateXThreshold, -translateYThreshold);
            canvasMatrix.postScale(mScale, mScale);
            c.setMatrix(canvasMatrix);
        }
        if (cb != null) {
            cb.drawBefore(c);
        }
        // Saved after the base matrix is set, so restore() below returns to it even though every
        // sticker replaces the matrix.
        c.save();

        for (int i = 0; i < containerViewGroup.getChildCount(); ++i) {
            // Each child starts from its sticker's own canvas matrix and then receives the same
            // translate and scale as the canvas. Children that are not StickerView, including text
            // stickers, are not drawn by this method.
            Matrix userMatrix = new Matrix();
            View v = containerViewGroup.getChildAt(i);
            if (v instanceof StickerView) {
                StickerView stickerView = (StickerView) v;
                StickerData stickerData = stickerView.getStickerData();
                userMatrix.set(stickerData.getCanvasMatrix());
                userMatrix.postTranslate(-translateXThreshold, -translateYThreshold);
                userMatrix.postScale(mScale, mScale);
                c.setMatrix(userMatrix);
                Bitmap currentMiddleStickerBmp = stickerView.getSavedStickerBitmap();
                // Null or recycled sticker bitmaps are skipped, because drawing a recycled bitmap
                // throws.
                if (currentMiddleStickerBmp != null && !currentMiddleStickerBmp.isRecycled()) {
                    c.drawBitmap(currentMiddleStickerBmp, stickerData.xPos, stickerData.yPos, stickerView.stickerPaint);
                }
            }
        }
        c.restore();
        if (cb != null) {
            cb.drawAfter(c);
        }
        // Only the padded canvas goes through cropTransparent; the unpadded bitmap is returned as
        // drawn.
        if (useSquareCanvas) {
            return BitmapUtils.cropTransparent(viewBitmap);
        }
        return viewBitmap;
    }

    /**
     * Renders the composition and immediately persists it to the user gallery
     * via {@link GalleryHelper#saveBitmapToGallery}.
     *
     * <p>{@code savePng} = {@code true} → PNG; {@code false} → JPEG.</p>
     * <p>{@code folderName} is the subfolder name; a leading slash is added
     * here.</p>
     */
    public static Uri exportComposite(
            Context context,
            int resolution, int targetBgWidth, Bitmap savedBackgroundBitmap,
            boolean fromWidth, float fitWidthScale, float viewportWidth,
            int outputWidthPx, float fitHeightScale, int viewportHeightMinusTop,
            float viewportHeightPx, float translateXThreshold, float translateYThreshold,
            Bitmap origBitmap, boolean applyMaxScaleToOrig,
            float scaledWidthLimit, float scaledHeightLimit,
            FrameLayout containerViewGroup,
            boolean savePng, String folderName,
            DrawCallback cb) {
        // Sizing matches renderComposite, but there is no square-canvas option, and text stickers
        // are drawn as well. The parameter order differs from renderComposite: viewportWidth comes
        // before outputWidthPx, and viewportHeightMinusTop is an int placed before the float
        // viewportHeightPx. Callers must therefore match arguments by position rather than copying
        // a renderComposite call.
        float mScale;
        Bitmap viewBitmap;
        Canvas c;
        if (targetBgWidth == -1) {
            float bgWidth = savedBackgroundBitmap.getWidth();
            float bgHeight = savedBackgroundBitmap.getHeight();
            float appliedScale;
            if (fromWidth) {
                appliedScale = fitWidthScale / savedBackgroundBitmap.getWidth();
                translateXThreshold = (int) ((outputWidthPx - viewportWidth) / 2.0f);
            } else {
                appliedScale = fitHeightScale / savedBackgroundBitmap.getHeight();
                translateXThreshold = MathUtil.subtractScaledProduct(savedBackgroundBitmap.getWidth(), appliedScale, 2.0f, outputWidthPx / 2.0f);
            }
            float centerY = (viewportHeightMinusTop + viewportHeightPx) / 2.0f;
            translateYThreshold = MathUtil.subtractScaledProduct(savedBackgroundBitmap.getHeight(), appliedScale, 2.0f, centerY);
            int targetWidth = (int) (bgWidth * appliedScale);
            int targetHeight = (int) (bgHeight * appliedScale);
            mScale = ((float) resolution) / ((float) Math.max(targetHeight, targetWidth));
            int widthPx = (int) (((float) targetWidth) * mScale);
            int heightPx = (int) (((float) targetHeight) * mScale);
            if (widthPx <= 0) {
                widthPx = targetWidth;
            }
            if (heightPx <= 0) {
                heightPx = targetHeight;
            }
            viewBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
            c = new Canvas(viewBitmap);
            Matrix canvasMatrix = new Matrix();
            canvasMatrix.reset();
            canvasMatrix.postTranslate(-translateXThreshold, -translateYThreshold);
            canvasMatrix.postScale(mScale, mScale);
            c.setMatrix(canvasMatrix);
        } else {
            float origWidth = origBitmap.getWidth();
            float origHeight = origBitmap.getHeight();
            if (applyMaxScaleToOrig) {
                // scaledWidthLimit is used as the uniform scale factor here (the role
                // scaleAfterClamp has in renderComposite), and it is overwritten when
                // applyMaxScaleToOrig is set.
                scaledWidthLimit = Math.min(viewportWidth / origWidth, scaledHeightLimit / origHeight);
            }
            int targetWidth = (int) (origWidth * scaledWidthLimit);
            int targetHeight = (int) (origHeight * scaledWidthLimit);
            mScale = ((float) resolution) / ((float) Math.max(targetHeight, targetWidth));
            int widthPx = (int) (((float) targetWidth) * mScale);
            int heightPx = (int) (((float) targetHeight) * mScale);
            if (widthPx <= 0) {
                widthPx = targetWidth;
            }
            if (heightPx <= 0) {
                heightPx = targetHeight;
            }
            viewBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
            c = new Canvas(viewBitmap);
            Matrix canvasMatrix = new Matrix();
            canvasMatrix.reset();
            canvasMatrix.postTranslate(-translateXThreshold, -translateYThreshold);
            canvasMatrix.postScale(mScale, mScale);
            c.setMatrix(canvasMatrix);
        }
        if (cb != null) {
            cb.drawBefore(c);
        }
        c.save();
        for (int i = 0; i < containerViewGroup.getChildCount(); ++i) {

            Matrix userMatrix = new Matrix();

            View v = containerViewGroup.getChildAt(i);
            if (v instanceof StickerView) {

                StickerView stickerView = (StickerView) v;
                StickerData stickerData = stickerView.getStickerData();

                userMatrix.set(stickerData.getCanvasMatrix());

                userMatrix.postTranslate(-translateXThreshold, -translateYThreshold);
                userMatrix.postScale(mScale, mScale);
                c.setMatrix(userMatrix);

                Bitmap currentMiddleStickerBmp = stickerView.getSavedStickerBitmap();
                if (currentMiddleStickerBmp != null && !currentMiddleStickerBmp.isRecycled()) {

                    c.drawBitmap(currentMiddleStickerBmp, stickerData.xPos, stickerData.yPos, stickerView.stickerPaint);
                }
            } else if (v instanceof TextStickerView) {
                // In snap mode userMatrix stays identity, so only the base translate and scale
                // apply, and drawTextSticker lays the text out across outputWidthPx instead of at
                // the sticker's own transform.
                TextStickerView textStickerView = (TextStickerView) v;
                TextData textData = textStickerView.getTextData();
                if (!textData.getSnapMode()) {
                    // if snap mode is ON at that time we will draw a again text on canvas
                    userMatrix.set(textData.getCanvasMatrix());
                }
                userMatrix.postTranslate(-translateXThreshold, -translateYThreshold);
                userMatrix.postScale(mScale, mScale);
                c.setMatrix(userMatrix);
                drawTextSticker(c, textData, outputWidthPx);
            }
        }

        c.restore();
        if (cb != null) {
            cb.drawAfter(c);
        }

        // The display name is the current time in milliseconds plus the extension, so two exports
        // in the same millisecond request the same name.
        String photoBaseName = String.valueOf(System.currentTimeMillis());

        String fileExtension = savePng ? ".png" : ".jpg";
        String fileName = photoBaseName + fileExtension;
        // The leading slash is needed because saveBitmapToGallery joins DIRECTORY_PICTURES and
        // folderName directly, so "MyApp" becomes "Pictures/MyApp".
        Uri savedUri = GalleryHelper.saveBitmapToGallery(context, viewBitmap, fileName, "/" + folderName, savePng);
        // The bitmap is recycled whether or not the save worked. The returned Uri is null when
        // saveBitmapToGallery failed to insert or write.
        viewBitmap.recycle();
        return savedUri;
    }

    /**
     * Draws one text sticker on a canvas whose matrix is already set. Snap mode centres the text
     * horizontally at (outputWidthPx − measured width) / 2. Its baseline sits at the snap bounds'
     * top plus top padding plus text height, minus the paint's descent.
     */
    public static void drawTextSticker(Canvas canvas, TextData textData, int outputWidthPx) {
        if (textData.getSnapMode()) {
            RectF rect = new RectF();
            Rect stringRect = new Rect();
            int maxTextWidth = outputWidthPx;
            int lineSpace = maxTextWidth + 1;
            TextStickerView.computeSnapBounds(textData, rect, lineSpace);
            TextStickerView.drawSnapText(canvas,
                    textData, (maxTextWidth - TextStickerView.measureText(textData, stringRect, textData.message)) / 2,
                    rect.top + TextStickerView.getTopPadding(textData) + TextStickerView.getTextHeight(textData) - textData.textPaint.descent(), rect, TextStickerView.snapPaint, stringRect);
        } else {
            Rect stringRect = new Rect();
            RectF rect = new RectF();
            Rect tempTextRect = new Rect();
            // The background paint is anti-aliased and takes the sticker's final background
            // colour. The text is drawn at the sticker's own xPos and yPos after its bounds are
            // computed.
            Paint tempBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tempBgPaint.setColor(textData.getBackgroundColorFinal());
            TextStickerView.computeTextBounds(textData, rect, stringRect, tempTextRect, outputWidthPx);
            TextStickerView.drawTextWithBackground(canvas, textData.message, textData.xPos, textData.yPos, textData.textPaint, textData, stringRect, rect, tempBgPaint);
        }
    }
}
