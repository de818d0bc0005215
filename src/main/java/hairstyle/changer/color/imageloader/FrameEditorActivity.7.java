/*
 * Hosts a photo frame editor in which a custom canvas view draws a working image through the
 * shared matrix baseMatrix2. When activeLayer is set, the image is clipped to the shape of
 * originalBitmap and frameBitmap is drawn over it. Pan and rotation gestures edit baseMatrix2;
 * each change is pushed to the sticker views through getCombinedMatrix(), and a sticker stores
 * that matrix when a touch on it ends. Background tasks render the blur/eraser bitmap and export
 * the composite. The save task then shows a toast and finishes the activity, sends the file
 * through a share intent, or reloads it, depending on the action code it receives. The canvas view
 * reads workingBitmap in its constructor, so the bitmaps must be assigned before the view is
 * created.
 */
package hairstyle.changer.color.imageloader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.frame.async.MyAsyncTask;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.safedk.android.utils.Logger;

import app.sticker.callback.StickerListener;
import effects.EffectPanel;
import frames.FrameImageFragment;
import gesture.TouchRouter;
import hairstyes.color.changer.R;
import hairstyle.changer.color.support.scope.builder.WaterMarkView;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;
import java.util.List;
import panels.OverlayPanel;
import progress.ProgressHelper;
import matrixutil.StickerRenderer;
import toolbar.ToolPanel;
import app.image.CropFragment;
import app.image.ImageUtils;

