/*
 * Composes a background bitmap in place. It decodes an optional pattern frame resource, rotates it
 * to match the view's orientation and blends it over the background. It can then stretch a dark
 * overlay resource over the result. Helpers also build cover-scaled composites and load frames
 * from a resource-id array, scaled to exact sizes. Every decode picks inSampleSize from
 * BitmapUtils.usedMemory, trading resolution for memory when the estimate is low.
 */
package matrixutil;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import hairstyes.color.changer.R;

public class FrameComposer {

    /**
     * Bkgnd is drawn on directly and must be mutable. With imgViewBkgndPreset set, the pattern
     * comes from defBkgndFrame unless it equals R.drawable.no_pattern_frame. Otherwise frameResource
     * is used only when frame_number lies strictly between 0 and occupied_frames_length. mPaint
     * keeps the filter and xfermode settings that drawAttenuate applies.
     */
    public   static void composeFrame(Bitmap Bkgnd,
                                      boolean imgViewBkgndPreset,
                                      int defBkgndFrame,
                                      int frame_number,
                                      boolean patternBkgndScaleMode,
                                      int bkgndScale,
                                      int defBkgndSize,
                                      Resources res,
                                      int ImageViewWidth,
                                      int ImageViewHeight,
                                      int occupied_frames_length,
                                      int frameResource,
                                      Paint mPaint, boolean requireAdjust ,  boolean defadjustBkgnd, Paint adjustBkgndPaint, int default_dark_overlay )
    {
        Bitmap patternBkgndFrame = null;
        Bitmap temp;


        if (imgViewBkgndPreset) {

            if (defBkgndFrame != R.drawable.no_pattern_frame) {


                BitmapFactory.Options options_tmp = new BitmapFactory.Options();
                options_tmp.inPreferredConfig = Bitmap.Config.ARGB_8888;

                /*try to loads bitmaps with as input scaled down as possible while meeting
                 * the memory constraints */
                if (BitmapUtils.usedMemory() > 1.024E07) {
                    options_tmp.inSampleSize = 1;
                }
                else {
                    options_tmp.inSampleSize = 2;
                }

                patternBkgndFrame = BitmapFactory.decodeResource(res, defBkgndFrame, options_tmp);
                // A decode in another config is copied to ARGB_8888, so the pattern always reaches
                // the blend in that config. The decoded bitmap is recycled only when the copy is a
                // different object.
                if (patternBkgndFrame.getConfig() != Bitmap.Config.ARGB_8888) {
                    Bitmap imutableBitmap = patternBkgndFrame;
                    patternBkgndFrame = patternBkgndFrame.copy(Bitmap.Config.ARGB_8888, false);
                    if (patternBkgndFrame != imutableBitmap)
                        imutableBitmap.recycle();
                }

                int pBkgndHeight = patternBkgndFrame.getHeight(),
                        pBkgndWidth = patternBkgndFrame.getWidth();


                // A square view sets neither flag, so nothing is rotated. Example: a 1080x1920
                // portrait view with a 1920x1080 pattern triggers a 90 degree turn to 1080x1920.
                boolean patternOrientationPortrait   = (ImageViewHeight > ImageViewWidth),
                        patternOrientationLandscape = (ImageViewHeight < ImageViewWidth);
                boolean patternWrongOrientation =
                        (  (   patternOrientationLandscape && (pBkgndHeight < pBkgndWidth))   ||
                                (   patternOrientationPortrait && (pBkgndHeight > pBkgndWidth))   );

                /* force orientation of the picture to be correct */
                if (patternWrongOrientation) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);

                    // createBitmap can hand back its source, so the old bitmap is recycled only
                    // when a distinct one came back.
                    temp = Bitmap.createBitmap(patternBkgndFrame, 0, 0, patternBkgndFrame.getWidth(), patternBkgndFrame.getHeight(), matrix, true);

                    if (temp != patternBkgndFrame)
                        patternBkgndFrame.recycle();

                    patternBkgndFrame = temp;
                }
            }
        }
        else {

            BitmapFactory.Options options_tmp = new BitmapFactory.Options();
            options_tmp.inPreferredConfig = Bitmap.Config.ARGB_8888;

            /*try to loads bitmaps with as input scaled down as possible while meeting
             * the memory constraints */
            if (BitmapUtils.usedMemory() > 1.024E07) {
                options_tmp.inSampleSize = 1;
            }
            else {
                options_tmp.inSampleSize = 2;
            }


            // A frame_number of 0, a negative value, or one at or past occupied_frames_length
            // leaves patternBkgndFrame null, and the pattern draw below is skipped.
            if (frame_number > 0 && frame_number < occupied_frames_length) {
                patternBkgndFrame = BitmapFactory.decodeResource(res, frameResource, options_tmp);

                if (patternBkgndFrame.getConfig() != Bitmap.Config.ARGB_8888) {
                    Bitmap imutableBitmap = patternBkgndFrame;
                    patternBkgndFrame = patternBkgndFrame.copy(Bitmap.Config.ARGB_8888, false);
                    if (patternBkgndFrame != imutableBitmap)
                        imutableBitmap.recycle();
                }

                int pBkgndHeight = patternBkgndFrame.getHeight(),
                        pBkgndWidth = patternBkgndFrame.getWidth();


                boolean patternOrientationPortrait = (ImageViewHeight > ImageViewWidth),
                        patternOrientationLandscape = (ImageViewHeight < ImageViewWidth);
                boolean patternWrongOrientation =
                        ((patternOrientationLandscape && (pBkgndHeight < pBkgndWidth))
                                || (patternOrientationPortrait && (pBkgndHeight > pBkgndWidth)));

                /* force orientation of the picture to be correct */
                if (patternWrongOrientation) {

                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);

                    temp = Bitmap.createBitmap(patternBkgndFrame, 0, 0, patternBkgndFrame.getWidth(), patternBkgndFrame.getHeight(), matrix, true);

                    if (temp != patternBkgndFrame)
                        patternBkgndFrame.recycle();

                    patternBkgndFrame = temp;
                }
            }

        }


        /* Once the images has been loaded with the correct orientation, scale it according to the pattern*/
        if (patternBkgndFrame != null && !patternBkgndFrame.isRecycled()
                && (Build.VERSION.SDK_INT > 10 || getBlendMode(bkgndScale) != 0)) {
            // The blend comes from frame_number: 2 draws with no xfermode and any other value uses
            // SCREEN. patternScaleMode chooses stretch or cover scaling.
            drawAttenuate( patternBkgndFrame, Bkgnd, getBlendMode(frame_number), patternBkgndScaleMode, mPaint);
        }

        // The overlay step runs only with a non-zero defBkgndSize and at least one adjust flag
        // set; defBkgndSize acts only as this switch.
        if (defBkgndSize != 0 && (requireAdjust || defadjustBkgnd)) {

            Bitmap adjustmentFrame = null;
            Matrix matrix = new Matrix();

            // No inPreferredConfig is set here, so the overlay keeps whatever config the decoder
            // picks.
            BitmapFactory.Options options_tmp = new BitmapFactory.Options();

            /* try to load a scaled down version if the memory is running low */
            if (BitmapUtils.usedMemory() > 1.024E07) {
                options_tmp.inSampleSize = 1;
            }
            else {
                options_tmp.inSampleSize = 2;
            }


            adjustmentFrame = BitmapFactory.decodeResource(res, default_dark_overlay, options_tmp);

            // Separate x and y ratios stretch the overlay exactly over Bkgnd, ignoring aspect
            // ratio. Example: a 540x1200 overlay on a 1080x1920 background scales by 2.0 and 1.6.
            float kWidthFAdjustment = (float) Bkgnd.getWidth() / adjustmentFrame.getWidth();
            float kHeightFAdjustment = (float) Bkgnd.getHeight() / adjustmentFrame.getHeight();

            matrix.reset();
            Canvas wantToDrawAdj = new Canvas(Bkgnd);
            // stretch the overlay over the whole background
            matrix.postScale(kWidthFAdjustment, kHeightFAdjustment);

            // adjustBkgndPaint decides how the overlay combines with the background. The decoded
            // overlay is recycled right after drawing, as only this local refers to it.
            wantToDrawAdj.drawBitmap(adjustmentFrame, matrix, adjustBkgndPaint);
            if (adjustmentFrame != Bkgnd) {
                adjustmentFrame.recycle();
            }
        }

        // not very efficient
        Canvas wantToUseCooklock = new Canvas(Bkgnd);
        Paint noPaint = new Paint();
        wantToUseCooklock.drawBitmap(Bkgnd, 0, 0, noPaint);
    }

    /**
     * Only 2 maps to 2; every other value, including negatives, maps to 1.
     */
    public static int getBlendMode(int pattern) {
        if (pattern == 2)
            return 2;
        else
            return 1;
    }

    /**
     * Draws patternBkgndFrame onto Bkgnd from the origin through mPaint. mPaint is left with
     * bitmap filtering on and the chosen xfermode. blend 0 selects OVERLAY, 2 draws with no
     * xfermode, and any other value uses SCREEN.
     */
    @SuppressLint("NewApi")
    public static void drawAttenuate (Bitmap patternBkgndFrame,
                                      Bitmap Bkgnd, int blend, boolean stretch, Paint mPaint  ) {
        mPaint.setFilterBitmap(true);
        PorterDuff.Mode blendMode  = PorterDuff.Mode.OVERLAY;
        if (blend == 0) {
            blendMode   = PorterDuff.Mode.OVERLAY;
        }
        else {
            blendMode   = PorterDuff.Mode.SCREEN;
        }
        PorterDuffXfermode mode    = new PorterDuffXfermode(blendMode);
        Matrix matrix = new Matrix();


        // blend 2 clears the xfermode, overriding the SCREEN mode built above, so the pattern is
        // drawn with the paint's default source-over compositing.
        if (blend == 2 ) {
            mPaint.setXfermode( null );
        }
        else {
            mPaint.setXfermode( mode );
        }

        float    kPatternToFrameHRatio,
                kPatternToFrameWRatio;


        // Each ratio is background size over pattern size, so a ratio above 1 enlarges the
        // pattern.
        kPatternToFrameWRatio  = (float)Bkgnd.getWidth()/patternBkgndFrame.getWidth();
        kPatternToFrameHRatio = (float)Bkgnd.getHeight()/patternBkgndFrame.getHeight();

        matrix.reset();
        Canvas wantToDrawAttenuate = new Canvas(Bkgnd);


        // Stretch the pattern to the background (true) or scale it uniformly to cover it (false)
        if (stretch) {
            // Stretching makes the pattern match Bkgnd exactly and distorts it when the two ratios
            // differ.
            matrix.postScale(kPatternToFrameWRatio,
                    kPatternToFrameHRatio);
        }
        else {
            // Cover example: Bkgnd 1080x1920 and pattern 540x1200 give ratios 2.0 and 1.6. The
            // larger, 2.0, scales the pattern to 1080x2400. Drawing starts at the origin, so the
            // extra 480 rows fall past the bottom edge and are clipped.
            matrix.postScale(Math.max(kPatternToFrameWRatio,
                            kPatternToFrameHRatio),
                    Math.max(kPatternToFrameWRatio,
                            kPatternToFrameHRatio));
        }

        wantToDrawAttenuate.drawBitmap(patternBkgndFrame, matrix, mPaint);


    }

    /**
     * Returns a new bitmap with pFull's size and config. pFull is copied in at the origin, then
     * pMask is drawn with shadowMaskPaint, scaled uniformly by the larger size ratio so it covers
     * the whole area. Example: pFull 800x600 and pMask 400x400 give ratios 2.0 and 1.5, so the
     * mask becomes 800x800 and its lower 200 rows are clipped. Neither input is drawn on.
     */
    public static Bitmap scaleToFill(Bitmap pMask, Bitmap pFull, Paint shadowMaskPaint  ) {

        Bitmap tempMaskRescaleCanvas = Bitmap.createBitmap(pFull.getWidth(), pFull.getHeight(), pFull.getConfig());

// Calculate the scaling you need.
        float fillScaleX = (float) pFull.getWidth() / pMask.getWidth();
        float fillScaleY = (float) pFull.getHeight() / pMask.getHeight();

// Create a transformation matrix
        Matrix trasform = new Matrix();

//Apply scaling
        trasform.reset();

        Canvas wantToDrawAttenuateMask = new Canvas(tempMaskRescaleCanvas );

// Scale the bitmap
        trasform.postScale(
                fillScaleX > fillScaleY  ? fillScaleX : fillScaleY,
                fillScaleX > fillScaleY  ? fillScaleX : fillScaleY);

        // pFull is drawn first so the mask paint's blending acts on top of it.
        wantToDrawAttenuateMask.drawBitmap(pFull, 0, 0, null);
        wantToDrawAttenuateMask.drawBitmap(pMask, trasform, shadowMaskPaint);


        return tempMaskRescaleCanvas;

    }

    /**
     * The parameter order is height then width here, the reverse of loadScaledFromArrayStretch.
     * The method returns null when currentID is outside occupied_frames. Otherwise the frame is
     * decoded and turned 90 degrees if its orientation disagrees with the requested one. It is
     * then resized to exactly width by height, regardless of aspect ratio.
     */
    public  static Bitmap loadScaledFromArray( int    currentID,
                                               Resources res,
                                               int[]  occupied_frames,
                                               int height, int width) {
        Bitmap frame = null;

        BitmapFactory.Options options_tmp = new BitmapFactory.Options();

        options_tmp.inPreferredConfig =  Bitmap.Config.ARGB_8888;
        /*try to loads bitmaps with as input scaled down as possible while meeting
         * the memory constraints */
        if (BitmapUtils.usedMemory() > 1.024E07) {
            options_tmp.inSampleSize = 1;
        }
        else {
            options_tmp.inSampleSize = 2;
        }

        if ( currentID  > -1 &&
                currentID  < occupied_frames.length ) {
            frame = BitmapFactory.decodeResource(res, occupied_frames[currentID], options_tmp);

            // A square request or a square frame makes both tests false, so neither is rotated.
            boolean requiredOrientation = (height > width); /* true = portrait, false = landscape*/
            boolean realFrameOrientation = (frame.getHeight()  < frame.getWidth());
            if ((requiredOrientation && realFrameOrientation ) || (height < width && frame.getHeight() > frame.getWidth()) ){
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
            }

            if (frame.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap temp = frame;

                // The frame is converted to ARGB_8888 and then resized. The bitmap from before
                // conversion is recycled when a new one came back.
                frame = frame.copy(Bitmap.Config.ARGB_8888, false);
                frame = Bitmap.createScaledBitmap(frame,width,height, true);
                if (frame != temp) temp.recycle();
            }
            else {

                // Filtering is on, so the resize is smoothed rather than nearest-pixel.
                frame = Bitmap.createScaledBitmap(frame,width,height, true);
            }
        }
        return frame;

    }

    /**
     * Works like loadScaledFromArray but skips the rotation step, so a frame of the other
     * orientation is squashed into width by height. It returns null for an out-of-range currentID.
     */
    public  static Bitmap loadScaledFromArrayStretch( int    currentID,
                                                      Resources res,
                                                      int[]  occupied_frames,
                                                      int width, int height) {
        Bitmap frame =null;

        BitmapFactory.Options options_tmp = new BitmapFactory.Options();

        options_tmp.inPreferredConfig =  Bitmap.Config.ARGB_8888;
        /*try to loads bitmaps with as input scaled down as possible while meeting
         * the memory constraints */
        if (BitmapUtils.usedMemory() > 1.024E07) {
            options_tmp.inSampleSize = 1;
        }
        else {
            options_tmp.inSampleSize = 2;
        }

        if ( currentID  > -1 &&
                currentID  < occupied_frames.length ) {
            frame =  BitmapFactory.decodeResource(res, occupied_frames[currentID], options_tmp);
            if (frame.getConfig() != Bitmap.Config.ARGB_8888) {

                Bitmap temp = frame;

                frame = frame.copy(Bitmap.Config.ARGB_8888, false);
                frame = Bitmap.createScaledBitmap(frame,width,height, true);
                if (frame != temp) temp.recycle();
            }
            else {
                frame = Bitmap.createScaledBitmap(frame,width,height, true);
            }
        }
        return frame;

    }


}
