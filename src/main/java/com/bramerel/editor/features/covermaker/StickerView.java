/*
 * Draws one bitmap sticker through a single canvasMatrix and lets the user move, scale, rotate,
 * stretch, flip and delete it by touch. canvasMatrix maps bitmap-space geometry (imageBounds,
 * corners) into view pixels; onDraw applies it and refreshes inverseMatrix, which onTouchEvent
 * then uses to map a finger back into bitmap space for hit tests on ACTION_DOWN. The flags set
 * there choose which single transform each ACTION_MOVE applies to canvasMatrix. Hue changes render
 * stickerBitmap through GPUImage with a HueFilter into hueBitmap, the bitmap actually drawn.
 * Template placement records a root translate and scale that resetToSave and invertReset take off
 * and put back. An EditModeListener must be set before the first touch, since ACTION_DOWN calls it
 * directly.
 */
package com.bramerel.editor.features.covermaker;

import filter.HueFilter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.image.ImageUtils;

import com.bramerel.editor.features.covermaker.model.ImageTemplate;
import com.bramerel.editor.features.covermaker.model.Position;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import matrixutil.MatrixUtils;

public class StickerView extends View implements Serializable {

    public float screenWidth;
    /**
     * Margins added around the bitmap by updateBounds; the constructor sets both to 0 before
     * calling it, so the frame matches the bitmap exactly.
     */
    public float paddingX = 50f;
    public float paddingY = 50f;
    public Paint paint = new Paint();

    /**
     * True while a corner rotation is held on a multiple of 90 degrees; onDraw then draws the two
     * guide lines, and ACTION_UP or ACTION_CANCEL clears it.
     */
    public boolean snapping = false;
    public Paint orthogonalPaint = new Paint();
    public Path horizontalGuide = new Path();
    public Path verticalGuide = new Path();

    /**
     * Hit flags decided on ACTION_DOWN and read on ACTION_MOVE; when several are true, the move
     * branch order (scale, rotate, top, bottom, left, right, move) decides which one acts.
     */
    public boolean moveHit = false;
    public boolean scaleCornerHit = false;
    public boolean rotateCornerHit = false;
    public boolean touchingTop = false;
    public boolean touchingBottom = false;
    public boolean touchingRight = false;
    public boolean touchingLeft = false;
    /**
     * Bitmap-space box written by updateBounds with the same values as imageBounds.
     */
    public float boundsLeft;
    public float boundsTop;
    public float boundsRight;
    public float boundsBottom;

    /**
     * Frame in bitmap coordinates, before canvasMatrix; rebuilt by updateBounds whenever
     * stickerBitmap changes size.
     */
    public RectF imageBounds;

    public Bitmap deleteIcon;
    public Bitmap flipIcon;
    public Bitmap rotateIcon;
    public Bitmap scaleIcon;


    /**
     * Inverse of canvasMatrix, recomputed only at the start of onDraw, so touch mapping uses the
     * matrix as it was at the last draw.
     */
    public Matrix inverseMatrix = new Matrix();

    /**
     * Last view-space position of the tracked pointer; move steps translate by the difference from
     * it.
     */
    public PointF dragPoint = new PointF();
    /**
     * Reused on ACTION_DOWN: first the touch mapped into bitmap space for hit tests, then the
     * bitmap centre mapped into view space, which later scale and rotate steps use as their pivot.
     */
    public float[] centerPoint = new float[2];

    /**
     * Translate and scale read from a template matrix by setFitWithPosition or setMatrixRoot.
     */
    public float rootTranslateX;
    public float rootTranslateY;
    public float rootScaleX;
    public float rootScaleY;

    /**
     * Point the template matrix maps the origin to, used as the root scale pivot; it stays null
     * until setFitWithPosition or setMatrixRoot runs, which resetToSave and invertReset require.
     */
    public float[] vertRoot;

    public Matrix tempMatrix = new Matrix();


    /**
     * Cached uniform scale from getScale, used to turn on-screen hit radii into bitmap units.
     */
    public float scale = 1.0f;

    public int activePointerId = -1;
    public ScaleGestureDetector scaleDetector;
    public Matrix scratchMatrix = new Matrix();
    public float angle = 0;
    /**
     * Scratch arrays: matrixValues for reading the current rotation, scaleValues for getScale.
     */
    public float[] matrixValues = new float[9];
    public float[] scaleValues = new float[9];


    /**
     * Controls whether the frame and handles are drawn; ACTION_DOWN sets it from the hit result.
     */
    public boolean viewSelected = false;

    public Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Created lazily in onDraw when no paint was supplied through the setters; its stroke width is
     * fixed from the scale at that moment.
     */
    public Paint rectPaint;
    public Paint rectLockPaint;

    public ImageTemplate imageTemplate;

    /**
     * stickerBitmap is the source image, replaced by a mirrored copy on flip; hueBitmap is the
     * hue-shifted copy that onDraw draws.
     */
    public Bitmap stickerBitmap;
    public Bitmap hueBitmap;

    /**
     * Drawing alpha from 0 to 255; at 0 the handles are not drawn and the flip and delete handles
     * cannot be hit.
     */
    public int bitmapAlpha = 255;

    public Bitmap getStickerBitmap() {
        return stickerBitmap;
    }

    /**
     * View-space finger position at the last applied corner scale step; each new factor is
     * measured against it.
     */
    public PointF scaleStartPoint = new PointF();
    public Rect imageRect;

    public Matrix getCanvasMatrix() {
        return canvasMatrix;
    }

    public long templateId;

    /**
     * Edge midpoints in bitmap space in the order top, right, bottom, left, refreshed by every
     * onDraw and used for the stretch hit tests.
     */
    public float[][] corners = new float[4][2];

