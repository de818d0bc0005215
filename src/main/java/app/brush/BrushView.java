/*
 * Interactive painting view that keeps the user's strokes in a separate layer the size of the
 * source bitmap and composites it over the source on every frame. onTouchEvent maps touches into
 * bitmap coordinates through inverseTransform, builds paths and sets flags (drawPending,
 * pendingDraw, capturePending, saveRequested). onDraw consumes those flags: it stamps brush
 * bitmaps, redraws stroke paths from a snapshot, or erases, and then composites the result. The
 * transform matrix holds zoom and pan and is changed by pinch and drag gestures. The flags only
 * take effect once invalidate triggers the next onDraw, so their order matters.
 */
package app.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.mathutil.RatioOffset;
import app.mathutil.ScaledProduct;
import app.mathutil.SquaredOffset;

public class BrushView extends View {

    public interface OnBrushListener{
        void onBrushTouch();
    }

    /**
     * Holds everything the user has drawn, in bitmap coordinates; the eraser cuts holes in it,
     * letting the source show through in the composite.
     */
    public Bitmap userLayer;
    public Bitmap brushLayer;
    public Canvas brushCanvas;
    public Canvas userCanvas;
    public Canvas displayCanvas;
    public Bitmap sourceBitmap;
    /**
     * Copy of userLayer taken when a stroke ends; path modes clear the layer and redraw from it
     * each frame, so only the stroke in progress is new.
     */
    public Bitmap snapshotBitmap;
    public Bitmap displayBitmap;
    public List<Bitmap>  brushBitmaps;
    public List<Bitmap>  originalBitmaps;
    /**
     * Maps bitmap coordinates to screen coordinates; inverseTransform is its inverse and must be
     * kept in step, or touches land in the wrong place.
     */
    public Matrix transform;
    public Matrix inverseTransform;
    /**
     * rawTouch and touchPoint hold the same touch mapped into bitmap space; the eraser uses
     * rawTouch, while stamps and paths use touchPoint.
     */
    public float[] rawTouch;
    public float[] touchPoint;
    /**
     * Bitmap-space position of the first touch event after a lift, used to place the first stamp
     * of a drag.
     */
    public float[] capturedPoint;


    /**
     * Index of the next brush bitmap to stamp; it cycles through brushBitmaps.
     */
    public int brushIndex = 0;
    public int brushWidth;
    /**
     * Requests a stamp at touchPoint on the next draw; pendingDraw instead requests one at
     * capturedPoint.
     */
    public boolean drawPending = false;
    public boolean capturePending;
    /**
     * Opacity on a 0 to 255 scale, applied to the bitmap and stroke paints when they are rebuilt.
     */
    public float alpha = 255F;
    public int defaultSize = 50;
    public boolean eraserMode = false;
    public Paint eraserPaint;
    public Path eraserPath;
    public Paint bitmapPaint;

    public boolean zooming = false;
    public ScaleGestureDetector scaleDetector;
    public float scaleFactor;
    public float[] pivot = new float[2];
    public float[] matrixValues = new float[9];
    /**
     * Below this zoom factor, pinches can no longer shrink the image further.
     */
    public float minScale = .2F;
    public int pointerId = MotionEvent.INVALID_POINTER_ID;
    public Point lastPoint = new Point();


    public Path brushPath;
    public Paint brushPaint;
    public Paint dashedPaint;
    public float currentX;
    public float currentY;
    public float lastX;
    public float lastY;
    /**
     * Eraser stroke width in bitmap pixels; solidStrokeWidth is used by modes 2 to 4.
     */
    public float strokeWidth = 50F;
    public boolean saveRequested = false;
    public boolean drawing = false;
    public boolean pendingDraw = false;

    // 1 = bitmap stamps, 2 = solid line, 3 = dashed line, 4 = blurred line
    public int mode = 1;
    public int color = Color.BLUE;
    public float solidStrokeWidth = 7F;
    public  Paint blurPaint;
    /**
     * Set after a snapshot is taken; the next stamp then paints the snapshot over the layer once.
     */
    public  boolean clearPending = false;

