/*
 * Renders a paired text view into a bitmap, draws it through one transform matrix, and lets the
 * user move, rotate and resize it by touch. captureView draws the text view into contentBitmap and
 * derives a padded selection rectangle. onDraw paints that bitmap, an optional fitted background
 * and, when the callout is selected, a screen-space border with corner handles. onTouchEvent maps
 * touches back through the inverse matrix that onDraw refreshes and picks a zone on finger down:
 * bottom-right scales, top-left rotates, inside drags, and bottom-left is reported to the
 * listener. Each later move is applied to canvasMatrix, and a root matrix and initial position
 * place the content on the canvas.
 */
package com.bramerel.editor.features.covermaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import app.image.ImageUtils;

import com.bramerel.editor.features.covermaker.model.Position;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;

import matrixutil.MatrixUtils;

import app.mathutil.AbsResidual;
import app.mathutil.AngleMath;
import app.mathutil.BuilderFactory;
import app.mathutil.RatioOffset;
import app.mathutil.ScaledDeltaOffset;
import app.mathutil.SquaredOffset;

public class CalloutView extends View implements Serializable {
    /**
     * Recorded only by the first setPosition call; reset() replays it.
     */
    public Position initialPosition;
    /**
     * The first setPosition call stores the passed reference as is, while setMatrixRoot stores a
     * copy.
     */
    public Matrix rootMatrix;
    public int index;
    public float rootTranslateX;
    public float rootTranslateY;
    public float rootScaleX;
    public float rootScaleY;
    /**
     * Screen point that the root matrix maps the origin to. It is the pivot for the root scale in
     * setPosition, resetToSave and invertReset, so it must be set before those run.
     */
    public float[] rootPivot;
    public Paint circlePaint;
    public Paint linePaint;
    public String selfId;
    public float scaleFactor;
    /**
     * Raw screen coordinates of the latest handled touch. It is set before the scale detector sees
     * the event, so ScaleListener can use it as its pivot, and it is cleared on up or cancel.
     */
    public float[] lastTouch;
    public int pointerId;
    public int pointerIndex;
    public Bitmap background;
    public Bitmap contentBitmap;
    public CalloutListener calloutListener;
    public Paint lockLinePaint;
    public int heightView;
    /**
     * In content coordinates, before canvasMatrix is applied: the captured bitmap bounds grown by
     * offsetXRect and offsetYRect on every side, so its left and top are negative.
     */
    public Rect selectionRect;
    /**
     * These zone flags are set only on ACTION_DOWN and read on every following move to choose
     * between scaling, rotating and dragging.
     */
    public boolean insideRect;
    public boolean nearBottomRight;
    public boolean nearTopRight;
    public boolean nearTopLeft;
    public boolean nearBottomLeft;
    public int widthView;
    public TextViewWithoutPaddings textView;
    /**
     * Maps content coordinates to screen coordinates. Gestures post-concatenate onto it, so each
     * change is applied in screen space after the existing transform.
     */
    public Matrix canvasMatrix = new Matrix();
    /**
     * Screen position of the tracked pointer at the previous drag step.
     */
    public float[] pointerOffset = new float[2];
    public boolean viewSelected = false;
    /**
     * Refreshed from canvasMatrix at every draw, so touches are mapped with the matrix of the last
     * drawn frame.
     */
    public Matrix inverseMatrix = new Matrix();
    public float[] matrixValues = new float[9];
    public float[] scaleValues = new float[9];
    /**
     * Last negated finger angle around the pivot, in degrees. The rotate step applies only the
     * difference from this value.
     */
    public float rotation = 0.0F;
    public float scale = 1.0F;
    /**
     * Screen point of the last applied scale step; the next scale ratio is measured against it.
     */
    public PointF touchPoint = new PointF();
    /**
     * Screen-space centre of the selection, set on ACTION_DOWN; a pinch overwrites it with the
     * last touch.
     */
    public float[] pivot = new float[2];
    public boolean rotating = false;
    public int paintAlpha = 255;
    public int fillColor = Color.WHITE;
    public String fontName = "";
    public boolean locked = false;
    /**
     * offsetX and offsetY enlarge the captured bitmap to the right and bottom. offsetXRect and
     * offsetYRect pad the selection rectangle on all four sides.
     */
    public int offsetY = 0;
    public int offsetX = 0;
    public int offsetXRect = 0;
    public int offsetYRect = 0;
    /**
     * True from the first handled event until up or cancel. While it is true, onDraw reuses the
     * existing contentBitmap instead of recapturing it.
     */
    public boolean isMoving = false;
    public Path horizontalPath = new Path();
    public Path verticalPath = new Path();
    public Paint orthogonalPaint = new Paint();
    public boolean hidden = false;
    public Context context;
    public ScaleGestureDetector scaleDetector;
    public Bitmap bottomLeftIcon;
    public Bitmap bottomRightIcon;
    public Bitmap topRightIcon;
    public Bitmap topLeftIcon;
    /**
     * 15dp converted to pixels; used both as the touch radius of the handles and as the icon size.
     */
    public int handleRadius;
    public Paint fillPaint;