    /**
     * Sum of degrees applied by corner rotation; stretch steps undo this rotation so they scale
     * along the sticker's own axes.
     */
    public float rotation = 0f;
    /**
     * 15 dp, converted to pixels in the constructor; also the pixel size the handle icons are
     * scaled to.
     */
    public int handleRadius = 15;
    /**
     * Bitmap-to-view transform; every gesture, template fit and offset call edits it, and onDraw
     * and hit testing read it.
     */
    public Matrix canvasMatrix = new Matrix();


    public Context context;
    public float touchX;
    public float touchY;

    public void setPath(String path) {
        this.bitmapPath = path;
    }

    public String getPathBitmap() {
        return bitmapPath;
    }

    public String bitmapPath;

    public boolean getLock() {
        return locked;
    }

    /**
     * Invalidates so the frame colour and the handles update at once.
     */
    public void setLock(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * When true, onTouchEvent ignores touches, the frame uses rectLockPaint and no handles are
     * drawn.
     */
    public boolean locked = false;


    /**
     * Example: a 200x100 bitmap with zero padding gives bounds (0, 0, 200, 100).
     */
    public final void updateBounds() {
        imageRect = new Rect(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());
        // Update boundaries
        boundsLeft = 0 - paddingX;
        boundsTop = 0 - paddingY;
        boundsRight = imageRect.width() + paddingX;
        boundsBottom = imageRect.height() + paddingY;
        imageBounds = new RectF(boundsLeft, boundsTop, boundsRight, boundsBottom);
    }

    /**
     * Hue as a percentage from 0 to 100, converted to degrees by range in setHueBitmap.
     */
    public float hue = 0f;

    public float getHue() {
        return hue;
    }

    /**
     * Rebuilds hueBitmap right away, so it needs gpuImage and hueFilter from the constructor.
     */
    public void setHue(int hue) {
        this.hue = hue;
        setHueBitmap();
        invalidate();
    }

    /**
     * Runs with canvasMatrix as the canvas matrix, so the bitmap, frame and guides are drawn in
     * bitmap coordinates, while handles switch to identity to stay a fixed pixel size.
     */
    @Override
    public void onDraw(Canvas canvas) {


        canvas.setMatrix(canvasMatrix);
        // Refreshed here so that the next touch can map view coordinates back into bitmap space.
        canvasMatrix.invert(inverseMatrix);
        tempMatrix.reset();
        scratchMatrix.reset();

        // Cached before corners are set so that the hit radii in isTranslate* match the current
        // zoom.
        scale = getScale();
        corners[0][0] = imageBounds.centerX(); // top edge center
        corners[0][1] = imageBounds.top;
        corners[1][0] = imageBounds.right;     // right edge center
        corners[1][1] = imageBounds.centerY();
        corners[2][0] = imageBounds.centerX(); // bottom edge center
        corners[2][1] = imageBounds.bottom;
        corners[3][0] = imageBounds.left;      // left edge center
        corners[3][1] = imageBounds.centerY();
        if (hueBitmap != null && !hueBitmap.isRecycled()) {
            // A hidden sticker is still drawn, only fully transparent.
            if (hidden) {
                paint.setAlpha(0);
            } else {
                paint.setAlpha(bitmapAlpha);
            }
            canvas.drawBitmap(hueBitmap, 0, 0, paint);
        }

        if (snapping) {
            // The padding is 0 dp, so each guide spans the full frame; the stroke is divided by
            // the scale so it stays about 2 dp wide once the canvas scales it.
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
            float strokeWidth = ImageUtils.dpToPx(2, context) / getScale();
            orthogonalPaint.setStrokeWidth(strokeWidth);
            horizontalGuide.reset();
            verticalGuide.reset();
            // The guides join opposite edge midpoints, so after rotation they follow the sticker's
            // own axes.
            horizontalGuide.moveTo(corners[3][0] + padding, corners[3][1]);
            horizontalGuide.lineTo(corners[1][0] - padding, corners[1][1]);
            verticalGuide.moveTo(corners[0][0], corners[0][1] + padding);
            verticalGuide.lineTo(corners[2][0], corners[2][1] - padding);

            canvas.drawPath(horizontalGuide, orthogonalPaint);
            canvas.drawPath(verticalGuide, orthogonalPaint);
        }
        if (viewSelected && !hidden) {
            if (rectPaint == null) {
                rectPaint = new Paint();
                rectPaint.setStyle(Paint.Style.STROKE);
                rectPaint.setColor(0xFFFFFFFF);
                float strokeWidth = ImageUtils.dpToPx(2, context) / getScale();
                rectPaint.setStrokeWidth(strokeWidth);
            }
            if (rectLockPaint == null) {
                rectLockPaint = new Paint();
                rectLockPaint.setStyle(Paint.Style.STROKE);
                rectLockPaint.setColor(0xffff0000);
                float strokeWidth = ImageUtils.dpToPx(2, context) / getScale();
                rectLockPaint.setStrokeWidth(strokeWidth);
            }

            // Red frame when locked, white otherwise.
            canvas.drawRect(locked ? imageBounds : imageBounds, locked ? rectLockPaint : rectPaint);
        }

        // Draw handles
        if (viewSelected && bitmapAlpha > 0 && !locked) {
            // Handle centres are gathered in bitmap space, mapped to view space, then drawn with
            // an identity matrix so circles and icons keep their pixel size at any zoom or
            // rotation.
            ArrayList<float[]> handlesArray = new ArrayList<>();
            // EDGE CENTERS
            handlesArray.add(new float[]{corners[0][0], corners[0][1]});
            handlesArray.add(new float[]{corners[1][0], corners[1][1]});
            handlesArray.add(new float[]{corners[2][0], corners[2][1]});
            handlesArray.add(new float[]{corners[3][0], corners[3][1]});

            // CORNER BUTTONS
            handlesArray.add(new float[]{imageBounds.right, imageBounds.bottom}); // scale
            handlesArray.add(new float[]{imageBounds.left, imageBounds.top});     // rotate
            // boundsRight and boundsTop hold the same values as imageBounds.right and top, so this
            // is the top-right corner.
            handlesArray.add(new float[]{boundsRight, boundsTop});               // flip
            handlesArray.add(new float[]{boundsLeft, boundsBottom});              // delete

            // Maps each array in place from bitmap space to view space.
            for (float[] point : handlesArray) canvasMatrix.mapPoints(point);
            canvas.setMatrix(null);


            // Indices 4 to 7 are scale (bottom-right), rotate (top-left), flip (top-right) and
            // delete (bottom-left); each icon is handleRadius pixels square, so offsetting by half
            // of it centres it on the circle.
            canvas.drawCircle(handlesArray.get(4)[0], handlesArray.get(4)[1], handleRadius, circlePaint);
            canvas.drawBitmap(scaleIcon, handlesArray.get(4)[0] - handleRadius / 2,
                    handlesArray.get(4)[1] - handleRadius / 2, null);
            canvas.drawCircle(handlesArray.get(5)[0], handlesArray.get(5)[1], handleRadius, circlePaint);
            canvas.drawBitmap(rotateIcon, handlesArray.get(5)[0] - handleRadius / 2,
                    handlesArray.get(5)[1] - handleRadius / 2, null);


            canvas.drawCircle(handlesArray.get(6)[0], handlesArray.get(6)[1], handleRadius, circlePaint);
            canvas.drawBitmap(flipIcon, handlesArray.get(6)[0] - handleRadius / 2,
                    handlesArray.get(6)[1] - handleRadius / 2, null);

            canvas.drawCircle(handlesArray.get(7)[0], handlesArray.get(7)[1], handleRadius, circlePaint);
            canvas.drawBitmap(deleteIcon, handlesArray.get(7)[0] - handleRadius / 2,
                    handlesArray.get(7)[1] - handleRadius / 2, null);

            // Edge-midpoint handles are fixed 10-pixel dots with no icon.
            canvas.drawCircle(handlesArray.get(0)[0], handlesArray.get(0)[1], 10, circlePaint);
            canvas.drawCircle(handlesArray.get(1)[0], handlesArray.get(1)[1], 10, circlePaint);
            canvas.drawCircle(handlesArray.get(2)[0], handlesArray.get(2)[1], 10, circlePaint);
            canvas.drawCircle(handlesArray.get(3)[0], handlesArray.get(3)[1], 10, circlePaint);

            // Restores the sticker matrix for anything drawn after this.
            canvas.setMatrix(canvasMatrix);
        }

    }

    public GPUImage gpuImage;

    /**
     * Feeds stickerBitmap to GPUImage, maps hue percent to degrees (25 becomes 90), applies the
     * filter and copies the result into a new bitmap of the same size and config.
     */
    public void setHueBitmap() {
        gpuImage.setImage(stickerBitmap);
        hueFilter.setHue(range((int) (hue), 0.0f, 360f));
        gpuImage.setFilter(hueFilter);
        hueBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
        Canvas canvas = new Canvas(hueBitmap);
        canvas.drawBitmap(gpuImage.getBitmapWithFilterApplied(), 0, 0, null);
        invalidate();
    }

    /**
     * Hits only the inner part of the frame, 10 percent in from each side: a 200-wide frame hits
     * between x 20 and 180. Below scale 0.4 the margin is negated, so the area grows instead, from
     * -20 to 220, making small stickers easier to grab.
     */
    public boolean isOnRectCheck(float canvasX, float canvasY) {
        float diffX = imageBounds.width() / 10;
        float diffY = imageBounds.height() / 10;
        if (getScale() < 0.4f) {
            diffX = -diffX;
            diffY = -diffY;
        }
        if (canvasX <= imageBounds.left + diffX || canvasX >= imageBounds.right - diffX
                || canvasY <= imageBounds.top + diffY || canvasY >= imageBounds.bottom - diffY) {
            return false;
        }
        return true;
    }


    /**
     * True within 30 screen pixels of the top edge midpoint: 900 is 30 squared, divided by scale
     * squared to get bitmap units, so at scale 2 the radius is 15 bitmap units. The other three
     * tests do the same for their own midpoints.
     */
    public boolean isTranslateTop(float canvasX, float canvasY) {
        float dx = canvasX - corners[0][0];
        float dy = canvasY - corners[0][1];
        return !(dy * dy + dx * dx >= 900f / (scale * scale));
    }

    public boolean isTranslateRight(float canvasX, float canvasY) {
        float dx = canvasX - corners[1][0];
        float dy = canvasY - corners[1][1];
        return !(dy * dy + dx * dx >= 900f / (scale * scale));
    }

    public boolean isTranslateBottom(float canvasX, float canvasY) {
        float dx = canvasX - corners[2][0];
        float dy = canvasY - corners[2][1];
        return !(dy * dy + dx * dx >= 900f / (scale * scale));
    }

    public boolean isTranslateLeft(float canvasX, float canvasY) {
        float dx = canvasX - corners[3][0];
        float dy = canvasY - corners[3][1];
        return !(dy * dy + dx * dx >= 900f / (scale * scale));
    }

    public boolean flipCornerHit;
    public boolean deleteCornerHit;

    /**
     * Returns the distance from A to P's perpendicular projection on line AB, divided by the
     * length of AB, and without sign. Example: A(0,0), B(100,0), P(40,25) gives slope 0,
     * projection (40,0), ratio 0.4. A vertical line uses only y: A(0,0), B(0,100), P(5,30) gives
     * 0.3. If A equals B the vertical branch divides by zero.
     */
    public final double projectionRatio(float[] A, float[] B, float[] P) {
        // Check if the line segment is vertical
        if (A[0] == B[0]) {
            // The projection is on the y-axis
            return Math.sqrt(Math.pow(P[1] - A[1], 2)) / Math.sqrt(Math.pow(B[1] - A[1], 2));
        }

        // Calculate slope and y-intercept of the line segment
        double slope = (B[1] - A[1]) / (B[0] - A[0]);
        double yIntercept = A[1] - slope * A[0];

        // Calculate the coordinates of the projected point
        double[] projectedPoint = new double[2];
        // Foot of the perpendicular from P onto y = slope * x + yIntercept.
        projectedPoint[0] = (P[1] * slope + (-slope * yIntercept + P[0])) / (slope * slope + 1);
        projectedPoint[1] = slope * projectedPoint[0] + yIntercept;

        // Calculate the ratio
        double distanceAToProjectedPoint = Math.sqrt(Math.pow(projectedPoint[0] - A[0], 2) + Math.pow(projectedPoint[1] - A[1], 2));
        double distanceAToB = Math.sqrt(Math.pow(B[0] - A[0], 2) + Math.pow(B[1] - A[1], 2));
        double ratio = distanceAToProjectedPoint / distanceAToB;
        return ratio;
    }


    public float scaleX;
    public float scaleY;


    /**
     * Linear map of a 0 to 100 value onto start to stop without clamping: 50 over 0 to 360 gives
     * 180, and 150 would give 540.
     */
    public float range(int value, float start, float stop) {
        float range = stop - start;
        return range * value / 100f + start;
    }


    public EditModeListener editModeListener;


    public HueFilter hueFilter;
    /**
     * When true, onDraw draws the sticker at alpha 0 with no frame, and onTouchEvent ignores
     * touches.
     */
    public boolean hidden = false;

    public boolean isHide() {
        return hidden;
    }

    public void setHide(boolean hide) {
        hidden = hide;
    }


    /**
     * Returns false for a locked or hidden sticker and for touches that miss it, so the event can
     * reach other views.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || hidden) {
            return false;
        }
        // The detector sees each event before touchX and touchY are updated, so a pinch pivots on
        // the previous event's first-pointer position.
        scaleDetector.onTouchEvent(event);
        touchY = event.getY();
        touchX = event.getX();
        float canvasX = event.getX();
        float canvasY = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Read before viewSelected is cleared below, so it reflects whether handles were
                // visible when the finger went down.
                boolean handlesShown = viewSelected && bitmapAlpha > 0;
                moveHit = false;
                scaleCornerHit = false;
                centerPoint[0] = canvasX;
                centerPoint[1] = canvasY;

                // Touch moved into bitmap space so it can be compared with imageBounds and
                // corners.
                inverseMatrix.mapPoints(centerPoint, centerPoint);
                moveHit = isOnRectCheck(centerPoint[0], centerPoint[1]);

                float scaleDx = centerPoint[0] - imageBounds.right;
                float scaleDy = centerPoint[1] - imageBounds.bottom;
                float distanceScale = scaleDy * scaleDy + scaleDx * scaleDx;
                // handleRadius pixels squared and divided by scale squared gives the bitmap-space
                // radius: a 45-pixel handle at scale 1.5 covers 30 units.
                float squaredHandle = handleRadius * handleRadius / (scale * scale);
                scaleCornerHit = !(distanceScale >= squaredHandle);
                // viewSelected is cleared here and reset to true further down when any handle or
                // area is hit.
                if (!scaleCornerHit) {
                    viewSelected = false;
                }

                float flipDx = centerPoint[0] - imageBounds.right;
                float flipDy = centerPoint[1] - imageBounds.top;
                float distanceFlip = flipDy * flipDy + flipDx * flipDx;
                // Flip and delete count only when handles were shown, while scale and rotate are
                // tested regardless.
                flipCornerHit = handlesShown && !(distanceFlip >= squaredHandle);
                if (!flipCornerHit) {
                    viewSelected = false;
                }


                float rotateDx = centerPoint[0] - imageBounds.left;
                float rotateDy = centerPoint[1] - imageBounds.top;
                float distanceRotate = rotateDy * rotateDy + rotateDx * rotateDx;
                rotateCornerHit = !(distanceRotate >= squaredHandle);


                float deleteDx = centerPoint[0] - imageBounds.left;
                float deleteDy = centerPoint[1] - imageBounds.bottom;
                float distanceDelete = deleteDy * deleteDy + deleteDx * deleteDx;

                deleteCornerHit = handlesShown && !(distanceDelete >= squaredHandle);
                if (!deleteCornerHit) {
                    viewSelected = false;
                }

                // Delete wins over every other hit and ends the event at once.
                if (deleteCornerHit) {
                    editModeListener.onDelete(this);
                    invalidate();
                    return true;
                }
                // Mirrors the bitmap left to right about its centre into a new bitmap of the same
                // size and re-renders the hue; canvasMatrix is unchanged, and hit testing
                // continues below.
                if (flipCornerHit) {
                    Bitmap flippedBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
                    Canvas canvas1 = new Canvas(flippedBitmap);
                    Matrix matrix = new Matrix();
                    matrix.postScale(-1f, 1f, flippedBitmap.getWidth() / 2, flippedBitmap.getHeight() / 2);
                    canvas1.setMatrix(matrix);
                    canvas1.drawBitmap(stickerBitmap, 0, 0, null);
                    stickerBitmap = flippedBitmap;

                    gpuImage.setImage(flippedBitmap);
                    setHueBitmap();
                }


                // These use corners from the last onDraw and the scale cached there.
                touchingBottom = isTranslateBottom(centerPoint[0], centerPoint[1]);

                touchingRight = isTranslateRight(centerPoint[0], centerPoint[1]);

                touchingLeft = isTranslateLeft(centerPoint[0], centerPoint[1]);

                touchingTop = isTranslateTop(centerPoint[0], centerPoint[1]);

                // Both start points are in view space, as are the later move events.
                dragPoint.set(canvasX, canvasY);
                scaleStartPoint.set(canvasX, canvasY);


                // From here centerPoint is the bitmap centre in view space, the pivot for scale
                // and rotate moves.
                centerPoint[0] = imageBounds.centerX();
                centerPoint[1] = imageBounds.centerY();


                canvasMatrix.mapPoints(centerPoint, centerPoint);
                // Baseline finger angle around the centre; rotate steps apply the change from it.
                angle = -pointToAngle(canvasX, canvasY, this.centerPoint[0], this.centerPoint[1]);


                activePointerId = event.getPointerId(0);


                // Nothing hit: deselect, notify the listener and decline the touch.
                if (!moveHit && !scaleCornerHit && !touchingTop && !touchingBottom && !touchingLeft && !touchingRight && !deleteCornerHit && !rotateCornerHit && !flipCornerHit) {
                    viewSelected = false;
                    editModeListener.onDeselected(this);
                    invalidate();
                    return false;
                } else {
                    editModeListener.onSelected(this);

                    viewSelected = true;
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Called on every move with false; ACTION_UP and ACTION_CANCEL report true.
                editModeListener.onTouchStateChanged(false);

                if (scaleCornerHit) {
                    // Scale around the center
                    float dx = canvasX - centerPoint[0];
                    // Factor is current over previous distance from the centre: moving from 100 px
                    // to 120 px gives 1.2.
                    float dy = canvasY - centerPoint[1];
                    float distanceFromRotCenter = (float) Math.sqrt(dy * dy + dx * dx);
                    float previousDx = scaleStartPoint.x - centerPoint[0];
                    float previousDy = scaleStartPoint.y - centerPoint[1];
                    float previousDistanceFromRotCenter = (float) Math.sqrt(previousDy * previousDy + previousDx * previousDx);
                    float scaleFactor = distanceFromRotCenter / previousDistanceFromRotCenter;
                    scale = getScale();
                    boolean scalingOut = (scaleFactor > 1);

                    // Shrinking is allowed only while width times scale squared is at least 5;
                    // below that only growing steps (factor above 1) apply.
                    if ((stickerBitmap.getWidth() * scale >= 5 / scale
                            || (stickerBitmap.getWidth() * scale < 5 / scale && scalingOut))) {
                        canvasMatrix.postScale(scaleFactor, scaleFactor, centerPoint[0], centerPoint[1]);
                        // The start point advances only when a step is applied, so refused shrink
                        // steps do not build up.
                        scaleStartPoint.set(canvasX, canvasY);
                        scale = getScale();
                    }

                }
                else if (rotateCornerHit) {
                    // degree is the matrix rotation read back and rounded; it equals the negated
                    // applied rotation, so degree - this.angle + angle predicts the read-out after
                    // this step. When that lands within 4 degrees of 0, 90, 180, -180 or -90,
                    // angle is changed so it lands exactly there. Example: degree 88, this.angle
                    // 10, angle 9 predicts 87, so angle becomes 12 and the read-out becomes 90.
                    float angle = -pointToAngle(canvasX, canvasY, centerPoint[0], centerPoint[1]);
                    canvasMatrix.getValues(matrixValues);
                    float degree = (float) Math.round(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
                    // Already on a snapped value with the finger under 4 degrees from the
                    // baseline: rotation is held and the guides stay on.
                    if (!((degree == 0f || degree == 90f || degree == 180f || degree == -180f || degree == -90f) && Math.abs(this.angle - angle) < 4)) {
                        if (Math.abs(degree - this.angle + angle) < 4) {
                            angle = this.angle - degree;
                            snapping = true;
                        } else if (Math.abs(degree - this.angle + angle - 90f) < 4) {
                            angle = (this.angle + 90f) - degree;
                            snapping = true;

                        } else if (Math.abs(degree - this.angle + angle - 180f) < 4) {
                            angle = (this.angle + 180f) - degree;
                            snapping = true;

                        } else if (Math.abs(degree - this.angle + angle - -180f) < 4) {
                            angle = (this.angle + -180f) - degree;
                            snapping = true;

                        } else if (Math.abs(degree - this.angle + angle - -90f) < 4) {
                            angle = (this.angle + -90f) - degree;
                            snapping = true;
                        } else {
                            snapping = false;
                        }
                        // this.angle moves only when a rotation is applied, so a held snap is
                        // measured from where it began.
                        canvasMatrix.postRotate(this.angle - angle, centerPoint[0], centerPoint[1]);
                        float f = rotation;
                        rotation = f + (this.angle - angle);
                        this.angle = angle;
                    } else {
                        snapping = true;
                    }
                }
                else if (touchingTop) {
                    // Stretch along the axis from the fixed bottom midpoint to the dragged top
                    // midpoint: the ratio is the finger's projection over the axis length, so a
                    // finger on the top edge gives 1 and one halfway gives 0.5.
                    float[] pointStart = new float[2];
                    float[] pointEnd = new float[2];
                    float[] pointProject = new float[2];
                    pointStart[0] = imageBounds.centerX();
                    pointStart[1] = imageBounds.bottom;
                    pointEnd[0] = pointStart[0];
                    pointEnd[1] = imageBounds.top;
                    pointProject[0] = pointStart[0];
                    pointProject[1] = imageBounds.centerY();

                    canvasMatrix.mapPoints(pointStart);
                    canvasMatrix.mapPoints(pointProject);
                    canvasMatrix.mapPoints(pointEnd);
                    float ratio = (float) projectionRatio(new float[]{pointStart[0], pointStart[1]},
                            new float[]{pointEnd[0], pointEnd[1]},
                            new float[]{event.getX(), event.getY()});
                    // scaleY adds 1 - ratio each step, so shrinking raises it and growing lowers
                    // it; once it reaches 1.5 the step is refused and it is pinned at 1.5.
                    scaleY = 1.0f - ratio + scaleY;
                    if (scaleY < 1.5f) {
                        // Undoes the accumulated rotation about the centre, maps the fixed
                        // midpoint the same way, scales Y about it, then rotates back, so the
                        // opposite edge stays in place.
                        canvasMatrix.postRotate(-rotation, pointProject[0], pointProject[1]);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-rotation, pointProject[0], pointProject[1]);
                        matrix.mapPoints(pointStart);
                        canvasMatrix.postScale(1.0f, ratio, pointStart[0], pointStart[1]);
                        canvasMatrix.postRotate(rotation, pointProject[0], pointProject[1]);
                    } else {
                        scaleY = 1.5f;
                    }
                }
                else if (touchingBottom) {
                    // Mirror of the top stretch: the top midpoint stays fixed while the bottom one
                    // follows the finger.
                    float[] pointStart = new float[2];
                    float[] pointEnd = new float[2];
                    float[] pointProject = new float[2];
                    pointStart[0] = imageBounds.centerX();
                    pointStart[1] = imageBounds.top;
                    pointEnd[0] = pointStart[0];
                    pointEnd[1] = imageBounds.bottom;
                    pointProject[0] = pointStart[0];
                    pointProject[1] = imageBounds.centerY();

                    canvasMatrix.mapPoints(pointStart);
                    canvasMatrix.mapPoints(pointProject);
                    canvasMatrix.mapPoints(pointEnd);
                    float ratio = (float) projectionRatio(new float[]{pointStart[0], pointStart[1]},
                            new float[]{pointEnd[0], pointEnd[1]},
                            new float[]{event.getX(), event.getY()});
                    scaleY = 1.0f - ratio + scaleY;
                    if (scaleY < 1.5f) {
                        canvasMatrix.postRotate(-rotation, pointProject[0], pointProject[1]);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-rotation, pointProject[0], pointProject[1]);
                        matrix.mapPoints(pointStart);
                        canvasMatrix.postScale(1.0f, ratio, pointStart[0], pointStart[1]);
                        canvasMatrix.postRotate(rotation, pointProject[0], pointProject[1]);
                    } else {
                        scaleY = 1.5f;
                    }
                }
                else if (touchingLeft) {
                    // Horizontal counterpart: the right midpoint stays fixed, the left edge
                    // follows the finger, and scaleX takes the same 1.5 limit.
                    float[] pointStart = new float[2];
                    float[] pointEnd = new float[2];
                    float[] pointProject = new float[2];
                    pointStart[0] = imageBounds.right;
                    pointStart[1] = imageBounds.centerY();
                    pointEnd[0] = imageBounds.left;
                    pointEnd[1] = pointStart[1];
                    pointProject[0] = imageBounds.centerX();
                    pointProject[1] = pointStart[1];

                    canvasMatrix.mapPoints(pointStart);
                    canvasMatrix.mapPoints(pointProject);
                    canvasMatrix.mapPoints(pointEnd);
                    float ratio = (float) projectionRatio(new float[]{pointStart[0], pointStart[1]},
                            new float[]{pointEnd[0], pointEnd[1]},
                            new float[]{event.getX(), event.getY()});
                    scaleX = 1.0f - ratio + scaleX;

                    if (scaleX < 1.5f) {
                        canvasMatrix.postRotate(-rotation, pointProject[0], pointProject[1]);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-rotation, pointProject[0], pointProject[1]);
                        matrix.mapPoints(pointStart);
                        canvasMatrix.postScale(ratio, 1.0f, pointStart[0], pointStart[1]);
                        canvasMatrix.postRotate(rotation, pointProject[0], pointProject[1]);
                    } else {
                        scaleX = 1.5f;
                    }

                }
                else if (touchingRight) {
                    // The left midpoint stays fixed while the right edge follows the finger.
                    float[] pointStart = new float[2];
                    float[] pointEnd = new float[2];
                    float[] pointProject = new float[2];
                    pointStart[0] = imageBounds.left;
                    pointStart[1] = imageBounds.centerY();
                    pointEnd[0] = imageBounds.right;
                    pointEnd[1] = pointStart[1];
                    pointProject[0] = imageBounds.centerX();
                    pointProject[1] = pointStart[1];

                    canvasMatrix.mapPoints(pointStart);
                    canvasMatrix.mapPoints(pointProject);
                    canvasMatrix.mapPoints(pointEnd);
                    float ratio = (float) projectionRatio(new float[]{pointStart[0], pointStart[1]},
                            new float[]{pointEnd[0], pointEnd[1]},
                            new float[]{event.getX(), event.getY()});
                    scaleX = 1.0f - ratio + scaleX;
                    if (scaleX < 1.5f) {
                        canvasMatrix.postRotate(-rotation, pointProject[0], pointProject[1]);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-rotation, pointProject[0], pointProject[1]);
                        matrix.mapPoints(pointStart);
                        canvasMatrix.postScale(ratio, 1.0f, pointStart[0], pointStart[1]);
                        canvasMatrix.postRotate(rotation, pointProject[0], pointProject[1]);
                    } else {
                        scaleX = 1.5f;
                    }
                }
                else if (moveHit) {
                    // Follows only the tracked pointer, translating by its view-space movement
                    // since the last event.
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex >= 0 && pointerIndex < event.getPointerCount()) {
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        canvasMatrix.postTranslate(x - dragPoint.x, y - dragPoint.y);
                        dragPoint.set(x, y);
                    }
                }
                else {
                    // Nothing was grabbed on ACTION_DOWN, so the move is declined.
                    invalidate();
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the tracked finger lifts, tracking moves to the other of the first two
                // pointers and dragPoint resets to it so the sticker does not jump.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (event.getPointerId(pointerIndex) == activePointerId) {
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                    if (newPointerIndex >= 0 && newPointerIndex < event.getPointerCount()) {
                        dragPoint.set(event.getX(newPointerIndex), event.getY(newPointerIndex));
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                editModeListener.onTouchStateChanged(true);


                new Handler().postDelayed((new Runnable() {
                    @Override
                    public void run() {
                    }
                }), 100);
                // Ends the gesture: guides vanish and the next touch starts with no tracked
                // pointer; the remaining hit flags are recomputed on the next ACTION_DOWN.
                snapping = false;
                moveHit = false;
                activePointerId = -1;
                break;
            }
        }

        invalidate();
        return true;
    }


    /**
     * A value of 0 also hides the handles and disables the flip and delete hits.
     */
    public void setBitmapAlpha(int bitmapAlpha) {
        this.bitmapAlpha = bitmapAlpha;
        invalidate();
    }

    public float getAlphaPaint() {
        return bitmapAlpha;
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Pinch scales uniformly by the detector's factor about the last stored touch position.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            canvasMatrix.postScale(detector.getScaleFactor(),
                    detector.getScaleFactor(), touchX, touchY);

            return true;

        }
    }

    /**
     * Integer degrees from 0 to 359, measured clockwise on screen from the +x direction: a point
     * to the right gives 0, straight below 90, straight above 270. The value is truncated, and a
     * point equal to the centre returns 0.
     */
    public static int pointToAngle(float pX, float pY, float rotPointX,
                                   float rotPointY) {
        int degrees = 0;

        if (pX >= rotPointX && pY < rotPointY) {
                /* pX, pY is in the first quadrant */
            degrees = (int) (Math.atan((pX - rotPointX) / (rotPointY - pY)) * (180 / Math.PI)) + 270;

        } else if (pX > rotPointX && pY >= rotPointY) {
                /* pX, pY is in the second quadrant */
            degrees = (int) (Math.atan((pY - rotPointY) / (pX - rotPointX)) * (180 / Math.PI));

        } else if (pX <= rotPointX && pY > rotPointY) {
                /* pX, pY is in the third quadrant */
            degrees = (int) (Math.atan((rotPointX - pX) / (pY - rotPointY)) * (180 / Math.PI)) + 90;

        } else if (!(pX >= rotPointX) && !(pY > rotPointY)) {
                /* pX, pY is in the fourth quadrant */
            degrees = (int) (Math.atan((rotPointY - pY) / (rotPointX - pX)) * (180 / Math.PI)) + 180;
        }

        return degrees;
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return super.onDoubleTap(event);
        }

        /**
         * GestureDetector reports scroll distance as previous minus current, so the negation moves
         * the sticker with the finger.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            canvasMatrix.postTranslate(-distanceX, -distanceY);
            return true;
        }

    }

    /**
     * Nine values in Matrix row order, comma separated; identity gives
     * "1.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,1.0".
     */
    public String getMatrixString() {
        float[] matrixEditValues = new float[9];
        canvasMatrix.getValues(matrixEditValues);
        String s = "";
        for (int i = 0; i < 9; i++) {
            s += matrixEditValues[i];
            if (i != 8) {
                s += ",";
            }
        }
        return s;
    }


    /**
     * handleRadius is converted to pixels before the icons are scaled to it, the paddings are
     * zeroed before updateBounds, and gpuImage and hueFilter are created here because setHue and
     * flip depend on them.
     */
    public StickerView(Context c, Bitmap stkr, int deleteDrawable, int flipDrawable,
                       int rotateDrawable, int scaleDrawable) {
        super(c);
        this.stickerBitmap = stkr;
        // Gives onDraw something to draw before any hue is set.
        hueBitmap = Bitmap.createBitmap(stickerBitmap);
        this.handleRadius = (int) ImageUtils.dpToPx(this.handleRadius, c);
        context = c;
        deleteIcon = BitmapFactory.decodeResource(getResources(), deleteDrawable);
        flipIcon = BitmapFactory.decodeResource(getResources(), flipDrawable);
        rotateIcon = BitmapFactory.decodeResource(getResources(), rotateDrawable);
        scaleIcon = BitmapFactory.decodeResource(getResources(), scaleDrawable);
        deleteIcon = Bitmap.createScaledBitmap(deleteIcon, handleRadius, handleRadius, false);
        scaleIcon = Bitmap.createScaledBitmap(scaleIcon, handleRadius, handleRadius, false);
        rotateIcon = Bitmap.createScaledBitmap(rotateIcon, handleRadius, handleRadius, false);
        flipIcon = Bitmap.createScaledBitmap(flipIcon, handleRadius, handleRadius, false);
        scaleDetector = new ScaleGestureDetector(c, new ScaleListener());
        new GestureDetector(c, new GestureListener());
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        float screenHeight = getResources().getDisplayMetrics().heightPixels;
        Math.min(screenWidth, screenHeight);
        new Paint(Paint.ANTI_ALIAS_FLAG).setColor(0x77DDDDDD);
        paddingX = 0f;
        paddingY = 0f;
        circlePaint.setColor(0xFFFFFFFF);
        orthogonalPaint.setColor(0xffff0000);
        orthogonalPaint.setStyle(Paint.Style.STROKE);
        orthogonalPaint.setStrokeWidth(ImageUtils.dpToPx(0.5f, c));

        gpuImage = new GPUImage(c);
        gpuImage.setImage(stkr);
        hueFilter = new HueFilter();

        updateBounds();
    }

    public ImageTemplate getImageTemplate() {
        return imageTemplate;
    }

    public void setImageTemplateDefault(ImageTemplate item) {
        imageTemplate = item;
    }


    public void setEditModeListener(EditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }

    public void setOrthogonalPaint(Paint orthogonalPaint) {
        this.orthogonalPaint = orthogonalPaint;
    }

    public void setRectPaint(Paint paint) {
        this.rectPaint = paint;
    }

    public void setRectLockPaint(Paint paint) {
        this.rectLockPaint = paint;
    }


    /**
     * Exact inverse of invertReset: takes off the root scale about vertRoot, then the root
     * translation.
     */
    public void resetToSave() {
        canvasMatrix.postScale(1f / rootScaleX, 1f / rootScaleY, vertRoot[0], vertRoot[1]);
        canvasMatrix.postTranslate(-rootTranslateX, -rootTranslateY);
    }

    /**
     * Puts the root transform back in the reverse order of resetToSave.
     */
    public void invertReset() {
        canvasMatrix.postTranslate(rootTranslateX, rootTranslateY);
        canvasMatrix.postScale(rootScaleX, rootScaleY, vertRoot[0], vertRoot[1]);
    }


    /**
     * Moves by progress view pixels; it is relative, so each call adds to the previous offset.
     */
    public void translateY(int progress) {
        canvasMatrix.postTranslate(0, progress);
        invalidate();
    }


    public void translateX(int progress) {
        canvasMatrix.postTranslate(progress, 0);
        invalidate();

    }


    /**
     * Length of the matrix's first column, the x-axis scale with rotation removed: scale 2 rotated
     * 90 degrees has MSCALE_X 0 and MSKEW_Y 2, giving 2. After a horizontal-only stretch it
     * reports the x scale.
     */
    public float getScale() {
        canvasMatrix.getValues(scaleValues);
        float x = scaleValues[Matrix.MSCALE_X];
        float y = scaleValues[Matrix.MSKEW_Y];

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Identity drops every gesture and template placement.
     */
    public void reset() {
        canvasMatrix.reset();
    }

    public void toogleAlpha() {
        this.hidden = !this.hidden;
        invalidate();
    }

    /**
     * Pre-scales so the new bitmap shows at the old size along one axis, keeping position and
     * rotation. Old 100x200 with new 300x300 matches width: 100/300 gives 100x100. Old 200x100
     * with new 300x200 matches height: 100/200 gives 150x100. Old 200x100 with new 400x100 matches
     * width: 200/400 gives 200x50.
     */
    public void setStickerBitap(Bitmap bitmap) {
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();
        int stkW = this.stickerBitmap.getWidth();
        int stkH = this.stickerBitmap.getHeight();
        float bitmapRX = (float) stkW / stkH;
        float bitmapRatio = (float) bitmapW / bitmapH;
        float multiplier;
        if (bitmapRX < 1
                ? bitmapW > bitmapH || !(bitmapRX > bitmapRatio)
                : bitmapW > bitmapH && !(bitmapRX > bitmapRatio)) {
            multiplier = stkW / (float) bitmapW;
        } else {
            multiplier = stkH / (float) bitmapH;
        }
        // preScale works in bitmap space, so the bitmap origin stays where it was on screen.
        canvasMatrix.preScale(multiplier, multiplier);
        this.stickerBitmap = bitmap;
        updateBounds();
        setHueBitmap();

    }

    /**
     * Does not invalidate; a redraw is needed before the change shows.
     */
    public void setViewSelected(boolean viewSelected) {
        this.viewSelected = viewSelected;
    }

    /**
     * onSelected fires on every ACTION_DOWN that hits, onDeselected on a miss, and onDelete from
     * the delete handle.
     */
    public interface EditModeListener {

        void onTouchStateChanged(boolean ischange);
        void onSelected(StickerView stickerView);
        void onDeselected(StickerView stickerView);
        void onDelete(StickerView stickerView);
    }

    /**
     * Places the bitmap into a template slot: translate to the slot's top-left, add the root
     * translation, scale by the root scale about the matrix's image of the origin, then stretch so
     * the bitmap fills the slot. Example: a slot 200 wide and an image 400 wide give ratioX 0.5.
     * position is stored only on the first call.
     */
    public void setFitWithPosition(Position position, Matrix matrix) {
        if (this.position == null) {
            this.position = position;
        }
        float templateWidth = position.right - position.left;
        float templateHeight = position.bottom - position.top;
        float imageWidth = stickerBitmap.getWidth();
        float imageHeight = stickerBitmap.getHeight();
        float ratioX = templateWidth / imageWidth;
        float ratioY = templateHeight / imageHeight;
        rootTranslateX = MatrixUtils.getTranslateX(matrix);
        rootTranslateY = MatrixUtils.getTranslateY(matrix);
        rootScaleX = MatrixUtils.getScaleX(matrix);
        rootScaleY = MatrixUtils.getScaleY(matrix);
        canvasMatrix.postTranslate(position.left, position.top);
        canvasMatrix.postTranslate(rootTranslateX, rootTranslateY);
        vertRoot = new float[]{0, 0};
        matrix.mapPoints(vertRoot);

        canvasMatrix.postScale(rootScaleX, rootScaleY, vertRoot[0], vertRoot[1]);
        float[] leftTop = new float[]{position.left, position.top};
        matrix.mapPoints(leftTop);
        canvasMatrix.postScale(ratioX, ratioY, leftTop[0], leftTop[1]);
        invalidate();
    }

    public Position position;


    /**
     * Records the same root values as setFitWithPosition without changing canvasMatrix.
     */
    public void setMatrixRoot(Matrix matrix) {

        rootTranslateX = MatrixUtils.getTranslateX(matrix);
        rootTranslateY = MatrixUtils.getTranslateY(matrix);
        rootScaleX = MatrixUtils.getScaleX(matrix);
        rootScaleY = MatrixUtils.getScaleY(matrix);
        vertRoot = new float[]{0, 0};
        matrix.mapPoints(vertRoot);
    }

    public long getIdTemplate() {
        return templateId;
    }

    public void setIdTemplate(long idTemplate) {
        this.templateId = idTemplate;
    }
}
