/*
 * Runs a photo editor screen where a picture is decorated with frames, cut-out stickers, overlays,
 * blur, opacity and mask panels, and a watermark. Frame and cut-out choices are listed from
 * bundled assets and from folders in app storage. A grid tap decodes the chosen bitmap on a worker
 * thread, then posts the result back to the main thread to update the canvas. Each tool panel is
 * opened and closed as a pair that swaps visibility with the bottom panel and sets a flag. The
 * eraser and cutout editors add a temporary view over the editor container and remove it on close,
 * optionally copying the edited bitmap back into the current sticker. Most state sits in public
 * fields, which static accessors let helper classes read and write.
 */
package hairstyle.changer.color.imageloader;

import adapters.CategoryAdapter;
import adapters.FrameListAdapter;
import adapters.StickerGridAdapter;
import ads.AdHelper;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import bitmap.BitmapLoader;
import app.sticker.callback.StickerListener;
import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.view.CircleSizePaint;
import com.bramerel.frame.async.MyAsyncTask;
import com.bramerel.frame.collageFunction.helper.Parameter;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import common.AppUtils;
import common.WindowUtils;
import editing.EffectProcessor;
import editing.FilterManager;
import app.image.ImageUtils;
import effects.EffectHelper;
import app.blur.EraserView;
import frameimage.FrameImageFragment;
import frames.FrameAdapter;
import matrixutil.GalleryHelper;
import layers.LayerAdapter;
import panels.PanelController;
import panels.PanelState;
import progress.ProgressHelper;
import app.sticker.ui.StickerEditView;
import tools.ToolPanel;
import utils.EditorConfig;
import app.cutout.UriPathResolver;

import hairstyle.changer.color.leading.delegate.timer.SaveAndShareActivity;
import hairstyle.changer.color.support.scope.builder.WaterMarkView;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import app.filter.BrushPanel;
import app.filter.ColorPanel;
import app.filter.FramePanel;
import app.filter.OverlayController;
import app.filter.SelectionAdapter;
import app.filter.TextPanel;