/**
 * Activity for creating photo frames.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements StickerListener {
    public Bitmap editedBitmap;
    public RelativeLayout editorContainer;
    /**
     * Transform of workingBitmap/editedBitmap on screen, shared by the pan and rotate gestures, by
     * drawLayers, and by sticker placement through updateMaskBounds.
     */
    public Matrix baseMatrix2;
    /**
     * Matrix used only to draw frameBitmap on top of the masked image, so the frame does not move
     * with pan or rotate gestures.
     */
    public Matrix baseMatrix3;
    /**
     * Matrix used to draw originalBitmap as the mask layer and to map its centre in
     * getCenterOfMask.
     */
    public Matrix inverseMatrix;
    public EditorCanvasView editorView;
    public Animation fadeOutAnimation;
    public ImageButton confirmButton;
    public Animation slideInAnimation;
    public ToolPanel brushPanel;
    public Button[] tabButtons;
    public FrameLayout frameContainer;
    public ViewFlipper viewFlipper;
    public SeekBar focalHorizontalSeekBar;
    public ImageView previewImage;
    public EffectPanel effectPanel;
    public StickerView activeSticker;
    public List<StickerGridItem> stickerItems;
    public WaterMarkView waterMarkView;
    public View contentView;
    public MyAsyncTask loadTask;
    public View addTextWatermarkView;
    public HorizontalScrollView footerScroll;
    public boolean blurEnabled;
    public String directoryPath;
    public ProgressHelper filterHelper;
    public boolean isCropMode;
    public FrameImageFragment frameImageFragment;
    public Bitmap originalBitmap;
    public Bitmap frameBitmap;
    public TextView titleText;
    public Bitmap workingBitmap;
    public OverlayPanel overlayPanel;
    public final int brushTool;
    public final int colorTabId;
    public final int eraserBrushTool;
    public final int blurTabId;
    public final int adjustTabId;
    public final int cropTabId;
    public final int blurIndex;
    public final int eraserIndex;
    public final int buttonSpacing;
    public final int marginStart;
    public final int marginEnd;
    public final int cutoutTabId;
    public final int stickerTabId;
    public final int textTabId;
    public final String logTag;
    public String currentPath;
    public final int maxImageSize;
    /**
     * Compared with the action passed to SaveImageTask: a match on saveActionCode finishes the
     * activity, instagramActionCode starts a share intent, and shareActionCode reloads the saved
     * image.
     */
    public int saveActionCode;
    public int instagramActionCode;
    public int shareActionCode;
    public FragmentActivity hostActivity;
    public Context appContext;
    /**
     * Values 0 and 2 make drawLayers show editedBitmap instead of workingBitmap, provided
     * editedBitmap exists and is not recycled.
     */
    public int blurMode;
    public final int requestCodeBase;
    public Matrix baseMatrix;
    public Matrix overlayMatrix;
    public int viewHeight;
    public int viewWidth;
    /**
     * -1 selects plain drawing of the image alone; any other value selects the masked mode with
     * the frame drawn on top.
     */
    public int activeLayer;
    public int pipAlpha;
    public CropFragment.CropListener cropListener;
    public SeekBar.OnSeekBarChangeListener seekBarListener;
    public boolean isBlurActive;
    public boolean isLoading;
    public boolean fromFile;
    public boolean isSaving;
    public boolean glitchPanelOpen;

    /**
     * Attached to a container so that every DecorateView added later gets a touch-up callback;
     * views that are neither DecorateView nor added after attachment get no callback.
     */
    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof DecorateView) {
                ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                    @Override
                    public void onTouchUp(BaseData data) {
                        // Stores the image transform in effect at the end of the touch, so the
                        // sticker's saved position matches where the image currently sits.
                        data.setImageSaveMatrix(FrameEditorActivity.this.getCombinedMatrix());
                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    public final void findToolButtons() {
        // Slot order is fixed and other code indexes the tabs by position; findViewById leaves a
        // slot null when the id is absent from the inflated layout.
        this.tabButtons = new Button[10];
        this.tabButtons[0] = (Button) findViewById(R.id.button_frame_overlay);
        this.tabButtons[1] = (Button) findViewById(R.id.button_pip);
        this.tabButtons[2] = (Button) findViewById(R.id.button_pip_layout);
        this.tabButtons[3] = (Button) findViewById(R.id.button_pip_sticker);
        this.tabButtons[4] = (Button) findViewById(R.id.button_pip_blender);
        this.tabButtons[5] = (Button) findViewById(R.id.button_pip_blur);
        this.tabButtons[6] = (Button) findViewById(R.id.button_pip_watermark);
        this.tabButtons[7] = (Button) findViewById(R.id.button_pip_cartoon);
        this.tabButtons[8] = (Button) findViewById(R.id.button_overlay);
        this.tabButtons[9] = (Button) findViewById(R.id.btn_sticker_echo);
    }

    public final void animateToolbar() {
        // The first request puts the footer one footer-height below its rest position with zero
        // duration; both the footer and the flipper end at translationY 0 after 200 ms.
        this.footerScroll.animate().translationY((float) this.footerScroll.getHeight()).setDuration(0L).start();
        this.footerScroll.animate().translationY(0.0F).setDuration(200L).start();
        this.viewFlipper.animate().translationY(0.0F).setDuration(200L).start();
    }

    /**
     * Logs the call and does nothing for a null intent. Exceptions from startActivity, such as
     * ActivityNotFoundException when no app handles the intent, reach the caller.
     */
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Same pattern as safeStartActivity, but the result comes back to activity's onActivityResult
     * under requestCode.
     */
    public static void safeStartActivityForResult(FragmentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Converts a percentage to a value between two floats.
     *
     * @param value the value to convert (0-100)
     * @param min   minimum value of the range
     * @param max   maximum value of the range
     * @return the converted value
     */
    public float percentToValue(int value, float min, float max) {
        // Linear mapping with no clamping, where int times float is evaluated as float. Example:
        // value 50, min 0, max 10 gives 0 + 50 * 10 / 100 = 5; value 150 would give 15, outside
        // the range.
        return min + (value * (max - min) / 100);
    }

    public final void clearSelection() {}

    public final void updateStickers(List<StickerGridItem> items, boolean arrow) {}

    public final void resetState() {}

    /**
     * Shows the progress helper, renders the bitmap off the UI thread, and on completion hands the
     * result to the canvas view as its blur/eraser bitmap.
     */
    public class BlurApplyTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... params) {
            // Runs on a worker thread while the canvas view can still be drawing, so the render
            // reads the same activity bitmaps that drawLayers reads.
            return FrameEditorActivity.this.editorView.renderEditedBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            getFilterHelper(FrameEditorActivity.this).hide();
            // Clears every child of frameContainer before the new bitmap is installed, and calls
            // refreshTitles only if getViewList is not empty afterwards.
            FrameEditorActivity.this.frameContainer.removeAllViews();
            if (!FrameEditorActivity.getViewList(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.refreshTitles(FrameEditorActivity.this);
            }

            // Clears the current pip sticker selection before the view receives the new bitmap.
            setPipSticker(FrameEditorActivity.this, null);
            FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getFilterHelper(FrameEditorActivity.this).show();
        }
    }

    /**
     * Saves the edited image to a file.
     */
    public class SaveImageTask extends MyAsyncTask<Object, Object, Object> {
        /**
         * Set in onPreExecute and compared in onPostExecute to decide whether to delay restoring
         * the save button.
         */
        public long startTime;
        /**
         * Read from the first task parameter; it stays 0 when the task runs with a null parameter
         * array.
         */
        public int action;
        public Uri savedUri;

        /**
         * Default constructor for SaveImageTask.
         * Initializes the action to 0 and savedUri to null.
         */
        public SaveImageTask() {
            this.action = 0;
            this.savedUri = null;
        }

        /**
         * Restores the visibility of the save button and hides the loading indicator.
         * This method is called after the image saving process is finished.
         */
        private void restoreSaveButton() {
            // The delayed restore can run after the save branch has already called finish(), so
            // this check skips view work on a finishing activity, and exceptions from the lookups
            // are ignored.
            if (!FrameEditorActivity.this.isFinishing()) {
                try {
                    FrameEditorActivity.this.findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                    FrameEditorActivity.this.findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                // Unboxes the first parameter as an int, so callers must pass an Integer in slot
                // 0.
                this.action = (int) params[0];
            }

            // The whole export, including drawing and file writing inside exportComposite, runs
            // here on the background thread.
            this.savedUri = EditorCanvasView.getExportUri(FrameEditorActivity.this.editorView);

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // When the save took under a second, the button comes back one second after completion
            // rather than at the one-second mark. Example: a 300 ms save restores it at about 1300
            // ms from the start.
            if (System.currentTimeMillis() - this.startTime < 1000) {
                new Handler(Looper.getMainLooper()).postDelayed(this::restoreSaveButton, 1000);
            } else {
                FrameEditorActivity.this.findViewById(R.id.pgb_frame_save).setVisibility(View.GONE);
                FrameEditorActivity.this.findViewById(R.id.button_save_pip_image).setVisibility(View.VISIBLE);
            }
            // The toast is built from the save_image_message format filled in with the directory
            // string. finish() then closes the editor, which is why restoreSaveButton checks
            // isFinishing.
            if (action == FrameEditorActivity.this.saveActionCode) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(
                        FrameEditorActivity.this.appContext,
                        String.format(FrameEditorActivity.this.getString(R.string.save_image_message), FrameEditorActivity.this.getString(R.string.directory))
                        , Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                FrameEditorActivity.this.finish();
            } else if (action == FrameEditorActivity.this.instagramActionCode) {
                try {
                    // A failure to start the intent, such as no app installed for the package set
                    // below, falls into the catch block. That block shows a toast and then loads
                    // the saved image through the shared route.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From Android N the receiving app needs the read grant to open a content
                        // Uri passed in EXTRA_STREAM.
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    share.putExtra(Intent.EXTRA_STREAM, this.savedUri);
                    share.putExtra(Intent.EXTRA_TEXT, FrameEditorActivity.this.getString(R.string.hashtag_twitter) + " ");
                    // Restricts delivery to that one package, so startActivity throws when that
                    // app is absent instead of showing a chooser.
                    share.setPackage("com.instagram.android");
                    safeStartActivity(FrameEditorActivity.this, share);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(FrameEditorActivity.this.appContext, FrameEditorActivity.this.getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    FrameEditorActivity.this.loadImageFromUri(savedUri);
                }
            } else if (action == FrameEditorActivity.this.shareActionCode) {
                // The share action hands the saved Uri to loadImageFromUri; an action matching no
                // code only restores the save button.
                FrameEditorActivity.this.loadImageFromUri(savedUri);
            }
        }

        @Override
        public void onPreExecute() {
            // Swaps the save button for the progress bar; onPostExecute or restoreSaveButton
            // reverses this and makes the button visible again.
            FrameEditorActivity.this.findViewById(R.id.pgb_frame_save).setVisibility(View.VISIBLE);
            FrameEditorActivity.this.findViewById(R.id.button_save_pip_image).setVisibility(View.GONE);
            this.startTime = System.currentTimeMillis();
        }

        public static void safeStartActivity(Activity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }
    }

    public class EditorCanvasView extends View {

        /**
         * Turns one-finger scrolls into translations of baseMatrix2; rotation is handled
         * separately through rotationListener.
         */
        public class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
            public PanGestureListener() {
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Defers to the default, which does not consume the double tap.
                return super.onDoubleTap(event);
            }

            @Override
            public boolean onScroll(MotionEvent firstEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
                // GestureDetector reports distance as previous position minus current position, so
                // the values are negated to make the image follow the finger. Example: a 10 px
                // move right gives distanceX -10 and postTranslate(10, 0).
                FrameEditorActivity.this.baseMatrix2.postTranslate(-distanceX, -distanceY);
                // Refreshes the mapped image bounds and the sticker matrices before redrawing, so
                // stickers move together with the image.
                EditorCanvasView.updateTransform(EditorCanvasView.this);
                EditorCanvasView.this.invalidate();
                return true;
            }
        }

        public float viewHeight;
        public float currentScale;
        public float lastTouchX;
        public float lastTouchY;
        public float availableWidth;
        public float availableHeight;
        public float offsetX;
        public float offsetY;
        public float cropWidth;
        public float baseScale;
        public float cropTop;
        /**
         * Base width handed to ImageUtils.calcThumbSize to size the exported image.
         */
        public int baseWidth = 1280;
        public RectF imageBounds = new RectF();
        public RectF maskBounds = new RectF();
        public int activePointer = -1;
        public RectF cropRect = new RectF();
        public float zoomStep = 0.05F;
        public Paint bitmapPaint = new Paint(3);
        public Paint maskPaint = new Paint(3);
        public float[] centerPoint = new float[2];
        public RectF clipRect = new RectF();
        public boolean canZoom = true;
        public float[] matrixValues = new float[9];
        public Paint overlayPaint = new Paint(3);
        public float[] centerPoints = new float[2];
        public PointF centerPoint2 = new PointF();
        public Path cropPathTransformed = new Path();
        public Path guidePathTransformed = new Path();
        /**
         * When true, drawLayers overlays the dashed crop and guide paths; rotationListener sets it
         * on each rotation event.
         */
        public boolean isDragging = false;
        public RectF displayBounds = new RectF();
        /**
         * Rotation last reported by the rotation detector, kept so each event applies only the
         * change since the previous one.
         */
        public float dragDistance = 0.0F;
        /**
         * Used by rotationListener as the angular tolerance, in degrees, for turning on the guide
         * overlay.
         */
        public float maxScale = 4.0F;
        public TouchRouter.RotationListener rotationListener = new TouchRouter.RotationListener() {
            @Override
            public void onRotate(TouchRouter detector) {
                float rotation = detector.getRotation();
                // Whole-degree angle of the current image transform, taken from
                // getRotationDegrees; rounding is what lets the exact comparisons below match.
                float degrees = EditorCanvasView.this.getRotationDegrees(FrameEditorActivity.this.baseMatrix2);
                // Guide lines are shown while the image is close to a multiple of 90 degrees.
                if (degrees == 0F || degrees == 90F || degrees == 180F || degrees == -180F || degrees == -90F) {
                    if (Math.abs(EditorCanvasView.this.dragDistance - rotation) < EditorCanvasView.this.maxScale) {
                        EditorCanvasView.this.isDragging = true;
                        return;
                    }
                }

                if (Math.abs(degrees - EditorCanvasView.this.dragDistance + rotation) < EditorCanvasView.this.maxScale) {
                    EditorCanvasView.this.isDragging = true;
                }

                if (Math.abs(90.0F - (degrees - EditorCanvasView.this.dragDistance + rotation)) < EditorCanvasView.this.maxScale) {
                    EditorCanvasView.this.isDragging = true;
                }

                if (Math.abs(180.0F - (degrees - EditorCanvasView.this.dragDistance + rotation)) < EditorCanvasView.this.maxScale) {
                    EditorCanvasView.this.isDragging = true;
                }

                if (Math.abs(-180.0F - (degrees - EditorCanvasView.this.dragDistance + rotation)) < EditorCanvasView.this.maxScale) {
                    EditorCanvasView.this.isDragging = true;
                }

                if (Math.abs(-90.0F - (degrees - EditorCanvasView.this.dragDistance + rotation)) < EditorCanvasView.this.maxScale) {
                    EditorCanvasView.this.isDragging = true;
                } else {
                    EditorCanvasView.this.isDragging = false;
                }

                PointF center = EditorCanvasView.this.getCenterOfImage();
                // Applies only the change since the last event, about the current image centre.
                // Example: dragDistance 10 and rotation 15 give postRotate(-5) around
                // getCenterOfImage().
                FrameEditorActivity.this.baseMatrix2.postRotate(EditorCanvasView.this.dragDistance - rotation, center.x, center.y);
                // Stored after the rotate so the next event computes its change from this reading.
                EditorCanvasView.this.dragDistance = rotation;
                EditorCanvasView.this.invalidate();
            }
        };
        public Paint borderPaint = new Paint();
        public int blurRadius = 0;
        public int eraserRadius = 0;
        public float pinchCenterX = 0.0F;
        public float pinchCenterY = 0.0F;
        public Matrix initialMatrix = new Matrix();
        public Path cropPath = new Path();
        public Path guidePath = new Path();
        public float viewWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float imageWidth;
        public float imageHeight;
        public TouchRouter rotationDetector;

        public EditorCanvasView(Context context) {
            super(context);
            // SRC_IN keeps the source pixels only where the layer below already has alpha, so the
            // working image drawn with maskPaint shows only inside originalBitmap's shape.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Copies the activity's width; updateViewSize and fitImageToView run before the
            // detectors and image sizes are set up.
            viewWidth = FrameEditorActivity.this.viewWidth;
            updateViewSize();
            fitImageToView();

            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
            gestureDetector = new GestureDetector(context, new PanGestureListener());

            // Requires workingBitmap to be non-null when the view is created; its size defines
            // displayBounds and the rotation centre.
            imageWidth = (float) FrameEditorActivity.this.workingBitmap.getWidth();
            imageHeight = (float) FrameEditorActivity.this.workingBitmap.getHeight();

            rotationDetector = new TouchRouter(rotationListener);
            displayBounds.set(0.0F, 0.0F, imageWidth, imageHeight);
            // Dash length is one fortieth of the view width, and the stroke is a sixth of that.
            // Example: width 1080 gives dash 27 and stroke 4.5; a zero width falls back to dash 5
            // and stroke of about 0.83.
            float dashLength = FrameEditorActivity.this.viewWidth / 40.0F;
            if (dashLength <= 0.0F) {
                dashLength = 5.0F;
            }

            float strokeWidth = dashLength / 6.0F;
            if (strokeWidth <= 0.0F) {
                strokeWidth = 5.0F;
            }

            borderPaint.setStrokeWidth(strokeWidth);
            borderPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0.0F));
            borderPaint.setStyle(Paint.Style.STROKE);
            updateGuidePaths();
        }

        public static float getTranslateX(EditorCanvasView canvasView) {
            return canvasView.pinchCenterX;
        }

        public static float getTranslateY(EditorCanvasView canvasView) {
            return canvasView.pinchCenterY;
        }

        public static void updateTransform(EditorCanvasView canvasView) {
            canvasView.updateMaskBounds();
        }

        public static void drawContent(EditorCanvasView canvasView, Canvas canvas) {
            canvasView.drawLayers(canvas);
        }

        /**
         * Applies the current edits and returns an Uri for the saved image.
         */
        public static Uri getExportUri(EditorCanvasView canvasView) {
            return canvasView.exportImage();
        }

        public static float getScaleFactor(EditorCanvasView canvasView) {
            return canvasView.currentScale;
        }

        /**
         * Called after every pan through updateTransform, and from resetMatrix, to keep the bounds
         * and the sticker placement in step with baseMatrix2.
         */
        public final void updateMaskBounds() {
            this.imageBounds.set(0.0f, 0.0f, (float) FrameEditorActivity.this.workingBitmap.getWidth(), (float) FrameEditorActivity.this.workingBitmap.getHeight());
            // imageBounds becomes the on-screen rectangle of the transformed image, while
            // maskBounds below stays in bitmap coordinates.
            FrameEditorActivity.this.baseMatrix2.mapRect(this.imageBounds);
            this.maskBounds.set(0.0f, 0.0f, (float) FrameEditorActivity.this.workingBitmap.getWidth(), (float) FrameEditorActivity.this.workingBitmap.getHeight());
            FrameEditorActivity activity = FrameEditorActivity.this;
            // Pushes the combined transform to the stickers so they keep their position relative
            // to the image.
            activity.applyStickerMatrices(activity.getCombinedMatrix());
        }

        public PointF getCenterOfImage() {
            // Lazily recreates the buffers, which are then reused on every call to avoid
            // allocating per rotation event.
            if (this.centerPoint2 == null) {
                this.centerPoint2 = new PointF();
            }

            if (this.centerPoints == null) {
                this.centerPoints = new float[2];
            }

            this.centerPoints[0] = this.imageWidth / 2.0F;
            this.centerPoints[1] = this.imageHeight / 2.0F;
            // Maps the bitmap centre into screen space. The returned PointF is the shared field,
            // so it is overwritten by the next call.
            FrameEditorActivity.this.baseMatrix2.mapPoints(this.centerPoints);
            this.centerPoint2.set(this.centerPoints[0], this.centerPoints[1]);
            return this.centerPoint2;
        }

        public float[] getCenterOfMask() {
            this.centerPoint[0] = (float) FrameEditorActivity.this.originalBitmap.getWidth() / 2.0F;
            this.centerPoint[1] = (float) FrameEditorActivity.this.originalBitmap.getHeight() / 2.0F;
            // The returned array is the shared field centerPoint, rewritten on every call.
            FrameEditorActivity.this.inverseMatrix.mapPoints(this.centerPoint);
            return this.centerPoint;
        }

        public float getOffsetX() {
            return this.offsetX;
        }

        /**
         * Gets the vertical offset of the image.
         *
         * @return the Y offset
         */
        public float getOffsetY() {
            return this.offsetY;
        }

        public final void drawLayers(Canvas canvas) {
            Bitmap layerBitmap;
            // Masked mode: composes the mask and the image in an offscreen layer, then draws the
            // frame above everything.
            if (FrameEditorActivity.this.activeLayer != -1) {
                this.clipRect.set(0.0F, 0.0F, (float) FrameEditorActivity.this.viewWidth, (float) FrameEditorActivity.this.viewHeight);
                if (FrameEditorActivity.this.originalBitmap != null && !FrameEditorActivity.this.originalBitmap.isRecycled()) {
                    layerBitmap = FrameEditorActivity.this.originalBitmap;
                    // The offscreen layer keeps the SRC_IN blend limited to the mask drawn into
                    // it, instead of blending with whatever is already on the canvas.
                    int saveCount = canvas.saveLayer(this.clipRect, null, 31);
                    canvas.drawBitmap(layerBitmap, FrameEditorActivity.this.inverseMatrix, this.overlayPaint);
                    if (FrameEditorActivity.this.workingBitmap != null && !FrameEditorActivity.this.workingBitmap.isRecycled()) {
                        if (FrameEditorActivity.this.editedBitmap != null && !FrameEditorActivity.this.editedBitmap.isRecycled()) {
                            int mode = FrameEditorActivity.this.blurMode;
                            // blurMode 0 or 2 shows the edited bitmap; other modes show the
                            // unedited working bitmap, both through baseMatrix2 and clipped by the
                            // mask.
                            if (mode == 0 || mode == 2) {
                                canvas.drawBitmap(FrameEditorActivity.this.editedBitmap, FrameEditorActivity.this.baseMatrix2, this.maskPaint);
                            } else {
                                canvas.drawBitmap(FrameEditorActivity.this.workingBitmap, FrameEditorActivity.this.baseMatrix2, this.maskPaint);
                            }
                        } else {
                            canvas.drawBitmap(FrameEditorActivity.this.workingBitmap, FrameEditorActivity.this.baseMatrix2, this.maskPaint);
                        }
                    }

                    // Merges the masked layer back onto the canvas before the frame is drawn over
                    // it.
                    canvas.restoreToCount(saveCount);
                }

                // Every bitmap is checked for null and recycled state first, because drawing a
                // recycled bitmap throws at draw time.
                if (FrameEditorActivity.this.frameBitmap != null && !FrameEditorActivity.this.frameBitmap.isRecycled()) {
                    canvas.drawBitmap(FrameEditorActivity.this.frameBitmap, FrameEditorActivity.this.baseMatrix3, this.bitmapPaint);
                }
            } else if (FrameEditorActivity.this.workingBitmap != null && !FrameEditorActivity.this.workingBitmap.isRecycled()) {
                if (FrameEditorActivity.this.editedBitmap != null && !FrameEditorActivity.this.editedBitmap.isRecycled()) {
                    layerBitmap = FrameEditorActivity.this.workingBitmap;
                    int mode = FrameEditorActivity.this.blurMode;
                    if (mode == 0 || mode == 2) {
                        layerBitmap = FrameEditorActivity.this.editedBitmap;
                    }

                    canvas.drawBitmap(layerBitmap, FrameEditorActivity.this.baseMatrix2, this.bitmapPaint);
                } else {
                    layerBitmap = FrameEditorActivity.this.workingBitmap;
                    canvas.drawBitmap(layerBitmap, FrameEditorActivity.this.baseMatrix2, this.bitmapPaint);
                }
            }

            // The paths are kept in image coordinates and transformed on each draw, so the dashed
            // guides follow every pan and rotation.
            if (this.isDragging) {
                this.cropPath.transform(FrameEditorActivity.this.baseMatrix2, this.cropPathTransformed);
                this.guidePath.transform(FrameEditorActivity.this.baseMatrix2, this.guidePathTransformed);
                canvas.drawPath(this.cropPathTransformed, this.borderPaint);
                canvas.drawPath(this.guidePathTransformed, this.borderPaint);
            }
        }

        public float getRotationDegrees(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            // Converts atan2's radians to degrees and rounds them. A postRotate(90) matrix has
            // values[0] 0 and values[1] -1, giving -90; a uniform scale cancels out in atan2.
            return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232);
        }

        public boolean fitsHeight(Bitmap bitmap) {
            // Scales the bitmap to the view width and checks that the scaled height fits. Example:
            // viewWidth 1080 and a 2160x3000 bitmap give scale 0.5 and height 1500, which fits
            // when viewHeight is at least 1500.
            float scale = this.viewWidth / (float) bitmap.getWidth();
            return this.viewHeight >= (float) bitmap.getHeight() * scale;
        }

        public void resetMatrix() {
            // Restores the transform captured in initialMatrix, then refreshes the stickers and
            // redraws, as after a pan.
            FrameEditorActivity.this.baseMatrix2.set(this.initialMatrix);
            this.updateMaskBounds();
            this.invalidate();
        }

        public void renderBitmap(Matrix matrix) {
            Bitmap source = FrameEditorActivity.this.workingBitmap;
            // Produces a new bitmap of the whole working image with matrix applied and filtering
            // on; the source bitmap is left unchanged.
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), FrameEditorActivity.this.workingBitmap.getHeight(), matrix, true);
            FrameEditorActivity.showBitmap(FrameEditorActivity.this, bitmap);
        }

        public final Uri exportImage() {
            // Any paint alpha below full opacity sets the activity's flag through setDragging, and
            // that flag is passed to exportComposite through isDragging.
            if (FrameEditorActivity.this.editorView.bitmapPaint.getAlpha() < 255 || FrameEditorActivity.this.editorView.overlayPaint.getAlpha() < 255) {
                FrameEditorActivity.setDragging(FrameEditorActivity.this, true);
            }

            int thumbSize = ImageUtils.calcThumbSize(FrameEditorActivity.this.appContext, this.baseWidth);
            Bitmap frame = FrameEditorActivity.this.frameBitmap;
            // frameFits is false when there is no frame; both fit results tell exportComposite
            // whether each bitmap's height fits the view at full width.
            boolean frameFits = frame == null ? false : fitsHeight(frame);
            FrameEditorActivity activity = FrameEditorActivity.this;
            Bitmap working = activity.workingBitmap;
            boolean imageFits = fitsHeight(working);
            // The export draws through the callbacks below: drawBase repeats the on-screen
            // drawLayers output, and drawWatermark adds the watermark text.
            return StickerRenderer.exportComposite(activity, thumbSize, activity.activeLayer, working, imageFits,
                    this.viewWidth, this.baseScale, activity.viewWidth, this.viewHeight, activity.viewHeight,
                    FrameEditorActivity.getScaleValue(activity), this.offsetX, this.offsetY, activity.frameBitmap, frameFits,
                    this.cropTop, this.cropWidth, activity.frameContainer, FrameEditorActivity.isDragging(activity),
                    FrameEditorActivity.this.getString(R.string.directory), new StickerRenderer.DrawCallback() {
                @Override
                public void drawBase(Canvas canvas) {
                    EditorCanvasView.drawContent(EditorCanvasView.this, canvas);
                }

                @Override
                public void drawWatermark(Canvas canvas) {
                    // Draws the watermark text at its stored position and paint only when a
                    // watermark view exists and is not hidden.
                    if (FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this) != null
                            && !FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).isHidden()) {
                        canvas.drawText(FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).getWaterMarkText(),
                                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionX(),
                                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).getWaterMarkPositionY(),
                                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).getWaterMarkTextPaint());
                    }
                }
            });
        }
    }
}