    /**
     * Multiplies solidStrokeWidth to get the blur stroke width, and blurRadius chooses the mask
     * radius; both are set by setBlurRadiusLight.
     */
    public int blurLevel  = 2;
    public float blurRadius = 0F;
    /**
     * Brush bitmap size as a percentage of the original bitmaps.
     */
    public int sizeBitmap = 50;

    public OnBrushListener brushListener;

    /**
     * All four working bitmaps share the source's size and config, so they can be composited at
     * offset 0,0 with no scaling.
     */
    public BrushView(Context context, Bitmap source) {
        super(context);
        sourceBitmap = source;
        userLayer = Bitmap.createBitmap(source.getWidth(),sourceBitmap.getHeight(),sourceBitmap.getConfig());
        displayBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(),sourceBitmap.getConfig());
        snapshotBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(),sourceBitmap.getConfig());
        brushLayer = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(),sourceBitmap.getConfig());
        brushCanvas = new Canvas(brushLayer);
        displayCanvas = new Canvas(displayBitmap);
        new Matrix();
        userCanvas = new Canvas(userLayer);
        transform = new Matrix();
        inverseTransform = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        initBitmapPaint();
        initEraserPaint();
    }

    /**
     * The zooming flag suppresses drawing during moves and switches moves to panning; it is
     * cleared on ACTION_UP and ACTION_CANCEL.
     */
    public static boolean setZooming(BrushView view,boolean value){
        view.zooming = value;
        return value;
    }

    /**
     * Scales around the image centre mapped to screen space, so the picture zooms in place. Once
     * the current scale is below minScale, a shrinking factor is replaced by 1; for example, at
     * scale 0.19 a factor of 0.9 does nothing while 1.1 still zooms in. The centre uses integer
     * division, so a width of 301 gives 150.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            BrushView.setZooming(BrushView.this,true);
            scaleFactor = detector.getScaleFactor();
            // scale around the centre of the image
            pivot[0] = sourceBitmap.getWidth()/2;
            pivot[1] = sourceBitmap.getHeight()/2;
            transform.mapPoints(pivot,pivot);
            scaleFactor =  detector.getScaleFactor();

            float scale = getScale();
            if (  scale < minScale && scaleFactor < 1.0f ){
                scaleFactor = 1.0F;
            }

            transform.postScale(scaleFactor, scaleFactor, pivot[0], pivot[1]);
            // Refreshes the inverse straight away so later touches in this gesture map through the
            // new zoom.
            transform.invert(inverseTransform);
            invalidate();
            return true;
        }

    }

    /**
     * Returns the square root of what SquaredOffset.squaredDeltaPlus yields from y1, y2 and dx
     * squared, with 0 replaced by 0.1 so callers never receive a zero distance.
     */
    public final double distance(final float x1, final float y1, final float x2, final float y2) {
        float dx = x1 - x2;
        double d = Math.sqrt(SquaredOffset.squaredDeltaPlus(y1, y2, dx * dx));
        return d == 0 ? .1 : d;
    }

    public final void nextBrushBitmap(){
        // Wraps after the last bitmap; with three bitmaps the index runs 0, 1, 2, 0. brushWidth
        // feeds the stamp spacing check in onTouchEvent.
        brushIndex = brushIndex == (brushBitmaps.size() - 1) ? 0 : brushIndex + 1;
        brushWidth = brushBitmaps.get(brushIndex).getWidth();
    }


    public void initBitmapPaint(){
        // Rebuilt on every draw so changes made through setAlphaPaint take effect.
        bitmapPaint = new Paint();
        bitmapPaint.setAlpha((int)alpha);
    }
    //______________________________________________   Solid Brush
    public void initBrushPaint(){
        // Round joins and caps keep sharp turns and stroke ends smooth; rebuilt each frame so
        // color, width and alpha changes apply.
        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setColor(color);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(solidStrokeWidth);
        brushPaint.setAlpha((int)alpha);
    }
    //______________________________________________   Dashed Brush
    public void initDashedPaint(){
        dashedPaint = new Paint();
        dashedPaint.setAntiAlias(true);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setColor(color);
        dashedPaint.setStrokeJoin(Paint.Join.ROUND);
        dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        dashedPaint.setStrokeWidth(solidStrokeWidth);
        // Dashes are three stroke widths long with gaps of two, so a width of 7 gives 21 on and 14
        // off, with a phase of 1.
        dashedPaint.setPathEffect(new DashPathEffect(new float[] { solidStrokeWidth * 3, solidStrokeWidth * 2}, 1));
        dashedPaint.setAlpha((int)alpha);
    }
    //______________________________________________   Eraser Brush
    public void initEraserPaint(){
        eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setColor(Color.RED);
        eraserPaint.setStrokeJoin(Paint.Join.BEVEL);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(strokeWidth);
		// DST_OUT removes layer alpha wherever the stroke falls, so the red color never shows and
		// only the stroke's coverage matters.
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }
    //______________________________________________   Blur Brush
    public void initBlurPaint(){
        blurPaint = new Paint();
        blurPaint.setAlpha(255);
        blurPaint.setColor(color);
        blurPaint.setAntiAlias(true);
        blurPaint.setStyle(Paint.Style.STROKE);
        blurPaint.setStrokeJoin(Paint.Join.ROUND);
        blurPaint.setStrokeCap(Paint.Cap.ROUND);
        // The blurred stroke is blurLevel times wider than the solid stroke; for example, 7 times
        // 2 gives 14.
        blurPaint.setStrokeWidth((solidStrokeWidth) * blurLevel);
        // No mask is used when blurRadius is 100 or more, or when the width is not positive. A
        // radius of 0 or less gives a mask radius of width times 0.9, so 14 gives 12.6. Other
        // radii are computed by ScaledProduct.scaledProductDivided.
        if ( blurRadius >= 100F || (solidStrokeWidth * blurLevel ) <= 0 ){
            blurPaint.setMaskFilter(null);
        }else if ( blurRadius <= 0F)
            blurPaint.setMaskFilter(new BlurMaskFilter(solidStrokeWidth * blurLevel * 1.8F / 2.0F, BlurMaskFilter.Blur.NORMAL));
        else
            blurPaint.setMaskFilter(new BlurMaskFilter(ScaledProduct.scaledProductDivided(100.0f, blurRadius, solidStrokeWidth * blurLevel, 1.8f, 200.0f), BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initBitmapPaint();
        initEraserPaint();
        // Only the screen canvas takes the zoom and pan, which keeps the stored strokes at bitmap
        // resolution.
        canvas.setMatrix(transform);

        Matrix userMatrix = null;
        // Resets userCanvas to identity because touch points are already mapped into bitmap space.
        userCanvas.setMatrix(userMatrix);
        // Keeps the inverse in step with a transform replaced by setMatrix or shifted by panning.
        transform.invert(inverseTransform);

        // Stamp mode only runs when brush bitmaps are set and the eraser is off.
        if ( brushBitmaps != null && !eraserMode ) {
            switch (mode) {
                case 1:
                    if ( touchPoint == null )
                        break;
                    // Wraps an index that has run one past the end of the list.
                    if (brushIndex == brushBitmaps.size() )
                        brushIndex = 0;
                    int w = brushBitmaps.get(brushIndex).getWidth();
                    int h = brushBitmaps.get(brushIndex).getHeight();
                    // The first stamp of a drag goes at the point captured when the finger went
                    // down, and only once the move threshold is passed. A tap sets drawPending on
                    // ACTION_UP and stamps at the lift point instead. Both are centred using
                    // integer halves of the bitmap size.
                    if (drawing && pendingDraw) {
                        userCanvas.drawBitmap(brushBitmaps.get(brushIndex), capturedPoint[0] - w / 2, capturedPoint[1] - h / 2, bitmapPaint);
                        if (clearPending) {
                            userCanvas.drawBitmap(snapshotBitmap, 0, 0, new Paint());
                            clearPending = false;
                        }
                        nextBrushBitmap();
                        pendingDraw = false;
                        drawPending = false;
                    } else if (drawPending) {
                        userCanvas.drawBitmap(brushBitmaps.get(brushIndex), touchPoint[0] - w / 2, touchPoint[1] - h / 2, bitmapPaint);
                        if (clearPending) {
                            userCanvas.drawBitmap(snapshotBitmap, 0, 0, new Paint());
                            clearPending = false;
                        }
                        nextBrushBitmap();
                        drawPending = false;
                    }
                    break;
                default:
                    break;
            }
        }

        // Path modes clear the layer, restore the snapshot and redraw the whole current path on
        // every frame. Drawing the path repeatedly without clearing would stack translucent
        // strokes and darken them.
        switch ( mode ) {
            case 2:
                if ( brushPath == null )
                    break;
                initBrushPaint();
                userCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                userCanvas.drawBitmap(snapshotBitmap, 0, 0, new Paint());
                userCanvas.drawPath(brushPath, brushPaint);
                break;
            case 3:
                if ( brushPath == null )
                    break;
                initDashedPaint();
                userCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                userCanvas.drawBitmap(snapshotBitmap, 0, 0, new Paint());
                userCanvas.drawPath(brushPath, dashedPaint);
                break;
            // A wide blurred stroke in the chosen color, topped by a solid white core of
            // solidStrokeWidth.
            case 4:
                if ( brushPath == null )
                    break;
                initBlurPaint();
                initBrushPaint();
                userCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                userCanvas.drawBitmap(snapshotBitmap, 0, 0, new Paint());
                userCanvas.drawPath(brushPath, blurPaint);
                // Paint.setColor also sets alpha, so the white core is drawn fully opaque whatever
                // alpha initBrushPaint applied.
                brushPaint.setColor(Color.WHITE);
                userCanvas.drawPath(brushPath, brushPaint);
                break;
            default:
        }

        // After a lift, the frame that draws the finished path also copies userLayer into the
        // snapshot, so the path becomes part of the base for later strokes.
        if ( mode != 1 ){
            if ( saveRequested ){
                snapshotBitmap = null;
                snapshotBitmap = Bitmap.createBitmap(userLayer);
                clearPending = true;
                saveRequested = false;
            }
        }
        // The eraser path is drawn straight onto the layer without restoring the snapshot; here a
        // snapshot is taken only while a path exists at draw time.
        if ( eraserMode ){
            if ( eraserPath != null) {
                userCanvas.drawPath(eraserPath, eraserPaint);
                if ( saveRequested ){
                    snapshotBitmap = null;
                    snapshotBitmap = Bitmap.createBitmap(userLayer);
                    clearPending = true;
                    saveRequested = false;
                }
            }
        }

        // The source goes down first so the user layer sits on top; getSourceBitmap returns this
        // composite.
        displayCanvas.drawBitmap(sourceBitmap,0,0,null);
        displayCanvas.drawBitmap(userLayer,0,0,null);
        canvas.drawBitmap(displayBitmap,0,0,null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if(brushListener != null)
            brushListener.onBrushTouch();
        float x = event.getX();
        float y = event.getY();
        rawTouch = new float[]{ x, y };
        inverseTransform.mapPoints(rawTouch);
        touchPoint = new float[]{ x, y };
        inverseTransform.mapPoints(touchPoint);
        // capturePending starts false and is set on each lift, so the start point is captured for
        // every stroke after the first.
        if ( capturePending ){
            capturedPoint = new float[]{ x, y };
            inverseTransform.mapPoints(capturedPoint);
            pendingDraw = true;
            capturePending = false;
        }
        double d = 0F;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // lastX and lastY are in screen pixels and serve as the reference for the move
                // threshold; lastPoint and pointerId track panning.
                currentX = event.getX();
                currentY = event.getY();
                lastX = currentX;
                lastY = currentY;

                pointerId = event.getPointerId(0);
                lastPoint.set((int) x, (int) y);

                // Drops a save request that onDraw has not consumed, since stamp mode never
                // consumes it.
                saveRequested = false;
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                currentY = event.getY();
                d = distance( lastX, lastY, currentX, currentY);
                // Moves count only after the finger is more than 20 screen pixels from lastX and
                // lastY. In eraser and path modes that reference stays at the down point, so once
                // it is passed, every later move extends the path.
                if ( d > 20 && !zooming ) {
                    drawing = true;
                    if ( eraserMode ){
                        // The path is started at the first point past the threshold; the following
                        // lineTo to that same point is harmless.
                        if ( eraserPath == null ) {
                            eraserPath = new Path();
                            eraserPath.moveTo(rawTouch[0], rawTouch[1]);
                        }
                        eraserPath.lineTo(rawTouch[0], rawTouch[1]);
                    }else if ( mode == 1 ) {
                        // Spacing compares screen distance with brushWidth times zoom, because
                        // brushWidth is in bitmap pixels; at scale 2 a 30 px brush needs more than
                        // 60 px. brushWidth is 0 until the first stamp, so the first qualifying
                        // move always stamps.
                        d = distance(currentX, currentY, lastX, lastY);
                        if ( brushBitmaps != null && d > (getScale() * (float)brushWidth) ) {
                            lastX = currentX;
                            lastY = currentY;
                            drawPending = true;
                        }
                    }else{
                        if (brushPath == null) {
                            brushPath = new Path();
                            brushPath.moveTo(touchPoint[0],touchPoint[1]);
                        }else {
                            brushPath.lineTo(touchPoint[0],touchPoint[1]);
                        }
                    }
                }
                // While zooming, moves pan by the tracked pointer's change in position; the index
                // check covers a pointer that has lifted. lastPoint holds ints, so fractions of a
                // pixel are dropped on each step.
                if ( zooming ){
                    int pointIndex = event.findPointerIndex(pointerId);
                    if ( pointIndex >= 0 && pointIndex < event.getPointerCount() ) {
                        float xMove = event.getX(pointIndex);
                        float yMove = event.getY(pointIndex);
                        float deltaX = xMove - lastPoint.x;
                        float deltaY = yMove - lastPoint.y;

                        transform.postTranslate(deltaX, deltaY);
                        lastPoint.set((int) xMove, (int) yMove);
                    }
                }
                break;
            // A lift with no drawing and no zoom counts as a tap and requests a stamp. It also
            // asks onDraw to snapshot and arms capturePending for the next stroke.
            case MotionEvent.ACTION_UP:
                if ( !zooming && !drawing )
                    drawPending = true;
                drawing = false;
                zooming = false;
                pointerId = MotionEvent.INVALID_POINTER_ID;
                saveRequested = true;
                eraserPath = null;
                capturePending = true;
                brushCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                brushPath = null;
                break;
            // Cancel abandons the stroke without saving, stamping or arming a capture.
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                zooming = false;
                pointerId = MotionEvent.INVALID_POINTER_ID;
                eraserPath = null;
                brushPath = null;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Opacity never drops below 15 on the 0 to 255 scale; the paints pick it up on the next draw.
     */
    public void setAlphaPaint(float value) {
        if ( value < 15F)
            value = 15F;
        this.alpha = value;
    }

    /**
     * Keeps the caller's list object as brushBitmaps and a separate list of the same bitmaps as
     * originals. setSizeBitmap then clears and refills the caller's list with scaled copies,
     * always scaled from the originals so repeated resizing does not compound loss.
     */
    public void setBitmaps(List<Bitmap> bitmaps) {
        this.brushBitmaps = bitmaps;
        this.originalBitmaps = new ArrayList<Bitmap>();
        for ( Bitmap b :  bitmaps ){
            this.originalBitmaps.add(b);
        }
        setSizeBitmap(defaultSize);
    }

    public void setBlurRadiusLight(int value){
        // One slider value sets both fields: blurRadius uses the end points 100 and 0, and
        // blurLevel the end points 1 and 2, truncated to an int.
        this.blurRadius = scaleValue(value,100F,0F);
        this.blurLevel = (int) scaleValue(value,1F,2F);
    }

    public float scaleValue(int value,float from, float to){
        return RatioOffset.ratioPlus(to - from, value, 100F, from);
    }
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
    public void setEraserMode(boolean checked) {
        eraserMode = checked;
    }

    public void setMatrix(Matrix matrix) {
        // The inverse is not updated here; onDraw refreshes it on the next frame.
        transform = matrix;
        invalidate();
    }

    public void setMode(int mode) {
        // Bakes the current layer into the snapshot and redraws it after clearing, so switching
        // mode keeps what is drawn and cancels a pending clearPending.
        this.snapshotBitmap = null;
        this.snapshotBitmap = Bitmap.createBitmap(userLayer);
        this.userCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        clearPending = false;
        this.userCanvas.drawBitmap(this.snapshotBitmap,0,0,null);
        this.mode = mode;
    }

    public int getSizeBitmap(){
        return sizeBitmap;
    }

    public void setSizeBitmap(int value) {
        // The raw value is stored before clamping, so the getter can return a value below 10.
        // Values below 10 become 15%. For example, 50 turns a 120x80 bitmap into 60x40, and any
        // dimension that truncates to 0 becomes 5. Scaling is unfiltered, and nothing is stored
        // when brushBitmaps is null.
        this.sizeBitmap = value;
        if ( value < 10 )
            value = 15;
        float percent = 100F;
        float scale = ((float)value) / percent;
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        if ( originalBitmaps != null ) {
            for (Bitmap bitmap : originalBitmaps) {
                int w = (int) ((float) bitmap.getWidth() * scale);
                int h = (int) ((float) bitmap.getHeight() * scale);
                if ( w == 0 || h == 0 ){
                    if ( w == 0 )
                        w = 5;
                    if ( h == 0 )
                        h = 5;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
                bitmaps.add(bitmap);
            }
        }
        if ( this.brushBitmaps != null ) {
            this.brushBitmaps.clear();

            for (Bitmap bmp : bitmaps) {
                this.brushBitmaps.add(bmp);
            }
        }
    }

    public void setStrokeWidth(int value){
        this.strokeWidth = value;
    }

    public int getWidthBrush() {
        // Requires brush bitmaps to be set and non-empty.
        return this.brushBitmaps.get(0).getWidth();
    }

    public float getScale() {
        transform.getValues(matrixValues);
        float sx = matrixValues[Matrix.MSCALE_X];
        float kx = matrixValues[Matrix.MSKEW_Y];
        // The length of the transformed x axis, which gives the zoom factor even when the matrix
        // also rotates; a plain 2x zoom gives 2.
        float scale = (float)Math.sqrt(kx*kx + sx*sx);
        return scale;
    }

    public void setStrokeWidthSolid(float value) {
        this.solidStrokeWidth = value;
    }

    public int getAlphaPaint() {
        // Converts 0 to 255 into a percentage: 255 gives 100, and the floor of 15 gives 5.
        return ((int) (this.alpha / 2.55F));
    }

    public void setOnBrushListener(OnBrushListener listener){
        this.brushListener = listener;
    }

    public float getStrokeWidth(){
        return this.strokeWidth;
    }
    public float getStrokeWidthSolid(){
        return this.solidStrokeWidth;
    }
    public Bitmap getSourceBitmap() {
        // Returns the composite of source and strokes, not the original source.
        return this.displayBitmap;
    }

    public float getBlurRadiusLight() {
        return blurRadius;
    }


}