/**
 * Activity for the frame editor; it receives sticker events through StickerListener and keeps
 * every panel, bitmap and flag as a field.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements StickerListener {
    public int activeIndex;
    public PanelController panelController;
    public FrameListAdapter frameListAdapter;
    /**
     * Overlay drawn by the editor view; applyLayoutTab sets it to null for the first tab, and
     * setSourceBitmaps fills it from the same bitmap as sourceBitmap.
     */
    public Bitmap overlayBitmap;
    public ColorPanel colorPanel;
    public Parameter frameParameter;
    public int fromFrameType;
    public EditorConfig editorConfig;
    public Matrix pipMatrix;
    public StickerGridAdapter stickerAdapter;
    public SeekBar sizeSeekBar;
    public RecyclerView stickerRecycler;
    public SeekBar hardnessSeekBar;
    public TextView sizeCountText;
    public TextView hardnessCountText;
    public FrameLayout editorContainer;
    public CircleSizePaint circleSizePaint;
    public LinearLayout bottomPanel;
    public ImageButton backEraserButton;
    public EditorCanvasView editorView;
    public LinearLayout blurToolsLayout;
    public LinearLayout eraserLayout;
    public Animation slideInAnimation;
    public RelativeLayout eraserEditLayout;
    public LinearLayout redrawLayout;
    public Animation slideOutAnimation;
    public LinearLayout alphaPanel;
    public LinearLayout effectLayout;
    public Animation fadeInAnimation;
    public LinearLayout maskPanel;
    public Animation fadeOutAnimation;
    public FilterManager filterManager;
    public ImageButton confirmButton;
    public ToolPanel toolPanel;
    public SeekBar opacitySeekBar;
    /**
     * Non-null only while the eraser editor opened by openPipEditor is showing; closePipEditor
     * removes the view and sets this back to null, so it also serves as the "open" flag.
     */
    public EraserView eraserController;
    public FrameLayout stickerContainer;
    public StickerView stickerView;
    public Bundle savedState;
    public FrameLayout frameContainer;
    public RelativeLayout adjustPanel;
    public LinearLayout blurLayout;
    public FramePanel framePanel;
    public RelativeLayout eraserPanel;
    public RecyclerView colorRecycler;
    public float defaultScale;
    public SeekBar focalHorizontalSeekBar;
    public View backgroundButton;
    public ViewFlipper viewFlipper;
    public SeekBar focalVerticalSeekBar;
    public boolean isSelectionMode;
    public SeekBar blurSeekBar;
    public SeekBar motionAngleSeekBar;
    public SeekBar motionDistanceSeekBar;
    public boolean isFirstRun;
    public View applyButton;
    public Bitmap originalBitmap;
    /**
     * Written on the worker thread started by loadFrameAsync and read on the main thread after the
     * Handler post in loadFrameBitmap; that post orders the write before the read.
     */
    public Bitmap frameBitmap;
    public GPUImage gpuImage;
    public FrameAdapter frameAdapter;
    public ImageView previewImage;
    public BrushPanel brushPanel;
    public CategoryAdapter categoryAdapter;
    public OverlayController overlayController;
    public boolean cutStickersShown;
    public SelectionAdapter layoutAdapter;
    public StickerView activeSticker;
    public SelectionAdapter patternAdapter;
    public List<StickerGridItem> stickerItems;
    /**
     * Non-null only while the cutout editor is open; closeCutoutEditor returns early when it is
     * null.
     */
    public StickerEditView blendView;
    public WaterMarkView waterMarkView;
    public View addTextWatermarkView;
    public MyAsyncTask loadTask;
    public View contentView;
    public TextView titleText;
    public HorizontalScrollView footerScroll;
    public TextView tabTextOne;
    public boolean hasWaterMark;
    public TextView eraserText;
    public String currentPath;
    public ProgressHelper progressHelper;
    public boolean isLoading;
    public GPUImage blurGpuImage;
    public EffectProcessor effectProcessor;
    /**
     * Id of the footer button shown as selected; -1 means none, as set when toggleWatermarkPanel
     * hides the content view.
     */
    public int selectedButtonId;
    public FrameImageFragment frameImageFragment;
    /**
     * Replaced together with pipBitmap by setPipBitmaps, which recycles the old pair when a new
     * pair arrives and sets both to null otherwise.
     */
    public Bitmap pipMaskBitmap;
    public EffectHelper effectHelper;
    public Bitmap pipBitmap;
    public TextView blurText;
    public PanelState panelState;
    public Bitmap sourceBitmap;
    public float scaleFactor;
    public TextPanel textPanel;
    public final int stickerLimit;
    public String imagePath;
    public int startMode;
    public FragmentActivity hostActivity;
    public Context appContext;
    public int viewWidth;
    /**
     * Index of the current pip layer, or -1 when no pip bitmaps are set; setPipBitmaps keeps this
     * in step with the bitmaps.
     */
    public int activeLayer;
    public int viewHeight;
    public int cropWidth;
    public int colorIndex;
    public boolean isDragging;
    public int lastProgress;
    public EffectProcessor.Listener effectListener;
    public SeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * Parallel to the list built by loadCutStickers: entry i names the folder behind grid item i,
     * and onStickerItemClick looks it up by grid position.
     */
    public List<String> categoryNames;
    public boolean stickerEdited;
    public boolean frameSelected;
    public boolean blurPanelOpen;
    public boolean isPipActive;
    public boolean maskPanelOpen;
    public boolean glitchPanelOpen;
    public boolean blurActive;
    public boolean isCropMode;
    public List<StickerGridItem> allStickers;
    public List<StickerGridItem> categoryStickers;
    public List<StickerGridItem> cutoutStickers;
    public List<StickerGridItem> blendStickers;
    public boolean fromFile;
    public int brushSize;
    public ArrayList<View> tabViews;
    public int selectedFrameResId;
    public int lastOverlayIndex;
    public float lastScale;
    public boolean editingSticker;
    public EraserView.UndoRedoListener eraserListener;
    public StickerView.Listener stickerListener;
    public ColorPanel.Listener colorListener;

    /**
     * Watches a view group for new children and hooks each DecorateView so that, when a finger
     * lifts, the view's data records the current combined matrix as its save matrix.
     */
    public class ChildViewWatcher implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof DecorateView) {
                ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                    @Override
                    public void onTouchUp(BaseData data) {
                        // Taken at touch-up, so the stored matrix always matches the last
                        // transform the user left the decoration in.
                        data.setImageSaveMatrix(FrameEditorActivity.this.getCombinedMatrix());
                    }
                });
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    /**
     * Shows or hides the content view and switches tab to match, but does nothing while the text
     * watermark view is visible, so that view is never covered by this toggle.
     */
    private void toggleWatermarkPanel() {
        View textWatermarkView = this.addTextWatermarkView;
        if (textWatermarkView != null && textWatermarkView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (contentView.getVisibility() == View.VISIBLE) {
            contentView.setVisibility(View.INVISIBLE);
            switchTab(10);
            // -1 marks that no footer button is selected once the panel is hidden.
            selectedButtonId = -1;
        } else {
            contentView.setVisibility(View.VISIBLE);
            switchTab(6);
            selectedButtonId = hairstyes.color.changer.R.id.button_pip_watermark;
        }
    }

    /**
     * The static get/set helpers below let other classes reach this activity's fields and private
     * methods; each setter returns the value it stored so it can be used inside an expression.
     */
    public static LinearLayout getBottomPanel(FrameEditorActivity activity) {
        return activity.bottomPanel;
    }

    public static SeekBar getMotionAngleSeekBar(FrameEditorActivity activity) {
        return activity.motionAngleSeekBar;
    }

    /**
     * Starts the save-and-share screen with the result URI as a string under "KEY_CHOOSE"; a null
     * URI starts nothing.
     */
    private void openSaveAndShare(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(appContext, SaveAndShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("KEY_CHOOSE", uri.toString());
            intent.putExtras(bundle);
            startActivitySafely(this, intent);
        }
    }

    public static CategoryAdapter getCategoryAdapter(FrameEditorActivity activity) {
        return activity.categoryAdapter;
    }

    public static RelativeLayout getEraserEditLayout(FrameEditorActivity activity) {
        return activity.eraserEditLayout;
    }

    public static boolean setPipActive(FrameEditorActivity activity, boolean pipActive) {
        activity.isPipActive = pipActive;
        return pipActive;
    }

    public static LinearLayout getAlphaPanel(FrameEditorActivity activity) {
        return activity.alphaPanel;
    }

    public static EditorConfig getEditorConfig(FrameEditorActivity activity) {
        return activity.editorConfig;
    }

    public static LinearLayout getMaskPanel(FrameEditorActivity activity) {
        return activity.maskPanel;
    }

    public static SeekBar getMotionDistanceSeekBar(FrameEditorActivity activity) {
        return activity.motionDistanceSeekBar;
    }

    public static RelativeLayout getAdjustPanel(FrameEditorActivity activity) {
        return activity.adjustPanel;
    }

    public static boolean isFrameSelected(FrameEditorActivity activity) {
        return activity.frameSelected;
    }

    public static LinearLayout getBlurLayout(FrameEditorActivity activity) {
        return activity.blurLayout;
    }

    public static boolean setFrameSelected(FrameEditorActivity activity, boolean selected) {
        activity.frameSelected = selected;
        return selected;
    }

    public static RelativeLayout getEraserPanel(FrameEditorActivity activity) {
        return activity.eraserPanel;
    }

    public static void accessApplyCurrentFrame(FrameEditorActivity activity) {
        activity.applyCurrentFrame();
    }

    public static StickerView getStickerView(FrameEditorActivity activity) {
        return activity.stickerView;
    }

    public static boolean accessHasSticker(FrameEditorActivity activity) {
        return activity.hasSticker();
    }

    public static StickerView setStickerView(FrameEditorActivity activity, StickerView sticker) {
        activity.stickerView = sticker;
        return sticker;
    }

    public static void accessSetEditMode(FrameEditorActivity activity, boolean enabled) {
        activity.setEditMode(enabled);
    }

    public static void accessCloseFramePanel(FrameEditorActivity activity) {
        activity.closeFramePanel();
    }

    public static StickerView getActiveSticker(FrameEditorActivity activity) {
        return activity.activeSticker;
    }

    public static StickerView setActiveSticker(FrameEditorActivity activity, StickerView sticker) {
        activity.activeSticker = sticker;
        return sticker;
    }

    public static StickerView.Listener getStickerListener(FrameEditorActivity activity) {
        return activity.stickerListener;
    }

    public static GPUImage getGpuImage(FrameEditorActivity activity) {
        return activity.gpuImage;
    }

    public static boolean isCropMode(FrameEditorActivity activity) {
        return activity.isCropMode;
    }

    public static int getLastProgress(FrameEditorActivity activity) {
        return activity.lastProgress;
    }

    public static int setLastProgress(FrameEditorActivity activity, int progress) {
        activity.lastProgress = progress;
        return progress;
    }

    public static Parameter getFrameParameter(FrameEditorActivity activity) {
        return activity.frameParameter;
    }

    public static Parameter setFrameParameter(FrameEditorActivity activity, Parameter parameter) {
        activity.frameParameter = parameter;
        return parameter;
    }

    public static OverlayController getOverlayController(FrameEditorActivity activity) {
        return activity.overlayController;
    }

    public static int getBrushSize(FrameEditorActivity activity) {
        return activity.brushSize;
    }

    private void bringEffectContainerToFront() {
        findViewById(hairstyes.color.changer.R.id.pip_effect_fragment_container).bringToFront();
    }

    public static int setBrushSize(FrameEditorActivity activity, int size) {
        activity.brushSize = size;
        return size;
    }

    /**
     * Resets window settings through WindowUtils before finishing, so the next screen does not
     * inherit this screen's window state.
     */
    private void exitEditor() {
        WindowUtils.reset(this);
        finish();
    }

    public static int getSelectedFrameResId(FrameEditorActivity activity) {
        return activity.selectedFrameResId;
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        // The exit is passed to AdHelper as a callback, so the editor only finishes when that
        // callback runs.
        AdHelper.showAd(this, this::exitEditor);
    }

    public static WaterMarkView getWaterMarkView(FrameEditorActivity activity) {
        return activity.waterMarkView;
    }

    /**
     * A category tap (isCategory true) replaces the grid with that category's stickers, keeping
     * them in categoryStickers; the category name comes from categoryNames at the same position.
     * Any other tap loads that item as the frame in the background.
     */
    private void onStickerItemClick(boolean isCategory, StickerGridItem item, int position) {
        if (isCategory) {
            initStickerList(categoryStickers = loadCategoryStickers(categoryNames.get(position), item.getType()), false);
        } else {
            loadFrameAsync(item, position);
        }
    }

    public static void accessSetFrameBitmap(FrameEditorActivity activity, Bitmap bitmap) {
        activity.setFrameBitmap(bitmap);
    }

    /**
     * Moves the selection marker between grid cells; findViewHolderForAdapterPosition returns null
     * for cells that are not laid out, so either cell may be skipped.
     */
    private void moveSelectionIndicator(int oldPosition, int newPosition) {
        StickerGridAdapter.ViewHolder oldHolder = (StickerGridAdapter.ViewHolder) stickerRecycler.findViewHolderForAdapterPosition(oldPosition);
        if (oldHolder != null) {
            oldHolder.selectedIndicator.setVisibility(View.INVISIBLE);
        }
        StickerGridAdapter.ViewHolder newHolder = (StickerGridAdapter.ViewHolder) stickerRecycler.findViewHolderForAdapterPosition(newPosition);
        if (newHolder != null) {
            newHolder.selectedIndicator.setVisibility(View.VISIBLE);
        }
    }

    public static int getActiveIndex(FrameEditorActivity activity) {
        return activity.activeIndex;
    }

    /**
     * Does nothing when the tapped position is already selected. Position 0 clears the overlay and
     * hides the layout. Any other position records the item's resource id as the selected frame
     * and shows that overlay.
     */
    private void applyLayoutTab(LinearLayout layout, StickerGridItem item, int position) {
        if (layoutAdapter.getSelectedIndex() != position) {
            if (position == 0) {
                overlayBitmap = null;
                View view = editorView;
                if (view != null) {
                    // postInvalidate queues a redraw and may be called from any thread.
                    view.postInvalidate();
                }
                layout.setVisibility(View.GONE);
            } else {
                int resId = selectedFrameResId = item.resId;
                overlayController.setOverlay(true, resId);
                overlayController.refresh();
                layout.setVisibility(View.VISIBLE);
            }
            layoutAdapter.setSelectedIndex(position);
        }
    }

    public static int setActiveIndex(FrameEditorActivity activity, int index) {
        activity.activeIndex = index;
        return index;
    }

    /**
     * Clears the layer list selection (-1 selects nothing) and hides the watermark.
     */
    private void resetPipSticker(LayerAdapter adapter, View itemView) {
        adapter.setSelectedPosition(-1);
        waterMarkView.hide();
    }

    public static float getScaleFactor(FrameEditorActivity activity) {
        return activity.scaleFactor;
    }

    private void invalidateOverlay() {
        View view = editorView;
        if (view != null) {
            view.invalidate();
        }
    }

    public static SeekBar getFocalHorizontalSeekBar(FrameEditorActivity activity) {
        return activity.focalHorizontalSeekBar;
    }

    /**
     * Runs 50 ms after the eraser view is created, from openPipEditor. It restores the size and
     * hardness sliders from preferences, with 50 as the fallback for both. Eraser size is scaled
     * against a ceiling of one fifth of the sticker bitmap width, using integer division: a 1004
     * px wide sticker gives a ceiling of 200.
     */
    private void restoreSliders() {
        updateTabColors();
        int size = AppUtils.getInt(this, "sizeEraserSticker", 50);
        int hardness = AppUtils.getInt(this, "hardnessEraser", 50);
        sizeSeekBar.setProgress(size);
        hardnessSeekBar.setProgress(hardness);
        eraserController.setSizeEraser((int) percentToValue(size, 0.0F, stickerView.stickerBitmap.getWidth() / 5));
        eraserController.setHardnessEraser(hardness);
    }

    public static boolean isEditingSticker(FrameEditorActivity activity) {
        return activity.editingSticker;
    }

    private void onBackgroundLoaded(Bitmap bitmap) {
        applyBackground(bitmap, true);
    }

    public static boolean setEditingSticker(FrameEditorActivity activity, boolean editing) {
        activity.editingSticker = editing;
        return editing;
    }

    private void onGalleryClick(View view) {
        openGallery(2313);
    }

    public static int getFromFrameType(FrameEditorActivity activity) {
        return activity.fromFrameType;
    }

    private void onCutStickersClick(View view) {
        cutStickersShown = true;
        initStickerList(loadCutStickers(), true);
    }

    public static ProgressHelper getProgressHelper(FrameEditorActivity activity) {
        return activity.progressHelper;
    }

    private void onPatternClick(View view) {
        initPatternList(loadPatternStickers(), true);
    }

    public static ArrayList getTabViews(FrameEditorActivity activity) {
        return activity.tabViews;
    }

    private void refreshEditor() {
        refreshStickers();
        updateLayers();
    }

    public static void accessResetEditor(FrameEditorActivity activity) {
        activity.resetEditor();
    }

    /**
     * Runs on the main thread after a frame decode. Passing null pip bitmaps to setPipBitmaps
     * clears any pip layer, so a new frame always starts without one.
     */
    private void onFrameLoaded(int position) {
        activeLayer = -1;
        setFrameBitmap(frameBitmap);
        setPipBitmaps(position, null, null);
        updateFrameUi(true);
    }

    public static HorizontalScrollView getFooterScroll(FrameEditorActivity activity) {
        return activity.footerScroll;
    }

    /**
     * If the type is neither 3 nor 0, frameBitmap keeps its previous value, and that earlier frame
     * is applied again.
     */
    private void loadFrameBitmap(StickerGridItem item, int position) {
        // Type 3 is a bundled asset, type 0 a downloaded file
        if (item.getType() == 3) {
            frameBitmap = loadAssetBitmap(item.getPathAssets());
        } else if (item.getType() == 0) {
            frameBitmap = BitmapFactory.decodeFile(item.getPathAssets());
        }
        // The decode runs on a worker thread, so the UI update is posted to the main looper, where
        // views may be touched.
        new Handler(Looper.getMainLooper()).post(() -> onFrameLoaded(position));
    }

    public final void hideBlurPanel() {
        blurActive = false;
        bottomPanel.setVisibility(View.VISIBLE);
        blurLayout.setVisibility(View.GONE);
    }

    public final void showWaterMark() {
        if (hasWaterMark) {
            WaterMarkView watermark = this.waterMarkView;
            if (watermark != null) {
                watermark.setHidden(false);
            }
        }
    }

    public final void hideMaskPanel() {
        maskPanelOpen = false;
        bottomPanel.setVisibility(View.VISIBLE);
        maskPanel.setVisibility(View.GONE);
    }

    /**
     * Clears the selected state of every StickerView child of the sticker container; other child
     * types are skipped.
     */
    public final void deselectAllStickers() {
        FrameLayout container = stickerContainer;
        if (container != null && container.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View child = stickerContainer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
    }

    /**
     * Closes the eraser editor. When apply is true, the erased bitmap replaces the sticker's
     * bitmap and its transform is reset. Matrices are restored and the alpha is copied back from
     * the eraser before the view is removed, because the field is set to null right after. Returns
     * at once if no eraser is open.
     */
    public final void closePipEditor(boolean apply) {
        EraserView eraser = eraserController;
        if (eraser == null) {
            return;
        }
        if (apply) {
            stickerView.setBitmapSticker(eraser.getSourceBitmap());
            stickerView.resetTransform(0.0F, 0.0F, 0, 0, 0);
        }
        eraserController.restoreMatrices();
        refreshStickerViews();
        stickerView.setBitmapAlpha(eraserController.getBitmapAlpha());
        editorContainer.removeView(eraserController);
        eraserController = null;
        eraserEditLayout.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.VISIBLE);
        // The watermark is only brought back outside crop mode, mirroring openPipEditor, which
        // only hides it outside crop mode.
        if (!isCropMode) {
            showWaterMark();
        }
    }

    public final void resetTextStyles() {
        titleText.setTypeface(null, Typeface.NORMAL);
        tabTextOne.setTypeface(null, Typeface.NORMAL);
        eraserText.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Closes the cutout editor. When apply is true, the edited bitmap becomes the sticker's source
     * and the transform is reset. Alpha goes back to 255 because openCutoutEditor set it to 0 to
     * hide the sticker under the edit view.
     */
    public final void closeCutoutEditor(boolean apply) {
        StickerEditView editView = this.blendView;
        if (editView == null) {
            return;
        }
        if (apply) {
            stickerView.setStickerSource(editView.getSourceBitmap());
            stickerView.resetTransform(0.0F, 0.0F, 0, 0, 0);
        }
        stickerView.setBitmapAlpha(255);
        editorContainer.removeView(this.blendView);
        this.blendView = null;
        blurToolsLayout.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.VISIBLE);
        blurPanelOpen = false;
    }

    /**
     * Both fields are made with Bitmap.createBitmap from the same input bitmap.
     */
    public final void setSourceBitmaps(Bitmap bitmap) {
        sourceBitmap = Bitmap.createBitmap(bitmap);
        overlayBitmap = Bitmap.createBitmap(bitmap);
    }

    public final void hideAlphaPanel() {
        glitchPanelOpen = false;
        bottomPanel.setVisibility(View.VISIBLE);
        alphaPanel.setVisibility(View.GONE);
    }

    /**
     * A negative layer is raised to 0. Only when both bitmaps are non-null are they stored: the
     * previous pair is recycled first and the layer becomes active. Otherwise both fields become
     * null and activeLayer becomes -1. Either way the canvas view is reset and redrawn if it
     * exists.
     */
    public final void setPipBitmaps(int layer, Bitmap pipBitmap, Bitmap pipMaskBitmap) {
        if (layer < 0) {
            layer = 0;
        }
        if (pipBitmap != null && pipMaskBitmap != null) {
            activeLayer = layer;
            Bitmap oldPip = this.pipBitmap;
            if (oldPip != null) {
                oldPip.recycle();
            }
            this.pipBitmap = pipBitmap;
            Bitmap oldMask = this.pipMaskBitmap;
            if (oldMask != null) {
                oldMask.recycle();
            }
            this.pipMaskBitmap = pipMaskBitmap;
            EditorCanvasView canvasView = editorView;
            if (canvasView != null) {
                canvasView.reset();
                editorView.invalidate();
            }
            ImageUtils.refresh(appContext);
            return;
        }
        this.pipBitmap = null;
        this.pipMaskBitmap = null;
        activeLayer = -1;
        EditorCanvasView canvasView = editorView;
        if (canvasView != null) {
            canvasView.reset();
            editorView.invalidate();
        }
    }

    /**
     * Opens the blur panel; ImageUtils converts the sticker's current blur radius into a slider
     * position so the slider starts at the current value.
     */
    public final void showBlurPanel() {
        blurActive = true;
        bottomPanel.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
        blurSeekBar.setProgress(ImageUtils.progressFromRadius(stickerView.getBlurSticker()));
    }

    public final void showMaskPanel() {
        maskPanelOpen = true;
        bottomPanel.setVisibility(View.GONE);
        maskPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the eraser editor on the current sticker. It puts an EraserView over the editor
     * container, carrying over the sticker's alpha and the pip matrix, and hides the toolbars,
     * bottom panel and watermark. restoreSliders is delayed 50 ms on the new view.
     */
    public final void openPipEditor() {
        isPipActive = true;
        stickerEdited = true;
        eraserController = null;
        (eraserController = new EraserView(this, stickerView)).setBitmapAlpha(stickerView.getBitmapAlpha());
        eraserController.setUndoRedoStageChangeListener(eraserListener);
        eraserController.setPipMatrix(pipMatrix);
        eraserController.setCallbackListener(this::invalidateOverlay);
        eraserController.postDelayed(this::restoreSliders, 50L);
        editorContainer.addView(eraserController);
        hideToolbars();
        eraserEditLayout.setVisibility(View.VISIBLE);
        eraserEditLayout.bringToFront();
        bottomPanel.setVisibility(View.INVISIBLE);
        if (!isCropMode) {
            hideWaterMark();
        }
    }

    /**
     * Opens the cutout editor on the sticker's saved bitmap. The sticker's alpha is set to 0 so
     * only the edit view shows, and closeCutoutEditor sets it back to 255.
     */
    public final void openCutoutEditor() {
        blurPanelOpen = true;
        StickerView sticker;
        blendView = new StickerEditView(this, sticker = stickerView, sticker.getSavedStickerBitmap());
        stickerView.setBitmapAlpha(0);
        editorContainer.addView(blendView);
        blurToolsLayout.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * The opacity slider starts at the sticker's current bitmap alpha.
     */
    public final void showAlphaPanel() {
        glitchPanelOpen = true;
        bottomPanel.setVisibility(View.GONE);
        alphaPanel.setVisibility(View.VISIBLE);
        opacitySeekBar.setProgress(stickerView.getBitmapAlpha());
    }

    /**
     * Searches the "cut" asset folder. It first returns the first file name with an extension that
     * contains name as a substring, so "hat" also matches "hat2.png". Failing that, it returns
     * name + "/" + the first entry of the "cut/name" folder, such as "hat/a.png". Returns null
     * when neither exists or listing fails.
     */
    public final String findCutAsset(String name) {
        try {
            String[] files = getAssets().list("cut");
            for (int i = 0; i < files.length; i++) {
                if (ImageUtils.hasExtension(files[i]) && files[i].contains(name)) {
                    return files[i];
                }
            }
            String[] folderFiles = getAssets().list("cut/" + name);
            if (folderFiles.length > 0) {
                return name + "/" + folderFiles[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the cut-out grid and refills categoryNames in the same order, so that grid position i
     * and categoryNames.get(i) always describe the same folder. The preview image is hidden while
     * this list is shown.
     */
    public final List<StickerGridItem> loadCutStickers() {
        this.previewImage.setVisibility(View.GONE);
        categoryNames.clear();
        List<StickerGridItem> list = new ArrayList<>();
        // Bundled cut-out folders in assets
        try {
            String[] folders = getAssets().list("cut");
            if (folders != null && folders.length > 0) {
                for (int i = 0; i < folders.length; i++) {
                    // Entries without an extension are treated as folders; each gives one type 3
                    // item that shows the asset chosen by findCutAsset.
                    if (!ImageUtils.hasExtension(folders[i])) {
                        try {
                            if (getAssets().list("cut/" + folders[i]) != null) {
                                String assetName = findCutAsset(folders[i]);
                                StickerGridItem item = new StickerGridItem(-1, "cut/" + assetName);
                                item.setType(3);
                                list.add(item);
                                categoryNames.add(folders[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {}
        // Downloaded backgrounds in app storage
        File file = new File("/data/data/hairstyes.color.changer/files/bg/");
        String[] folders = file.list();
        if (folders != null && folders.length > 0) {
            for (int i = 0; i < folders.length; i++) {
                // Only entries that list as directories are added; each gets a type 0 item whose
                // path is the folder path with ".dat" appended.
                if (new File(file, folders[i]).list() != null) {
                    StickerGridItem item = new StickerGridItem(-1, file.getAbsolutePath() + "/" + folders[i] + ".dat");
                    item.setType(0);
                    list.add(item);
                    categoryNames.add(folders[i]);
                }
            }
        }
        return list;
    }

    /**
     * Decodes a bitmap from app assets; returns null when the asset cannot be opened or decoded.
     */
    public final Bitmap loadAssetBitmap(String path) {
        AssetManager assets = appContext.getAssets();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(assets.open(path));
        } catch (IOException e) {}
        return bitmap;
    }

    /**
     * Marks the tapped cell as selected right away on the caller's thread, then decodes on a new
     * thread so the main thread is not blocked.
     */
    public final void loadFrameAsync(StickerGridItem item, int position) {
        stickerAdapter.setSelectedIndex(position);
        new Thread(() -> loadFrameBitmap(item, position)).start();
    }

    /**
     * Resolves the intent's URI to a file path and reads its EXIF rotation, using 0 if reading
     * fails. It then decodes a sampled bitmap with 1000 as the size argument and rotates it by
     * that amount.
     */
    public final Bitmap loadBitmapFromIntent(Intent intent) {
        String path = UriPathResolver.getPath(this, intent.getData());
        int rotation;
        try {
            rotation = ImageUtils.getExifRotation(path);
        } catch (IOException e) {
            e.printStackTrace();
            rotation = 0;
        }
        return ImageUtils.rotateBitmap(BitmapLoader.decodeSampled(path, 1000), path, rotation);
    }

    /**
     * Wires the back, eraser, redraw and effect controls of the toolbar to their click handlers.
     */
    public final void bindToolbarClicks() {
        backEraserButton.setOnClickListener(view -> onBackEraserClick(view));
        eraserLayout.setOnClickListener(view -> onEraserClick(view));
        redrawLayout.setOnClickListener(view -> onRedrawClick(view));
        effectLayout.setOnClickListener(view -> onEffectClick(view));
    }

    /**
     * fromFile chooses between loading from a file path and parsing path as a URI; both calls pass
     * maxSize and 1500 through to GalleryHelper.
     */
    public final Bitmap loadEditorBitmap(String path, int maxSize, boolean fromFile) {
        if (fromFile) {
            return GalleryHelper.loadFromPath(path, maxSize, 1500);
        }
        return GalleryHelper.loadFromUri(this, Uri.parse(path), maxSize, 1500);
    }
}
