/*
 * Static bitmap helpers with no shared state. They build a soft-edged round alpha mask and a plain
 * filled circle, and estimate free memory for decode decisions. They also recycle bitmaps while
 * tolerating null, and crop away fully transparent borders. Each helper works alone; the caller
 * owns every bitmap returned.
 */
package matrixutil;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Debug;

public class BitmapUtils {
    public static  Bitmap createRoundMask(int blur, int size) {
        // blurActual inverts the blur setting. Example with size 200 and blur 20: margin 100,
        // blurActual 80, offset = 100 - 0.08*100 = 92, so the disc almost fills the bitmap.
        int blurActual = 100 - blur;
        int margin = size / 2;
        float offset = margin - (blurActual * 0.001f) * margin;

        Bitmap mask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);

// Draw full size black circle
        Paint paint = new Paint();
        // A default Paint draws opaque black without anti-aliasing, so the disc starts with a hard
        // edge.
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
// parameters: coordx  coordy radius
        canvas.drawCircle(margin, margin, offset, paint);

        //Make a second mask bitmap
        Bitmap mask2 = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), mask.getConfig());
        Canvas canvas2 = new Canvas(mask2);
        Path path = new Path();
        path.addCircle(margin, margin, offset, Path.Direction.CW);
        // mask2 starts as an exact copy of the disc; only mask2 is shaped further and returned.
        canvas2.drawBitmap(mask, 0, 0, null);

// Stroke the circle path with DST_IN to shape the mask's edge
        Paint paint2 = new Paint();
        // With DST_IN the result is the existing mask alpha times the stroke's alpha. This
        // zero-alpha stroke therefore clears the mask wherever it covers: a band margin wide,
        // centered on the circle of radius offset.
        paint2.setAlpha(0x00);
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeJoin(Paint.Join.ROUND);
        paint2.setStrokeCap(Paint.Cap.ROUND);

        paint2.setStrokeWidth(margin);

        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Blur values of 0 or less, or 100 or more, leave the cleared band with a hard edge.
        if (blur >= 100 || blur <= 0) {
            paint2.setMaskFilter(null);
        } else {
            //add blur to inside edge to simulate blurry edge
            BlurMaskFilter blurFilter;
            if (blur <= 0) {
                blurFilter = new BlurMaskFilter((1.8f * margin) / 2f, BlurMaskFilter.Blur.NORMAL);
            } else {
                // Example with margin 100: blur 20 gives 80*100*1.8/200 = 72 and blur 90 gives 9.
                // Lower blur settings thus soften a wider edge. In this branch blurActual is
                // 1..99, so the radius stays positive.
                blurFilter = new BlurMaskFilter((blurActual * margin * 1.8f) / 200, BlurMaskFilter.Blur.NORMAL);
            }
            paint2.setMaskFilter(blurFilter);
        }
        canvas2.drawPath(path, paint2);

        return mask2;
    }


    public static  Bitmap createCircle(int size)
    {
        // The bitmap is size+10 on each side, so the circle of diameter size sits centered in a 5
        // px transparent margin. Example: size 100 gives 110x110 with the circle at (55,55),
        // radius 50.
        Bitmap src= Bitmap.createBitmap(size+10, size+10, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(src);

// Draw full size black circle
        Paint paint = new Paint();
        // Stroke width has no effect with the FILL style; the circle is solid default black.
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);
// parameters: coordx  coordy radius

        canvas.drawCircle(src.getWidth()/2f,src.getHeight()/2f,size/2f, paint);
        return src;
    }

    // Estimated memory left: max heap minus used heap minus native heap allocations
    public static double usedMemory(){
        // Example: a 256 MB max heap, 100 MB of Java heap in use and 50 MB of native allocations
        // give 106 MB. Heavy native use can make the result negative. The loaders compare this
        // value against a byte threshold.
        return  (  Double.valueOf( Runtime.getRuntime().maxMemory() ) -
                ( Double.valueOf( Runtime.getRuntime().totalMemory()  ) -
                        Double.valueOf( Runtime.getRuntime().freeMemory() )  ) ) -
                Double.valueOf( Debug.getNativeHeapAllocatedSize() );
    }

    public static  void recycleBitmap (Bitmap bitmap)
    {
        // Null and already-recycled bitmaps are ignored, so calling this twice on one bitmap does
        // nothing the second time.
        if( bitmap != null && !bitmap.isRecycled() ){
            bitmap.recycle();

        }
    }

    public static Bitmap cropTransparent(Bitmap sourceBitmap)
    {
        int minX=0;
        int minY=0;
        int maxX=sourceBitmap.getWidth();
        int maxY=sourceBitmap.getHeight();
        // The whole bitmap is read once into a row-major array (index y*width+x). Only pixels
        // exactly 0 count as empty; transparent pixels with other color bits count as content.
        int[] pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
        sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

        // This scan finds the leftmost column holding content. Setting x and y past their bounds
        // ends both loops at the first hit.
        for ( int x = 0; x < sourceBitmap.getWidth(); x++ )
            for ( int y = 0; y < sourceBitmap.getHeight(); y++ )
                if ( pixels[ (y * sourceBitmap.getWidth()) + x] != 0x00000000 ) {
                    minX=x;
                    x = sourceBitmap.getWidth();
                    y = sourceBitmap.getHeight();
                }
        // This scan finds the topmost row, looking only at columns from minX onward.
        for ( int y = 0; y < sourceBitmap.getHeight(); y++ )
            for ( int x = minX; x < sourceBitmap.getWidth(); x++ )
                if ( pixels[ (y * sourceBitmap.getWidth()) + x] != 0x00000000 ) {
                    minY=y;
                    x = sourceBitmap.getWidth();
                    y = sourceBitmap.getHeight();
                }
        // These scans come from the right and then the bottom, limited to the region at or past
        // minX and minY found above.
        for ( int x = sourceBitmap.getWidth() - 1; x >= minX; x-- )
            for ( int y = sourceBitmap.getHeight() - 1; y >= minY; y-- )
                if ( pixels[ (y * sourceBitmap.getWidth()) + x] != 0x00000000 ) {
                    maxX=x + 1;
                    x = -1;
                    y = -1;
                }
        for ( int y = sourceBitmap.getHeight() - 1; y >= minY; y-- )
            for ( int x = sourceBitmap.getWidth() - 1; x >= minX; x-- )
                if ( pixels[ (y * sourceBitmap.getWidth()) + x] != 0x00000000 ) {
                    maxY=y + 1;
                    x = -1;
                    y = -1;
                }
        // If every pixel is 0, no scan hits and the bounds stay 0, 0, width, height, so the full
        // area is returned. Example: content in columns 2..7 and rows 1..5 of a 10x10 bitmap gives
        // a 6x5 region at (2,1).
        return  Bitmap.createBitmap(sourceBitmap, minX, minY, maxX - minX, maxY - minY);

    }
}