    /**
     * Re-renders the text view and recomputes selectionRect, widthView and heightView, but only
     * when the text view height is between 1 and 9999 pixels. Example: a 200×50 text view with
     * offsetX and offsetY at 0 and a padding of 10 gives a 200×50 bitmap, selectionRect (-10, -10,
     * 210, 60), widthView 220 and heightView 70.
     */
    public final void captureView() {
        if (this.textView.getHeight() > 0 && this.textView.getHeight() < 10000) {
            // The text is drawn at the top-left, so offsetX and offsetY add empty space only to
            // the right and bottom.
            this.contentBitmap = Bitmap.createBitmap(this.textView.getWidth() + this.offsetX, this.textView.getHeight() + this.offsetY, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.contentBitmap);
            this.textView.draw(canvas);
            int contentWidth = this.contentBitmap.getWidth();
            int contentHeight = this.contentBitmap.getHeight();
            this.selectionRect = new Rect(-this.offsetXRect, -this.offsetYRect, contentWidth + this.offsetXRect, contentHeight + this.offsetYRect);
            this.widthView = this.selectionRect.right - this.selectionRect.left;
            this.heightView = this.selectionRect.bottom - this.selectionRect.top;
            // Paints are rebuilt on each capture, which returns the orthogonal stroke to 0.5dp.
            this.initPaints();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.textView.getWidth() > 0 && this.textView.getHeight() > 0) {
            // During a gesture the previously captured bitmap is reused, so text changes made
            // mid-drag appear only after the finger lifts and the next draw.
            if (!this.isMoving) {
                this.captureView();
            }

            // The canvas matrix is replaced rather than concatenated, so everything below until
            // the reset is drawn in content coordinates.
            canvas.setMatrix(this.canvasMatrix);
            Paint paint = new Paint();
            if (this.textView.getBackgroundBitmap() != null) {
                // The background is rebuilt only when it is missing or its size no longer matches
                // the padded selection size.
                if (this.background == null || this.background.getWidth() != this.widthView || this.background.getHeight() != this.heightView) {
                    this.updateBackground();
                }
                paint.setAlpha(this.textView.getAlphaBackground());
                // Drawn at minus the padding so the background covers the whole selectionRect, not
                // just the text area.
                canvas.drawBitmap(this.background, (float) (-this.offsetXRect), (float) (-this.offsetYRect), paint);
            }

            // A hidden callout still draws its bitmap, but at alpha 0, and the selection overlay
            // is skipped.
            if (this.hidden) {
                paint.setAlpha(0);
            } else {
                paint.setAlpha(this.paintAlpha);
            }

            if (this.contentBitmap != null && !this.contentBitmap.isRecycled()) {
                // The content is drawn from a temporary copy that is recycled right after drawing,
                // so contentBitmap itself stays in use.
                Bitmap copy = Bitmap.createBitmap(this.contentBitmap);
                canvas.drawBitmap(copy, 0.0F, 0.0F, paint);
                copy.recycle();
            }

            if (this.canvasMatrix != null) {
                // Keeping the inverse in step with the matrix each frame lets onTouchEvent map
                // screen touches back into content coordinates.
                this.canvasMatrix.invert(this.inverseMatrix);
            }

            this.scale = this.getScale();
            if (this.rotating) {
                // Guide lines through the centre while the rotation is snapped
                float inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0F, this.getResources().getDisplayMetrics());
                // The stroke width is divided by the current scale so the guide keeps about 2dp on
                // screen despite the scaled matrix; at scale 2 the stroke is 1dp's worth of pixels
                // in content units.
                float strokeWidth = ImageUtils.dpToPx(2.0F, this.context) / this.getScale();
                this.orthogonalPaint.setStrokeWidth(strokeWidth);
                // Four anchor points, in this order: top-middle, right-middle, bottom-middle and
                // left-middle.
                float[][] anchors = (float[][]) Array.newInstance(Float.TYPE, 4, 2);
                anchors[0][0] = (float) this.selectionRect.centerX();
                anchors[0][1] = (float) this.selectionRect.top;
                anchors[1][0] = (float) this.selectionRect.right;
                anchors[1][1] = (float) this.selectionRect.centerY();
                anchors[2][0] = (float) this.selectionRect.centerX();
                anchors[2][1] = (float) this.selectionRect.bottom;
                anchors[3][0] = (float) this.selectionRect.left;
                anchors[3][1] = (float) this.selectionRect.centerY();
                this.horizontalPath.reset();
                this.verticalPath.reset();
                // The horizontal guide joins left-middle to right-middle, and the vertical guide
                // joins top-middle to bottom-middle, so they cross at the centre.
                this.horizontalPath.moveTo(anchors[3][0] + inset, anchors[3][1]);
                this.horizontalPath.lineTo(anchors[1][0] - inset, anchors[1][1]);
                this.verticalPath.moveTo(anchors[0][0], anchors[0][1] + inset);
                this.verticalPath.lineTo(anchors[2][0], anchors[2][1] - inset);
                canvas.drawPath(this.horizontalPath, this.orthogonalPaint);
                canvas.drawPath(this.verticalPath, this.orthogonalPaint);
            }

            if (this.viewSelected && !this.hidden && this.selectionRect != null) {
                // Locked selections get a faint red tint; unlocked ones get a darker black tint.
                if (this.locked) {
                    this.fillPaint.setColor(Color.RED);
                    this.fillPaint.setAlpha(20);
                } else {
                    this.fillPaint.setColor(Color.BLACK);
                    this.fillPaint.setAlpha(50);
                }

                canvas.drawRect(this.selectionRect, this.fillPaint);
                if (!this.locked) {
                    // Index order is 0 top-left, 1 right-middle, 2 bottom-right, 3 top-right, 4
                    // bottom-left. The border and handles below pick corners by index, so this
                    // order must stay as it is.
                    ArrayList<float[]> corners = new ArrayList<>();
                    corners.add(new float[]{(float) this.selectionRect.left, (float) this.selectionRect.top});
                    corners.add(new float[]{(float) this.selectionRect.right, (float) this.selectionRect.centerY()});
                    corners.add(new float[]{(float) this.selectionRect.right, (float) this.selectionRect.bottom});
                    corners.add(new float[]{(float) this.selectionRect.right, (float) this.selectionRect.top});
                    corners.add(new float[]{(float) this.selectionRect.left, (float) this.selectionRect.bottom});

                    for (float[] corner : corners) {
                        // Corners are mapped into screen pixels so the border and handles keep a
                        // fixed screen size whatever the scale or rotation.
                        this.canvasMatrix.mapPoints(corner);
                    }

                    // With the canvas reset to identity, the following draws use the mapped screen
                    // coordinates directly.
                    canvas.setMatrix(null);
                    // Default paints are created only when none were supplied through setPaintLine
                    // or setPaintLineLock.
                    if (this.linePaint == null) {
                        this.linePaint = new Paint();
                        this.linePaint.setColor(Color.WHITE);
                        this.linePaint.setStyle(Paint.Style.STROKE);
                        this.linePaint.setStrokeWidth(ImageUtils.dpToPx(2.0F, this.context));
                    }

                    if (this.lockLinePaint == null) {
                        this.lockLinePaint = new Paint();
                        this.lockLinePaint.setColor(Color.RED);
                        this.lockLinePaint.setStyle(Paint.Style.STROKE);
                        this.lockLinePaint.setStrokeWidth(ImageUtils.dpToPx(2.0F, this.context));
                    }

                    Paint borderPaint;
                    if (this.locked) {
                        borderPaint = this.lockLinePaint;
                    } else {
                        borderPaint = this.linePaint;
                    }

                    // The border is traced from top-left to top-right, then bottom-right and
                    // bottom-left, and back to top-left, so it follows the rotated rectangle.
                    canvas.drawLine(corners.get(0)[0], corners.get(0)[1], corners.get(3)[0], corners.get(3)[1], borderPaint);
                    canvas.drawLine(corners.get(3)[0], corners.get(3)[1], corners.get(2)[0], corners.get(2)[1], borderPaint);
                    canvas.drawLine(corners.get(2)[0], corners.get(2)[1], corners.get(4)[0], corners.get(4)[1], borderPaint);
                    canvas.drawLine(corners.get(4)[0], corners.get(4)[1], corners.get(0)[0], corners.get(0)[1], borderPaint);
                    // Handles are drawn at top-left (rotate), bottom-left (reported to the
                    // listener) and bottom-right (scale). Each icon was scaled to a handleRadius
                    // square, so shifting it back by half that size centres it on its corner.
                    canvas.drawCircle(corners.get(0)[0], corners.get(0)[1], (float) this.handleRadius, this.circlePaint);
                    canvas.drawBitmap(this.topLeftIcon, corners.get(0)[0] - (float) (this.bottomLeftIcon.getHeight() / 2), corners.get(0)[1] - (float) (this.bottomLeftIcon.getWidth() / 2), null);
                    canvas.drawCircle(corners.get(4)[0], corners.get(4)[1], (float) this.handleRadius, this.circlePaint);
                    canvas.drawBitmap(this.bottomLeftIcon, corners.get(4)[0] - (float) (this.bottomLeftIcon.getHeight() / 2), corners.get(4)[1] - (float) (this.bottomLeftIcon.getHeight() / 2), null);
                    canvas.drawCircle(corners.get(2)[0], corners.get(2)[1], (float) this.handleRadius, this.circlePaint);
                    canvas.drawBitmap(this.bottomRightIcon, corners.get(2)[0] - (float) (this.bottomLeftIcon.getHeight() / 2), corners.get(2)[1] - (float) (this.bottomLeftIcon.getHeight() / 2), null);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.locked && !this.hidden) {
            float touchX = event.getX();
            float touchY = event.getY();
            float[] mapped = new float[]{touchX, touchY};
            // mapped holds the touch in content coordinates for the corner and rectangle tests,
            // while pivot, scale and drag steps use the raw screen coordinates.
            this.inverseMatrix.mapPoints(mapped);
            this.isMoving = true;
            this.lastTouch = new float[]{touchX, touchY};
            // The detector receives every event so a pinch works alongside the handle gestures;
            // its callback reads lastTouch, which is set just above.
            this.scaleDetector.onTouchEvent(event);
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // The first pointer's ID is stored so that the drag keeps following the same
                // finger even if pointer indices shift.
                this.pointerId = event.getPointerId(0);
                this.pointerIndex = event.findPointerIndex(this.pointerId);
                this.pointerOffset[0] = event.getX(this.pointerIndex);
                this.pointerOffset[1] = event.getY(this.pointerIndex);
                Rect rect = this.selectionRect;
                float right = rect.right;
                float bottom = rect.bottom;
                float deltaX = mapped[0] - right;
                float distance = SquaredOffset.squaredDeltaPlus(mapped[1], bottom, deltaX * deltaX);
                // Squared handle radius in view coordinates
                float threshold = (float) (this.handleRadius * this.handleRadius) / (this.scale * this.scale);
                // Each corner test sets its own flag; the viewSelected writes here are replaced by
                // the rectangle test further down.
                if (distance >= threshold) {
                    this.viewSelected = false;
                    this.nearBottomRight = false;
                } else {
                    this.nearBottomRight = true;
                }
                float left = rect.left;
                float top = rect.top;
                deltaX = mapped[0] - left;
                // The top-left test sets its flag without touching viewSelected.
                this.nearTopLeft = !(SquaredOffset.squaredDeltaPlus(mapped[1], top, deltaX * deltaX) >= threshold);
                deltaX = mapped[0] - right;
                if (SquaredOffset.squaredDeltaPlus(mapped[1], top, deltaX * deltaX) >= threshold) {
                    this.viewSelected = false;
                    this.nearTopRight = false;
                } else {
                    this.nearTopRight = true;
                }
                deltaX = mapped[0] - left;
                if (SquaredOffset.squaredDeltaPlus(mapped[1], bottom, deltaX * deltaX) >= threshold) {
                    this.viewSelected = false;
                    this.nearBottomLeft = false;
                } else {
                    this.nearBottomLeft = true;
                }
                this.insideRect = this.isOnRectCheck(mapped[0], mapped[1]);
                // After a finger down, selection means the touch lies strictly inside the
                // rectangle; a corner hit outside it sets selection again below.
                this.viewSelected = this.insideRect;
                // A bottom-left hit that is not also a bottom-right hit goes only to the listener,
                // with no pivot or selection update. This call needs a listener to be set.
                if (!this.nearBottomRight && this.nearBottomLeft) {
                    this.calloutListener.onCornerTouched(this);
                } else {
                    this.touchPoint.set(touchX, touchY);
                    // The pivot is the rectangle centre mapped to the screen, so scaling and
                    // rotation happen around the visible centre.
                    this.pivot[0] = (float) this.selectionRect.centerX();
                    this.pivot[1] = (float) this.selectionRect.centerY();
                    this.canvasMatrix.mapPoints(this.pivot, this.pivot);
                    // The starting finger angle is negated in the same way as the angle computed
                    // on each rotate move.
                    this.rotation = -((float) pointToAngle(touchX, touchY, this.pivot[0], this.pivot[1]));
                    // A touch outside every zone is reported as empty; any hit selects the callout
                    // and notifies the listener.
                    if (!this.nearBottomRight && !this.insideRect && !this.nearTopLeft && !this.nearTopRight && !this.nearBottomLeft) {
                        if (this.calloutListener != null) {
                            this.calloutListener.onEmptyTouched(this);
                        }
                    } else {
                        this.viewSelected = true;
                        if (this.calloutListener != null) {
                            this.calloutListener.onCalloutSelected(this);
                        }
                    }
                }
            } else {
                if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        // Every move step reports false to onDraggingChanged, and up or cancel
                        // reports true; both calls need a listener.
                        this.calloutListener.onDraggingChanged(false);
                        if (this.nearBottomRight) {
                            // The ratio divides the square root from ScaledDeltaOffset for the
                            // current touch by the one for the previous point, so each step scales
                            // by the relative change; for example, values of 150 and 120 give
                            // 1.25.
                            float deltaX = touchX - this.pivot[0];
                            float deltaXSquared = (touchX - this.pivot[0]) * deltaX;
                            float deltaY = touchY - this.pivot[1];
                            float distance = (float) Math.sqrt(ScaledDeltaOffset.scaledDeltaPlus(touchY, this.pivot[1], deltaY, deltaXSquared));
                            float startX = this.touchPoint.x;
                            float startDeltaX = startX - this.pivot[0];
                            float startDeltaXSquared = (startX - this.pivot[0]) * startDeltaX;
                            float startY = this.touchPoint.y;
                            float startDeltaY = startY - this.pivot[1];
                            float ratio = distance / (float) Math.sqrt(ScaledDeltaOffset.scaledDeltaPlus(startY, this.pivot[1], startDeltaY, startDeltaXSquared));
                            this.scale = this.getScale();
                            // Shrinking stops below scale 0.1, but growing is still allowed: at
                            // 0.08 a ratio of 0.9 is ignored and 1.2 is applied. The check runs
                            // before scaling, so one step can still end below 0.1.
                            if (this.scale >= 0.1F || this.scale < 0.1F && ratio > 1.0F) {
                                this.canvasMatrix.postScale(ratio, ratio, this.pivot[0], this.pivot[1]);
                                // touchPoint advances only when a step is applied, so a skipped
                                // step is measured again from the last applied point.
                                this.touchPoint.set(touchX, touchY);
                                this.scale = this.getScale();
                            }
                        } else if (this.nearTopLeft) {
                            float angle = -((float) pointToAngle(touchX, touchY, this.pivot[0], this.pivot[1]));
                            this.canvasMatrix.getValues(this.matrixValues);
                            // The matrix rotation in degrees, rounded to a whole degree, where
                            // 57.29577951308232 is 180/π. For a matrix rotated by θ, MSCALE_X is
                            // cos θ and MSKEW_X is −sin θ, so this gives −θ.
                            float currentAngle = Math.round(Math.atan2(this.matrixValues[Matrix.MSKEW_X], this.matrixValues[Matrix.MSCALE_X]) * 57.29577951308232);
                            // While the matrix sits exactly on a right angle and the finger has
                            // moved less than 4° since the last applied rotation, nothing turns
                            // and the guides stay shown; leaving a snap therefore takes a pull of
                            // 4° or more.
                            if (currentAngle != 0.0F && currentAngle != 90.0F && currentAngle != 180.0F && currentAngle != -180.0F && currentAngle != -90.0F
                                    || !(Math.abs(this.rotation - angle) < 4.0F)) {
                                // Snap to the nearest right angle when close enough
                                if (Math.abs(currentAngle - this.rotation + angle) < 4.0F) {
                                    // Worked example: a 3° matrix rotation gives currentAngle −3.
                                    // With rotation 40 and angle 39.5, |−3 − 40 + 39.5| = 3.5, so
                                    // angle becomes 43 and postRotate(40 − 43) turns the content
                                    // by −3°, back to 0°.
                                    angle = this.rotation - currentAngle;
                                    this.rotating = true;
                                } else if (AbsResidual.absResidual(currentAngle, this.rotation, angle, 90.0F) < 4.0F) {
                                    angle = this.rotation + 90.0F - currentAngle;
                                    this.rotating = true;
                                } else if (AbsResidual.absResidual(currentAngle, this.rotation, angle, 180.0F) < 4.0F) {
                                    angle = this.rotation + 180.0F - currentAngle;
                                    this.rotating = true;
                                } else if (AbsResidual.absResidual(currentAngle, this.rotation, angle, -180.0F) < 4.0F) {
                                    angle = this.rotation + -180.0F - currentAngle;
                                    this.rotating = true;
                                } else if (!(AbsResidual.absResidual(currentAngle, this.rotation, angle, -90.0F) < 4.0F)) {
                                    this.rotating = false;
                                } else {
                                    angle = this.rotation + -90.0F - currentAngle;
                                    this.rotating = true;
                                }

                                // Rotates by the change since the last step around the pivot, then
                                // stores angle so the next step is relative to it.
                                this.canvasMatrix.postRotate(this.rotation - angle, this.pivot[0], this.pivot[1]);
                                this.rotation = angle;
                            } else {
                                this.rotating = true;
                            }

                            this.invalidate();
                        } else if (this.insideRect) {
                            int id = this.pointerId;
                            if (id >= 0) {
                                try {
                                    this.pointerIndex = event.findPointerIndex(id);
                                    // The drag shifts by the screen-space difference from the
                                    // previous pointer position. Because postTranslate applies
                                    // after rotation and scale, the content follows the finger
                                    // exactly. If the tracked pointer is not in this event,
                                    // findPointerIndex returns -1, getX throws, and the step is
                                    // skipped.
                                    this.canvasMatrix.postTranslate(event.getX(this.pointerIndex) - this.pointerOffset[0], event.getY(this.pointerIndex) - this.pointerOffset[1]);
                                    this.pointerOffset[0] = event.getX(this.pointerIndex);
                                    this.pointerOffset[1] = event.getY(this.pointerIndex);
                                } catch (IllegalArgumentException ignored) {
                                }
                            }
                        }
                    }
                } else {
                    // Up or cancel ends the gesture: lastTouch is cleared, captures in onDraw
                    // resume and the guides are hidden.
                    this.lastTouch = null;
                    this.isMoving = false;
                    this.rotating = false;
                    this.calloutListener.onDraggingChanged(true);
                }
            }

