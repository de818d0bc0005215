/*
 * Shows an editor screen where a custom view draws a working bitmap, optionally inside a frame
 * bitmap, and lets the user pan, pinch-zoom, crop, blur, rotate and flip it. The activity's public
 * fields hold the bitmaps, the view size and the placement matrices, and the inner view reads and
 * rewrites them directly: baseMatrix2 places the working image, while baseMatrix3 and
 * inverseMatrix place the frame area. Each geometry change ends by passing getCombinedMatrix() to
 * applyStickerMatrices and then redrawing. A hierarchy watcher gives decoration views added later
 * the same matrix when a touch on them ends. viewWidth and viewHeight must be set before any
 * fitting runs, because every offset is derived from them.
 */
package hairstyle.changer.color.imageloader;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;
import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.frame.async.MyAsyncTask;
import com.bramerel.frame.collageFunction.helper.Parameter;
import com.bramerel.frame.collageFunction.textsticker.BaseData;

import app.blur2.BitmapBlur;
import app.blur2.SettingsHolder;
import app.sticker.callback.StickerListener;
import app.filter.EditorFragment;
import filter.EffectProcessor;
import app.filter.FilterFragment;
import app.filter.StickerGridAdapter;
import frame.FrameAdapter;
import gesture.TouchRouter;
import hairstyes.color.changer.R;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;
import app.image.CropFragment;
import app.image.ImageUtils;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import brushes.ui.OverlayFragment;
import matrixutil.StickerRenderer;
import tool.ToolPanel;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements StickerListener {
    public boolean hasWaterMark;
    public int viewWidth, viewHeight;
    public boolean colorActive;
    public Button[] tabButtons;
    public ImageButton confirmButton;
    public FrameLayout frameContainer;
    public String currentPath;
    public boolean eraserMode;
    public boolean glowEnabled;
    public int brushSize;
    public String[] frameNames;
    public ImageView backFrameView;
    public FrameAdapter frameAdapter;
    public String currentFrameName;
    public Context appContext;
    public boolean isLoading;
    public int selectedButtonId;
    public final int buttonSpacing;
    public final int marginStart;
    public List<StickerGridItem> stickerItems;
    public StickerGridAdapter stickerAdapter;
    /**
     * Subtracted from viewHeight in updateViewSize to give availableHeight.
     */
    public float scaleFactor;
    public boolean glitchPanelOpen;
    public boolean blurPanelOpen;
    /**
     * -1 selects the fit-on-its-own placement in fitImageToView and makes the canvas view refuse
     * single-finger drags. Any other value places the image inside the frame area and allows a
     * drag when the touch starts inside cropRect.
     */
    public int activeLayer;
    public ToolPanel brushPanel;
    public RelativeLayout editorContainer;
    public Bitmap editedBitmap;
    public FilterFragment filterFragment;
    public final String directoryPath;
    public LinearLayout bottomBar;
    public EditorCanvasView editorView;
    public int currentIndex;
    public MyAsyncTask loadTask;
    public EffectProcessor childFragment;
    public EditorFragment blurFragment;
    public final int brushTool;
    public final int blurIndex;
    public final int eraserIndex;
    public int saveNormalCode;
    public final int requestCodeBase;
    public boolean isBlurActive;
    public boolean isCropMode;
    public CropFragment cropFragment;
    public final int cropTabId;
    public OverlayFragment bgRemover;
    public final int blurTabId;
    public final int adjustTabId;
    public final int colorTabId;
    public final int buttonIdBase;
    /**
     * When non-null, its size rather than the working bitmap's sets imageScale, offsetX and
     * offsetY for the frame area.
     */
    public Bitmap frameBitmap;
    /**
     * When set, its dimensions are the box that fitImageToView scales the working bitmap to cover.
     * When null, the working bitmap's own size is used instead.
     */
    public Bitmap originalBitmap;
    /**
     * The image currently being edited. Crop, blur-eraser and transform steps replace it, and
     * cropBitmap recycles the instance it replaces.
     */
    public Bitmap workingBitmap;
    public Matrix baseMatrix2;
    public Matrix baseMatrix;
    public final int cornerRadius;
    public Matrix overlayMatrix;
    /**
     * Rebuilt by fitImageToView with the same scale and translation as baseMatrix3, then used to
     * map the original bitmap's bounds into cropRect.
     */
    public Matrix inverseMatrix;
    public Matrix baseMatrix3;
    public int cropHeight;
    public int cropWidth;
    public GPUImage gpuImage;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;
    public final int animationDuration;
    public GPUImage blurGpuImage;
    public EditorFragment.EditCallback colorCallback;

    /**
     * Attaches a touch-up listener to every DecorateView added to the watched container. Other
     * child types are ignored, and nothing is done when a child is removed.
     */
    public class ChildViewWatcher implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(final View view, final View view2) {
            if (view2 instanceof DecorateView) {
                ((DecorateView) view2).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                    @Override
                    public void onTouchUp(BaseData baseData) {
                        // The matrix is read when the finger lifts, not when the view is added, so
                        // pans or zooms made after the decoration was placed are included.
                        baseData.setImageSaveMatrix(getCombinedMatrix());
                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }

    }

    /**
     * Draws the edited image and handles its gestures. It reads and writes the activity's bitmaps
     * and matrices directly, so a change here moves state that other activity code also uses.
     */
    public class EditorCanvasView extends View {

        /**
         * Passed to ImageUtils.calcThumbSize to choose the output width in renderEditedBitmap.
         */
        public int baseWidth = 1280;
        public RectF imageBounds = new RectF();
        public float imageWidth;
        public float imageHeight;
        public RectF maskBounds = new RectF();
        /**
         * -1 means no pointer is being tracked for a single-finger drag.
         */
        public int activePointer = -1;
        /**
         * Screen-space bounds of the original bitmap after mapping through inverseMatrix. A touch
         * that starts inside it begins a drag.
         */
        public RectF cropRect = new RectF();
        public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        public float[] centerPoint = new float[2];
        public RectF clipRect = new RectF();
        public TouchRouter rotationDetector;
        /**
         * Set on every ACTION_DOWN. It is false when the touch lands inside cropRect, and that is
         * the only case in which ACTION_MOVE translates baseMatrix2.
         */
        public boolean canZoom = true;
        public float[] matrixValues = new float[9];
        public PointF centerPoint2 = new PointF();
        public float lastTouchX;
        public float lastTouchY;
        public boolean isDragging = false;
        public RectF displayBounds = new RectF();
        public float dragDistance = 0;
        public GestureDetector gestureDetector;
        public ScaleGestureDetector scaleDetector;
        public float availableHeight;
        public float availableWidth;
        public float baseScale;
        public float offsetX;
        public float offsetY;
        public float currentScale;
        public float imageScale;
        public float fitOffsetX;
        public float targetWidth;
        public float fitOffsetY;
        public float maxScale = 4.0f;
        public Paint borderPaint = new Paint();
        public float pinchCenterX = 0;
        public float pinchCenterY = 0;
        /**
         * Last radius applied by setBlurBitmap; a call with the same radius skips blurring again.
         */
        public int blurRadius = 0;
        public Matrix initialMatrix = new Matrix();
        /**
         * Running total of quarter turns applied through setScaleMatrix, reset to 0 by
         * fitImageToView. For example, two right turns leave 180.
         */
        public int rotationDegrees = 0;
        public Path cropPath = new Path();
        public Path guidePath = new Path();

        @Override
        public void onDraw(Canvas canvas) {
            drawLayers(canvas);
        }

        /**
         * Rebuilds all placement matrices from the current bitmaps and view size. fitsHeight
         * chooses whether to fit by width or by height, the result is centred, baseMatrix2 is
         * built for the image, and baseMatrix3 and inverseMatrix are built for the frame area.
         */
        public void fitImageToView() {
            if (workingBitmap == null) return;
            updateViewSize();
            // The matrices are rebuilt from scratch, so any rotation applied earlier no longer
            // counts.
            rotationDegrees = 0;
            targetWidth = viewWidth;

            int originalWidth = originalBitmap == null ? workingBitmap.getWidth() : originalBitmap.getWidth();
            int originalHeight = originalBitmap == null ? workingBitmap.getHeight() : originalBitmap.getHeight();
            // Scale that makes the working bitmap cover the original's box. For example, an
            // original of 1000x800 and a working bitmap of 500x500 give max(2.0, 1.6) = 2.0.
            float fitScale = Math.max(originalWidth / (float) workingBitmap.getWidth(), originalHeight / (float) workingBitmap.getHeight());
            float actualTop = getSelectedIndex(FrameEditorActivity.this) == 0 ? getResources().getDimension(R.dimen.header_height) : getSelectedIndex(FrameEditorActivity.this);
            // Height left for the image after the padding, the scale value, the header and
            // actualTop are taken off. In the height-based branch it becomes the drawn height.
            baseScale = viewHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - getScaleValue(FrameEditorActivity.this) - getResources().getDimension(R.dimen.header_height) - actualTop;
            boolean isWidthBased;
            int finalWidth = 0;
            int finalHeight = 0;
            if (frameBitmap == null) {
                isWidthBased = fitsHeight(workingBitmap);
                finalWidth = workingBitmap.getWidth();
                finalHeight = workingBitmap.getHeight();
            } else {
                isWidthBased = fitsHeight(frameBitmap);
                finalWidth = frameBitmap.getWidth();
                finalHeight = frameBitmap.getHeight();
            }
            // Width-based fit scales finalWidth to span targetWidth. offsetX comes out 0 here,
            // because updateViewSize has just set availableWidth equal to viewWidth.
            if (isWidthBased) {
                imageScale = targetWidth / finalWidth;
                offsetX = (int) ((viewWidth - availableWidth) / 2);
            } else {
                // Height-based fit, centred horizontally. For example, baseScale 1200 with a
                // 600x800 bitmap gives a scale of 1.5 and offsetX = viewWidth/2 - 450.
                imageScale = baseScale / (float) finalHeight;
                offsetX = (viewWidth / 2f) - ((finalWidth * imageScale) / 2);
            }
            // Centres the image vertically in viewHeight plus getScaleValue. For example,
            // viewHeight 1920, a scale value of 0 and a drawn height of 1200 give 960 - 600 = 360.
            offsetY = ((viewHeight + getScaleValue(FrameEditorActivity.this)) / 2) - ((finalHeight * imageScale) / 2);

            // With no active layer the image is fitted on its own dimensions, and any frame is
            // ignored.
            if (activeLayer == -1) {

                if (baseMatrix2 == null) {
                    baseMatrix2 = new Matrix();
                }
                baseMatrix2.reset();
                if (fitsHeight(workingBitmap)) {
                    currentScale = targetWidth / (float) workingBitmap.getWidth();
                    fitOffsetX = (int) ((viewWidth - availableWidth) / 2);
                } else {
                    currentScale = baseScale / (float) workingBitmap.getHeight();
                    fitOffsetX = (viewWidth / 2f) - ((workingBitmap.getWidth() * currentScale) / 2);
                }

                fitOffsetY = ((viewHeight + getScaleValue(FrameEditorActivity.this)) / 2) - ((workingBitmap.getHeight() * currentScale) / 2);
                // The scale is applied before the translation, so fitOffsetX and fitOffsetY stay
                // in screen pixels and are not scaled.
                baseMatrix2.postScale(currentScale, currentScale);
                baseMatrix2.postTranslate(fitOffsetX, fitOffsetY);

            } else {
                if (baseMatrix2 == null) {
                    baseMatrix2 = new Matrix();
                }

                currentScale = imageScale;
                baseMatrix2.reset();
                baseMatrix2.postScale(fitScale, fitScale);

            }

            // Shift that centres the covering bitmap over the original's box. With the numbers
            // above this gives -(500*2 - 1000)/2 = 0 and -(500*2 - 800)/2 = -100.
            float offsetXAdjustment = -((workingBitmap.getWidth() * fitScale) - originalWidth) / 2;
            float offsetYAdjustment = -((workingBitmap.getHeight() * fitScale) - originalHeight) / 2;


            baseMatrix3 = new Matrix();
            baseMatrix3.reset();
            baseMatrix3.postScale(imageScale, imageScale);
            baseMatrix3.postTranslate(offsetX, offsetY);

            inverseMatrix = new Matrix();
            inverseMatrix.reset();
            inverseMatrix.postScale(imageScale, imageScale);
            // This scale has to be appended before the translation below, or the offsets would be
            // multiplied by imageScale.
            if (activeLayer != -1)
                baseMatrix2.postScale(imageScale, imageScale);
            inverseMatrix.postTranslate(offsetX, offsetY);
            if (activeLayer != -1) {
                baseMatrix2.postTranslate(offsetX + offsetXAdjustment, offsetY + offsetYAdjustment);
                // Requires originalBitmap to be non-null whenever activeLayer is not -1.
                cropRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                inverseMatrix.mapRect(cropRect);
            }

            applyStickerMatrices(getCombinedMatrix());
        }

        /**
         * Resets matrix so that a fitWidth x fitHeight source covers the available area, using the
         * larger of the two ratios so no gap remains, and centres the overflow. For example, an
         * available area of 1080x1800 with a 1000x1000 source gives a scale of 1.8 and translateX
         * = offsetX + (1080 - 1800)/2 = offsetX - 360.
         */
        public void fitMatrixToView(Matrix matrix, float fitWidth, float fitHeight) {
            matrix.reset();
            float fitScale = Math.max(availableWidth / fitWidth, availableHeight / fitHeight);
            float translateX = offsetX + (availableWidth - (fitWidth * fitScale)) / 2;
            float translateY = offsetY + (availableHeight - (fitHeight * fitScale)) / 2;

            matrix.postScale(fitScale, fitScale);
            matrix.postTranslate(translateX, translateY);
        }

        /**
         * Must run before any fit, since fitImageToView and fitMatrixToView both read
         * availableWidth and availableHeight.
         */
        public void updateViewSize() {
            availableWidth = viewWidth;
            availableHeight = viewHeight - scaleFactor;
            updateGuidePaths();
        }

        /**
         * Builds the vertical and horizontal centre lines of the image in bitmap coordinates, each
         * extended past both edges by a fifth of the image size. For example, an image 500 high
         * gives a vertical line from -100 to 600.
         */
        public final void updateGuidePaths() {
            cropPath.reset();
            guidePath.reset();

            cropPath.moveTo(imageWidth / 2f, -imageHeight / 5f);
            cropPath.lineTo(imageWidth / 2f, imageHeight * 6f / 5f);

            guidePath.moveTo(-imageWidth / 5f, imageHeight / 2f);
            guidePath.lineTo(imageWidth * 6f / 5f, imageHeight / 2f);

        }

        /**
         * Copies the current values, so later changes to baseMatrix2 leave the snapshot unchanged.
         */
        public void saveDisplayMatrix() {
            initialMatrix.set(baseMatrix2);
        }

        public void updateParameter(Parameter parameter) {
            setFrameParameter(FrameEditorActivity.this, new Parameter(parameter));
        }

        /**
         * Copies the current layout values into locals and passes them to
         * StickerRenderer.renderComposite, together with a callback that draws this view's
         * content, to build the output bitmap.
         */
        public Bitmap renderEditedBitmap() {
            boolean isWidthBased = frameBitmap == null ? false : fitsHeight(frameBitmap);
            int fitWidth = ImageUtils.calcThumbSize(appContext, baseWidth);
            int activeOverlay = activeLayer;
            Bitmap overlayBmp = workingBitmap;
            boolean isWidthBased2 = fitsHeight(overlayBmp);
            float targetWidthInternal = targetWidth;
            int viewWidthInternal = viewWidth;
            float availableWidthInternal = availableWidth;
            float baseScaleInternal = baseScale;
            int viewHeightInternal = viewHeight;

            float scaleValueInternal = getScaleValue(FrameEditorActivity.this);


            // True only when getHairstyleIndex returns -6; the renderer receives it as a flag.
            boolean eraserMode1 = getHairstyleIndex(FrameEditorActivity.this) == -6;

            float offsetXInternal = offsetX;
            float offsetYInternal = offsetY;

            float availableHeightInternal = availableHeight;
            float imageScaleInternal = imageScale;
            FrameLayout container = frameContainer;
            StickerRenderer.DrawCallback callback = new StickerRenderer.DrawCallback() {
                @Override
                public void draw(Canvas canvas) {
                    EditorCanvasView.drawContent(EditorCanvasView.this, canvas);
                }

                @Override
                public void drawOverlay(Canvas canvas) {
                }
            };

            return StickerRenderer.renderComposite(fitWidth,
                    activeOverlay, overlayBmp, isWidthBased2, targetWidthInternal, viewWidthInternal
                    , availableWidthInternal, baseScaleInternal, viewHeightInternal, scaleValueInternal, eraserMode1
                    , offsetXInternal, offsetYInternal, frameBitmap, isWidthBased, availableHeightInternal, imageScaleInternal,
                    container, callback);
        }

        /**
         * Passes every event to the scale and gesture detectors first. In alpha eraser mode it
         * only records the midpoint of a two-finger touch and consumes the event. Otherwise it
         * feeds rotationDetector and then handles single-pointer drags of baseMatrix2 while a
         * layer is active.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            if (isAlphaMode(FrameEditorActivity.this) && isEraserActive(FrameEditorActivity.this)) {
                if (event.getPointerCount() == 2) {
                    // Midpoint of the two fingers. For example, touches at x 100 and 300 give 200.
                    float x = (event.getX(0) + event.getX(1)) / 2;
                    float y = (event.getY(0) + event.getY(1)) / 2;
                    pinchCenterX = x;
                    pinchCenterY = y;
                }
                return true;
            } else {
                rotationDetector.onTouchEvent(event);

                final int action = event.getAction();
                // With no active layer the event is reported as unhandled after the detectors have
                // seen it, and the sticker matrices are not reapplied.
                if (activeLayer == -1)
                    return false;
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        final float x = event.getX();
                        final float y = event.getY();
                        lastTouchX = x;
                        lastTouchY = y;
                        activePointer = event.getPointerId(0);
                        if (lastTouchX >= cropRect.left && lastTouchX <= cropRect.right
                                && lastTouchY >= cropRect.top && lastTouchY <= cropRect.bottom) {
                            canZoom = false;
                        } else {
                            canZoom = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // A drag that began outside cropRect is ignored here and returned as
                        // unhandled.
                        if (canZoom)
                            return false;
                        final int pointerIndex = event.findPointerIndex(activePointer);
                        final float moveX = event.getX(pointerIndex);
                        final float moveY = event.getY(pointerIndex);
                        // Moves the image by the finger's movement since the last event, so the
                        // image follows the finger exactly.
                        baseMatrix2.postTranslate(moveX - lastTouchX, moveY - lastTouchY);
                        updateMaskBounds();
                        lastTouchX = moveX;
                        lastTouchY = moveY;
                        invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        activePointer = -1;
                        isDragging = false;

                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        dragDistance = 0;
                        isDragging = false;
                        // Extracts the index of the pointer that lifted from the packed action
                        // value.
                        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = event.getPointerId(pointerIndex);
                        if (pointerId == activePointer) {
                            // When the tracked finger lifts, tracking moves to the other of the
                            // first two pointers, and the last position is reset so the next move
                            // does not jump. For example, lifting index 0 switches tracking to
                            // index 1.
                            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                            lastTouchX = event.getX(newPointerIndex);
                            lastTouchY = event.getY(newPointerIndex);
                            activePointer = event.getPointerId(newPointerIndex);
                        }
                        break;
                    }
                }


            }
            // Pushes the updated image matrix to the stickers after every handled touch.
            applyStickerMatrices(getCombinedMatrix());
            postInvalidate();
            return true;
        }

        /**
         * Clamps right and bottom to the image size and ignores empty or inverted rectangles. It
         * then replaces the working bitmap with the chosen region, passes it to the cutout
         * controller again and refits the view.
         */
        public void cropBitmap(int cropLeft, int cropTop, int cropRight, int cropBottom) {
            Bitmap originalBitmap = workingBitmap;
            cropRight = cropRight > imageWidth ? (int) imageWidth : cropRight;
            cropBottom = cropBottom > imageHeight ? (int) imageHeight : cropBottom;
            // For example, left 100 with a clamped right of 90 gives a width of -10, and the call
            // returns with nothing changed.
            if ((cropRight - cropLeft) <= 0 || (cropBottom - cropTop) <= 0)
                return;
            workingBitmap = Bitmap.createBitmap(originalBitmap, cropLeft, cropTop, cropRight - cropLeft, cropBottom - cropTop);
            editedBitmap = workingBitmap;
            if (getCutoutController(FrameEditorActivity.this) != null) {
                getCutoutController(FrameEditorActivity.this).setSourceBitmap(workingBitmap);
                // Parameters are applied again only when the texture or overlay index is non-zero.
                if (getFrameParameter(FrameEditorActivity.this).selectedTextureIndex != 0
                        || getFrameParameter(FrameEditorActivity.this).selectedOverlayIndex != 0)
                    getCutoutController(FrameEditorActivity.this).applyParameter(getFrameParameter(FrameEditorActivity.this));
                getCutoutController(FrameEditorActivity.this).previewEffect(getStickerPosition(FrameEditorActivity.this), getFrameParameter(FrameEditorActivity.this));
                if (getSelectedResId(FrameEditorActivity.this) > 0) {
                    getCutoutController(FrameEditorActivity.this).setInvertMaskWithLevel(getCutoutController(FrameEditorActivity.this).hasInvertMask(), getSelectedResId(FrameEditorActivity.this));
                    getCutoutController(FrameEditorActivity.this).startRender();
                }

            }
            editorView.bitmapPaint.setAlpha(getPipTab(FrameEditorActivity.this));
            // Bitmap.createBitmap can return the source itself when the region covers the whole
            // bitmap, so it is recycled only when a new bitmap came back.
            if (originalBitmap != workingBitmap) {
                originalBitmap.recycle();
            }
            imageHeight = workingBitmap.getHeight();
            imageWidth = workingBitmap.getWidth();
            clipRect.set(0, 0, imageWidth, imageHeight);
            updateViewSize();
            updateGuidePaths();
            // Code 0 runs the full refit with the new dimensions.
            setScaleMatrix(0);
        }

        /**
         * Swaps in a new working bitmap, restarts cutout rendering and refits. Nothing is cropped
         * or recycled.
         */
        public void setBrushesBitmap(Bitmap blurredBitmap) {
            workingBitmap = blurredBitmap;
            getCutoutController(FrameEditorActivity.this).setSourceBitmap(workingBitmap);
            getCutoutController(FrameEditorActivity.this).startRender();
            imageHeight = workingBitmap.getHeight();
            imageWidth = workingBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setDispersionBitmap(Bitmap blurredBitmap) {
            workingBitmap = blurredBitmap;
            getCutoutController(FrameEditorActivity.this).setSourceBitmap(workingBitmap);
            getCutoutController(FrameEditorActivity.this).startRender();
            imageHeight = workingBitmap.getHeight();
            imageWidth = workingBitmap.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Negative radii are clamped to 0, and an unchanged radius does nothing. The result goes
         * into editedBitmap while workingBitmap stays unblurred, so each new radius is blurred
         * from the same source.
         */
        public void setBlurBitmap(int radius) {
            radius = radius < 0 ? 0 : radius;
            if (blurRadius != radius) {
                SettingsHolder settings = new SettingsHolder();
                settings.width = workingBitmap.getWidth();
                settings.height = workingBitmap.getHeight();
                settings.radius = radius;
                editedBitmap = BitmapBlur.createBlurredBitmap(appContext, workingBitmap, settings);
                blurRadius = radius;
                postInvalidate();

            }
        }

        /**
         * Clears editedBitmap before swapping the source. Unlike the two setters above, it does
         * not call startRender.
         */
        public void setBlurEraserBitmap(Bitmap blurredBitmap) {
            editedBitmap = null;
            workingBitmap = blurredBitmap;
            getCutoutController(FrameEditorActivity.this).setSourceBitmap(workingBitmap);


            imageHeight = workingBitmap.getHeight();
            imageWidth = workingBitmap.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Dispatches on a code: 0 refits everything; 1 refits baseMatrix2 to cover the available
         * area at the original's size; 2 and 3 rotate the working bitmap by +90 and -90 degrees
         * about its centre; 4 and 5 mirror it horizontally and vertically. Any other code only
         * reapplies the sticker matrices and redraws.
         */
        public void setScaleMatrix(int rotationAngle) {
            getCenterOfImage();
            Matrix matrix = new Matrix();
            if (rotationAngle == 0) {
                if (getPipSticker(FrameEditorActivity.this) != null)
                    getPipSticker(FrameEditorActivity.this).rotate(-rotationDegrees);
                fitImageToView();
                getWaterMarkView(FrameEditorActivity.this).refresh();
            } else if (rotationAngle == 1) {
                fitMatrixToView(baseMatrix2, originalBitmap.getWidth(), originalBitmap.getHeight());
            } else if (rotationAngle == 3) {
                rotationDegrees = rotationDegrees - 90;
                matrix.postRotate(-90f, workingBitmap.getWidth() / 2f, workingBitmap.getHeight() / 2f);
                renderBitmap(matrix);
                if (getPipSticker(FrameEditorActivity.this) != null)
                    getPipSticker(FrameEditorActivity.this).rotate(90);
            } else if (rotationAngle == 2) {
                rotationDegrees = rotationDegrees + 90;
                matrix.postRotate(90f, workingBitmap.getWidth() / 2f, workingBitmap.getHeight() / 2f);
                renderBitmap(matrix);
                if (getPipSticker(FrameEditorActivity.this) != null)
                    getPipSticker(FrameEditorActivity.this).rotate(-90);
            } else if (rotationAngle == 4) {
                matrix.postScale(-1, 1, workingBitmap.getWidth() / 2f, workingBitmap.getHeight() / 2f);
                renderBitmap(matrix);
                if (getPipSticker(FrameEditorActivity.this) != null)
                    getPipSticker(FrameEditorActivity.this).flip();
            } else if (rotationAngle == 5) {
                matrix.postScale(1, -1, workingBitmap.getWidth() / 2f, workingBitmap.getHeight() / 2f);
                renderBitmap(matrix);
                if (getPipSticker(FrameEditorActivity.this) != null)
                    getPipSticker(FrameEditorActivity.this).flip();
            }
            applyStickerMatrices(getCombinedMatrix());

            postInvalidate();
        }

        /**
         * In alpha eraser mode it scales baseMatrix2 about the point given by getTranslateX and
         * getTranslateY, with no clamping. Otherwise it clamps each step's factor to the range 0.1
         * to 5 and scales about getCenterOfMask().
         */
        public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            public ScaleGestureListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                if (isAlphaMode(FrameEditorActivity.this) && isEraserActive(FrameEditorActivity.this)) {
                    baseMatrix2.postScale(scaleFactor, scaleFactor,
                            EditorCanvasView.getTranslateX(EditorCanvasView.this),
                            EditorCanvasView.getTranslateY(EditorCanvasView.this));
                    EditorCanvasView.updateTransform(EditorCanvasView.this);
                    invalidate();
                    return true;
                }

                if (detector.isInProgress()) {
                    float[] center = getCenterOfMask();
                    // Limits a single step. For example, a factor of 6 becomes 5 and a factor of
                    // 0.05 becomes 0.1.
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    baseMatrix2.postScale(scaleFactor, scaleFactor, center[0], center[1]);

                } else {
                    float[] center = getCenterOfMask();
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    baseMatrix2.postScale(scaleFactor, scaleFactor, center[0], center[1]);

                }
                EditorCanvasView.updateTransform(EditorCanvasView.this);
                invalidate();
                return true;
            }
        }

        /**
         * Pans with scroll events, which run for every touch because the detector sees events
         * before any activeLayer check.
         */
        public class PanGestureListener extends GestureDetector.SimpleOnGestureListener {

            public PanGestureListener() {
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // Scroll distances are the previous position minus the current one, so they are
                // negated to move the image with the finger. For example, a 30-pixel drag to the
                // right gives distanceX -30 and a translation of +30.
                baseMatrix2.postTranslate(-distanceX, -distanceY);
                EditorCanvasView.updateTransform(EditorCanvasView.this);
                invalidate();
                return true;
            }

        }


    }

}