            this.invalidate();
            // If ACTION_DOWN returns false, Android does not deliver the rest of that gesture to
            // this view.
            return this.viewSelected;
        } else {
            return false;
        }
    }

    public CalloutView(Context context, float scaleRatio, int bottomLeftRes, int topLeftRes, int topRightRes, int bottomRightRes) {
        // scaleRatio divides the selection padding; the four resource IDs supply the handle icons.
        super(context);
        this.context = context;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.bottomLeftIcon = BitmapFactory.decodeResource(this.getResources(), bottomLeftRes);
        this.bottomRightIcon = BitmapFactory.decodeResource(this.getResources(), bottomRightRes);
        this.topRightIcon = BitmapFactory.decodeResource(this.getResources(), topRightRes);
        this.topLeftIcon = BitmapFactory.decodeResource(this.getResources(), topLeftRes);
        // 15dp in pixels; at density 3 this is 45.
        this.handleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, this.getResources().getDisplayMetrics());
        // Each icon is resized to a handleRadius square, whatever its aspect ratio, without
        // filtering.
        this.bottomLeftIcon = Bitmap.createScaledBitmap(this.bottomLeftIcon, this.handleRadius, this.handleRadius, false);
        this.bottomRightIcon = Bitmap.createScaledBitmap(this.bottomRightIcon, this.handleRadius, this.handleRadius, false);
        this.topLeftIcon = Bitmap.createScaledBitmap(this.topLeftIcon, this.handleRadius, this.handleRadius, false);
        this.topRightIcon = Bitmap.createScaledBitmap(this.topRightIcon, this.handleRadius, this.handleRadius, false);
        this.fillPaint = new Paint();
        this.fillPaint.setColor(Color.BLACK);
        this.fillPaint.setAlpha(50);
        this.fillPaint.setStyle(Paint.Style.FILL);
        int rectOffset = (int) ImageUtils.dpToPx(10.0F, context);
        this.offsetYRect = rectOffset;
        this.offsetXRect = rectOffset;
        // The 10dp padding is divided by scaleRatio and truncated; at density 3 with scaleRatio 2,
        // that is 30 / 2 = 15 content pixels.
        this.offsetYRect = this.offsetXRect = (int) (rectOffset / scaleRatio);
        this.initPaints();
    }

    private void rotateBy(float degree) {
        // Rotates around the screen position of content point (widthView/2, heightView/2), using
        // integer halves.
        float[] center = new float[]{(float) (this.widthView / 2), (float) (this.heightView / 2)};
        this.canvasMatrix.mapPoints(center);
        this.canvasMatrix.postRotate(degree, center[0], center[1]);
        this.invalidate();
    }

    // Stores nothing; returns the given flag
    public static boolean setScaling(CalloutView view, boolean scaling) {
        return scaling;
    }

    private void refreshBounds() {
        this.captureView();
        this.invalidate();
    }

    // Angle in degrees of (pointX, pointY) around (originX, originY), by quadrant
    public static int pointToAngle(float pointX, float pointY, float originX, float originY) {
        // Each branch passes the two legs to AngleMath.angleDegrees and adds 270, 0, 90 or 180 by
        // quadrant, with y growing downward. A point equal to the origin is the only input that
        // reaches the final 0.
        if (pointX >= originX && pointY < originY) {
            return (int) AngleMath.angleDegrees(pointX - originX, originY - pointY) + 270;
        }
        if (pointX > originX && pointY >= originY) {
            return (int) AngleMath.angleDegrees(pointY - originY, pointX - originX);
        }
        if (pointX <= originX && pointY > originY) {
            return (int) AngleMath.angleDegrees(originX - pointX, pointY - originY) + 90;
        }
        if (!(pointX >= originX) && !(pointY > originY)) {
            return (int) AngleMath.angleDegrees(originY - pointY, originX - pointX) + 180;
        }
        return 0;
    }

    public void addParrent(ViewGroup group) {
        // The callout is added before its text view, so the text view comes later in the group's
        // child order.
        group.addView(this);
        group.addView(this.textView);
    }

    public final void initPaints() {
        new Paint().setColor(this.fillColor);
        // circlePaint fills the handle circles in white; the red orthogonal paint draws the snap
        // guides.
        this.circlePaint = new Paint();
        this.circlePaint.setStyle(Paint.Style.FILL);
        this.circlePaint.setColor(Color.WHITE);
        this.orthogonalPaint.setColor(Color.RED);
        this.orthogonalPaint.setStyle(Paint.Style.STROKE);
        this.orthogonalPaint.setStrokeWidth(ImageUtils.dpToPx(0.5F, this.context));
    }

    /**
     * Returns the smallest sub-bitmap that holds every pixel with nonzero alpha, found by reading
     * each pixel with getPixel. Example: a 10×10 bitmap whose only visible pixel is (3, 4) yields
     * a 1×1 bitmap cut at (3, 4).
     */
    public Bitmap cropBitmapTransparency(Bitmap bitmap) {
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = -1;
        int maxY = -1;

        for (int y = 0; y < bitmap.getHeight(); ++y) {
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                // Alpha is the top byte of the ARGB colour value.
                int alpha = bitmap.getPixel(x, y) >> 24 & 255;
                if (alpha > 0) {
                    if (x < minX) {
                        minX = x;
                    }

                    if (x > maxX) {
                        maxX = x;
                    }

                    if (y < minY) {
                        minY = y;
                    }

                    if (y > maxY) {
                        maxY = y;
                    }
                }
            }
        }

        // A fully transparent bitmap leaves maxX at -1, so null is returned and callers must
        // handle it.
        if (maxX >= minX && maxY >= minY) {
            return Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
        } else {
            return null;
        }
    }

    public TextViewWithoutPaddings getAutoResizeTextView() {
        return this.textView;
    }

    public Bitmap getBitmap() {
        // Captures only the text view's own size, without the offsetX and offsetY space that
        // captureView adds.
        Bitmap bitmap = Bitmap.createBitmap(this.textView.getWidth(), this.textView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.textView.draw(canvas);
        return bitmap;
    }

    public Matrix getCanvasMatrix() {
        return this.canvasMatrix;
    }

    public String getFontName() {
        return this.fontName;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Joins the nine values in Matrix order, separated by commas, with none after the ninth.
     */
    public String getMatrixString() {
        float[] values = new float[9];
        this.canvasMatrix.getValues(values);
        String result = "";

        for (int i = 0; i < 9; ++i) {
            result = BuilderFactory.startBuilder(result).append(values[i]).toString();
            if (i != 8) {
                result = result + ",";
            }
        }

        return result;
    }

    public int getOpacity() {
        return this.textView.getOpacityText();
    }

    public int getPaintAlpha() {
        return this.paintAlpha;
    }

    /**
     * Returns the length of the first column, which is the uniform scale even under rotation; for
     * example, scale 2 rotated 90° has MSCALE_X 0 and MSKEW_Y 2, which gives 2. With no matrix it
     * returns 0.
     */
    public float getScale() {
        if (this.canvasMatrix == null) {
            return 0.0F;
        } else {
            this.canvasMatrix.getValues(this.scaleValues);
            return (float) Math.sqrt((double) (this.scaleValues[Matrix.MSKEW_Y] * this.scaleValues[Matrix.MSKEW_Y] + this.scaleValues[Matrix.MSCALE_X] * this.scaleValues[Matrix.MSCALE_X]));
        }
    }

    public String getSelfId() {
        return this.selfId;
    }

    public String getText() {
        return this.textView.getText() != null ? this.textView.getText().toString() : "";
    }

    public void invertReset() {
        // Reapplies the root translation and then the root scale, which reverses the order in
        // which resetToSave removes them.
        this.canvasMatrix.postTranslate(this.rootTranslateX, this.rootTranslateY);
        this.canvasMatrix.postScale(this.rootScaleX, this.rootScaleY, this.rootPivot[0], this.rootPivot[1]);
    }

    public boolean isHide() {
        return this.hidden;
    }

    public boolean isLock() {
        return this.locked;
    }

    /**
     * Strict containment test in content coordinates: points on an edge count as outside. A miss
     * also clears viewSelected.
     */
    public boolean isOnRectCheck(float x, float y) {
        this.selectionRect.width();
        this.selectionRect.height();
        this.getScale();
        Rect rect = this.selectionRect;
        if (!(x <= rect.left + 0.0F) && !(x >= rect.right - 0.0F) && !(y <= rect.top + 0.0F) && !(y >= rect.bottom - 0.0F)) {
            return true;
        }
        this.viewSelected = false;
        return false;
    }

    public float range(int percent, float from, float to) {
        return RatioOffset.ratioPlus(to - from, percent, 100.0F, from);
    }

    public void reset() {
        // Clears the matrix and rebuilds it from the first recorded position and root matrix.
        this.canvasMatrix.reset();
        this.setPosition(this.initialPosition, this.rootMatrix);
        this.invalidate();
    }

    public void resetToSave() {
        // Removes the root scale and then the root translation, the reverse of setPosition.
        // Example: offset 10, root translation 20 and scale 2 about pivot (20, 0) place x at 20 +
        // (30 − 20) × 2 = 40; undoing gives 20 + 20 / 2 = 30, then 30 − 20 = 10.
        this.canvasMatrix.postScale(1.0F / this.rootScaleX, 1.0F / this.rootScaleY, this.rootPivot[0], this.rootPivot[1]);
        this.canvasMatrix.postTranslate(-this.rootTranslateX, -this.rootTranslateY);
    }

    public void setAlignment(String align) {
        this.textView.setAlign(align);
        this.invalidate();
    }

    public void setAutoResizeTextView(TextViewWithoutPaddings view) {
        // A text view must be set before drawing or calling most setters, since they use it
        // directly.
        this.textView = null;
        this.textView = view;
        view.requestLayout();
    }

    public void setBgColor(int color) {
        this.fillColor = color;
    }

    public void setCalloutListener(CalloutListener listener) {
        this.calloutListener = listener;
    }

    public void setCanvasMatrix(Matrix matrix) {
        // Adopts the passed object itself rather than a copy, so later changes by the caller and
        // by this view act on the same matrix.
        this.canvasMatrix = matrix;
        float[] origin = new float[]{0.0F, 0.0F};
        matrix.mapPoints(origin);
        this.canvasMatrix.postScale(1.0F, 1.0F, origin[0], origin[1]);
    }

    public void setCanvasRoot(Matrix matrix) {
        // Takes the root translation and scale apart and maps the origin through the matrix to get
        // the scale pivot.
        this.rootTranslateX = MatrixUtils.getTranslateX(matrix);
        this.rootTranslateY = MatrixUtils.getTranslateY(matrix);
        this.rootScaleX = MatrixUtils.getScaleX(matrix);
        this.rootScaleY = MatrixUtils.getScaleY(matrix);
        this.rootPivot = new float[]{0.0F, 0.0F};
        matrix.mapPoints(this.rootPivot);
    }

    public void setColorFill(int color) {
        this.fillColor = color;
        this.invalidate();
    }

    public void setFontName(String name) {
        this.fontName = name;
    }

    public void setGravity(int gravity) {
        this.textView.setGravity(gravity);
        this.textView.requestLayout();
        this.invalidate();
    }

    public void setHeight(int height) {
        this.textView.setHeight(height);
        this.textView.requestLayout();
        this.invalidate();
    }

    public void setHide(boolean hide) {
        this.hidden = hide;
    }

    public void setId(String id) {
        this.selfId = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLock(boolean lock) {
        this.locked = lock;
    }

    public void setMatrixRoot(Matrix matrix) {
        // Copies the values, so later changes to the argument do not reach rootMatrix.
        this.rootMatrix = new Matrix();
        this.rootMatrix.set(matrix);
    }

    public void setOffset(float offsetY, float offsetX) {
        // Note the argument order, Y before X; both values are truncated to whole pixels and take
        // effect at the next capture.
        this.offsetY = (int) offsetY;
        this.offsetX = (int) offsetX;
    }

    public void setOpacity(int opacity) {
        // The value is used both as the text opacity and as the Paint alpha for the content
        // bitmap, which takes 0 to 255.
        this.textView.setOpacityText(opacity);
        this.paintAlpha = opacity;
        this.invalidate();
    }

    public void setOrthogonalPaint(Paint paint) {
        this.orthogonalPaint = paint;
    }

    public void setPaintLine(Paint paint) {
        this.linePaint = paint;
    }

    public void setPaintLineLock(Paint paint) {
        this.lockLinePaint = paint;
    }

    public void setPosition(Position position, Matrix matrix) {
        // Only the first call records the position and root; later calls keep that rootMatrix even
        // when a different matrix is passed, although rootPivot comes from the passed matrix.
        if (this.initialPosition == null) {
            this.initialPosition = position;
            this.rootMatrix = matrix;
        }

        if (position != null && matrix != null) {
            this.canvasMatrix.postScale(1.0F, 1.0F);
            this.rootTranslateX = MatrixUtils.getTranslateX(this.rootMatrix);
            this.rootTranslateY = MatrixUtils.getTranslateY(this.rootMatrix);
            this.rootScaleX = MatrixUtils.getScaleX(this.rootMatrix);
            this.rootScaleY = MatrixUtils.getScaleY(this.rootMatrix);
            // Order matters: the content offset comes first, then the root translation, then the
            // root scale around the mapped origin. resetToSave and invertReset depend on this
            // order.
            this.canvasMatrix.postTranslate(position.left, position.top);
            this.canvasMatrix.postTranslate(this.rootTranslateX, this.rootTranslateY);
            matrix.mapPoints(this.rootPivot = new float[]{0.0F, 0.0F});
            this.canvasMatrix.postScale(this.rootScaleX, this.rootScaleY, this.rootPivot[0], this.rootPivot[1]);
            this.invalidate();
            return;
        }

        // When the position or matrix is null, canvasMatrix takes the root matrix values instead
        // of a placement.
        this.canvasMatrix.reset();
        this.canvasMatrix.set(this.rootMatrix);
    }

    public void setRotate(float degree) {
        // Deferred by 5 ms, so the rotation centre uses widthView and heightView as they stand
        // when it runs.
        this.postDelayed(() -> this.rotateBy(degree), 5L);
    }

    public void setScale(float scale) {
        // Scales about the screen origin rather than the pivot, and does not redraw.
        this.canvasMatrix.postScale(scale, scale);
    }

    public void setText(SpannableString text) {
        this.textView.setText(text);
        this.invalidate();
    }

    public void setText(String text) {
        this.textView.setText(text);
        this.textView.invalidate();
        // The 200 ms delay gives the text view time to lay out the new text before it is captured
        // again.
        this.postDelayed(() -> this.refreshBounds(), 200L);
    }

    public void setTextSize(int size) {
        this.textView.setTextSize((float) size);
        this.textView.requestLayout();
        this.invalidate();
    }

    public void setTypeface(Typeface typeface) {
        this.textView.setTypeface(typeface);
        this.textView.requestLayout();
        this.invalidate();
    }

    public void setUnderline() {
        String text = this.getText();
        SpannableString spannable = new SpannableString(text);
        // Underlines the whole current text as plain characters, so any earlier spans are dropped;
        // empty text gets a zero-length span.
        spannable.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        this.setText(spannable);
    }

    public void setViewSelected(boolean viewSelected) {
        this.viewSelected = viewSelected;
    }

    public void setWidth(int width) {
        this.textView.setWidth(width);
        this.textView.requestLayout();
        this.invalidate();
    }

    public void toogleAlpha() {
        // While hidden, the content draws at alpha 0, the selection overlay is skipped and touches
        // are ignored.
        this.hidden = !this.hidden;
        this.invalidate();
    }

    public void toogleBold() {
        this.textView.toggleBold();
        this.invalidate();
    }

    public void toogleItatic() {
        this.textView.toggleItalic();
        this.invalidate();
    }

    public void toogleLowerUpper() {
        this.textView.toggleAllCaps();
        this.invalidate();
    }

    public void toogleUnderline() {
        this.textView.toggleUnderline();
        this.invalidate();
    }

    public void translateX(int dx) {
        // postTranslate applies after the existing transform, so dx is in screen pixels whatever
        // the rotation or scale.
        this.canvasMatrix.postTranslate((float) dx, 0.0F);
        this.invalidate();
    }

    public void translatey(int dy) {
        this.canvasMatrix.postTranslate(0.0F, (float) dy);
        this.invalidate();
    }

    public void updateBackground() {
        // Sized to the padded selection; onDraw calls this again whenever that size changes, so
        // widthView and heightView must come from a capture first.
        this.background = Bitmap.createBitmap(this.widthView, this.heightView, Bitmap.Config.ARGB_8888);
        Matrix matrix = MatrixUtils.fitRectMatrix(new Rect(0, 0, this.widthView, this.heightView), this.textView.getBackgroundBitmap());
        Canvas canvas = new Canvas(this.background);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(this.textView.getBackgroundBitmap(), 0.0F, 0.0F, null);
        this.invalidate();
    }

    /**
     * A pinch scales canvasMatrix by each event's incremental factor around the last raw touch
     * point; the 0.1 floor used by the handle scaling does not apply here.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            CalloutView.setScaling(CalloutView.this, true);
            CalloutView.this.scaleFactor = detector.getScaleFactor();
            CalloutView.this.pivot[0] = CalloutView.this.lastTouch[0];
            CalloutView.this.pivot[1] = CalloutView.this.lastTouch[1];
            CalloutView.this.scaleFactor = detector.getScaleFactor();
            CalloutView.this.canvasMatrix.postScale(CalloutView.this.scaleFactor, CalloutView.this.scaleFactor, CalloutView.this.pivot[0], CalloutView.this.pivot[1]);
            return true;
        }

        public ScaleListener() {
        }
    }

    /**
     * Callbacks from onTouchEvent: dragging state on move and release, an empty touch, a selection
     * and a bottom-left corner hit.
     */
    public interface CalloutListener {
        void onDraggingChanged(boolean dragging);

        void onEmptyTouched(CalloutView view);

        void onCalloutSelected(CalloutView view);

        void onCornerTouched(CalloutView view);
    }
}
