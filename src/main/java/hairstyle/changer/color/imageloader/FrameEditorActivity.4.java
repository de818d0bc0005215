/*
 * Android activity behind a photo editor screen where frames, overlays, stickers and watermarks
 * are placed over an image. Its init methods look up views with findViewById and store them in
 * public fields that later methods read, so the matching init must run before any method that uses
 * a field. For example, initContainers must run before selectSticker or removeStickerViews2, and
 * initStickerEditViews before resetEditMode. Taps on lists and seek bars are routed through
 * adapters and the shared seekBarListener into helper methods. Panel state is kept by pairing
 * switchTab calls with selectedButtonId. Saving is handed to SaveImageTask.
 */
package hairstyle.changer.color.imageloader;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.sticker.TextStickerView;
import com.bramerel.editor.view.CircleSizePaint;
import com.bramerel.frame.collageFunction.helper.Parameter;
import com.bramerel.frame.collageFunction.textsticker.BaseData;

import hairstyes.color.changer.R;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import b4.DialogHelper;
import app.sticker.ui.EditorConfig;
import app.ui.StickerProvider;
import matrixutil.MatrixUtils;
import g4.EffectHelper;
import i4.DisplayUtils;
import ads.AdHelper;
import brushes.ui.StickerAdapter;
import l4.ToolPanel;
import app.image.ImageUtils;
import app.sticker.callback.StickerListener;
import app.sticker.data.StickerRegistry;
import app.filter.EditorHelper;
import app.filter.EditorModel;
import app.filter.FrameHelper;
import app.filter.StickerGridAdapter;
import w4.FrameImageFragment;
import y4.EventLogger;

/**
 * The annotation only tells lint that API calls up to this level are allowed; it adds no runtime
 * version check.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends FragmentActivity implements StickerListener {
    public static final int[] frameResIds;
    public LinearLayout footerLayout;
    public Parameter frameParameter;
    public LinearLayout toolbarLayout;
    public TextView titleView;
    public StickerAdapter frameAdapter;
    public SeekBar sizeSeekBar;
    public RecyclerView stickerRecycler;
    public SeekBar hardnessSeekBar;
    public RecyclerView stickerList;
    public TextView sizeCountText;
    public FrameLayout stickerEditLayout;
    public TextView hardnessCountText;
    public FrameLayout editorContainer2;
    public CircleSizePaint brushSizePaint;
    public LinearLayout bottomPanel;
    public ImageButton backEraserButton;
    public EditorCanvasView editorView;
    public LinearLayout blurToolsLayout;
    public LinearLayout eraserLayout;
    public RelativeLayout eraserEditLayout;
    public LinearLayout redrawLayout;
    public LinearLayout alphaPanel;
    public LinearLayout effectLayout;
    public LinearLayout bottomBar;
    public ImageButton eraserButton;
    public Animation animation;
    public ImageButton redrawButton;
    public ToolPanel brushPanel;
    public SeekBar opacitySeekBar;
    public ImageButton cutButton;
    public FrameLayout frameContainer;
    public StickerView stickerView;
    public Bundle savedState;
    public FrameLayout watermarkContainer;
    public RelativeLayout eraserPanel;
    public LinearLayoutManager horizontalLayoutManager;
    public LinearLayout blurLayout;
    public LinearLayoutManager gridLayoutManager;
    public FrameHelper frameHelper;
    public RelativeLayout adjustPanel;
    public RecyclerView colorRecycler;
    public SeekBar motionDistanceSeekBar;
    public View applyButton;
    public ViewFlipper viewFlipper;
    public SeekBar motionAngleSeekBar;
    /**
     * Set by initOverlayList: true only when StickerRegistry.stickers is non-null and holds at
     * least one entry.
     */
    public boolean isSelectionMode;
    public SeekBar blurSeekBar;
    public SeekBar focalHorizontalSeekBar;
    /**
     * Set by setupFrameOverlay: true when there is at least one frame pack or at least one file in
     * the "/f/" directory.
     */
    public boolean blurActive;
    public SeekBar focalVerticalSeekBar;
    /**
     * When true, setupFrameOverlay hides the frame overlay button and loads nothing.
     */
    public boolean colorActive;
    public View backgroundButton;
    public GPUImage gpuImage;
    public String[] frameNames;
    public ImageView previewImage;
    public EditorModel editorModel;
    public ImageView backFrameView;
    public boolean isLoading;
    public StickerGridAdapter frameAdapter3;
    public StickerView activeSticker;
    public StickerGridAdapter stickerAdapter;
    public List<StickerGridItem> stickerItems;
    public EditorConfig editorConfig;
    public View addTextWatermarkView;
    public View contentView;
    public TextView titleText;
    public HorizontalScrollView footerScroll;
    public TextView tabTextOne;
    public TextView eraserText;
    /**
     * Id of the menu button whose panel is open, or -1 after closeMenu or resetEditMode has
     * returned to child 10.
     */
    public int selectedButtonId;
    public FrameImageFragment frameImageFragment;
    public EffectHelper effectHelper;
    public Bitmap frameBitmap;
    public TextView blurText;
    public float bannerHeight;
    public final int requestCodeGallery;
    public final int requestCodeCamera;
    public final int requestCodeSticker;
    public final int requestCodeText;
    public final int requestCodeCrop;
    public final int requestCodeFilter;
    public final int requestCodeBackground;
    public final int requestCodeOverlay;
    public final int requestCodeShop;
    public String currentPath;
    public int saveShareCode;
    public int saveQuitCode;
    public int saveNormalCode;
    public FragmentActivity hostActivity;
    public Context appContext;
    public int frameIndex;
    public int selectedIndex;
    /**
     * One listener instance is attached to many seek bars, so it has to tell them apart by the
     * SeekBar argument. If it is still null when an init method runs, those bars get no listener.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener;
    public List<String> categoryNames;
    public boolean eraserMode;
    public boolean editingSticker;
    public boolean blurEnabled;
    public boolean glowEnabled;
    /**
     * Result of loadFramePacks in setupFrameOverlay. blendStickers is filled only when there is
     * exactly one pack.
     */
    public List<StickerGridItem> cutoutStickers;
    public List<StickerGridItem> blendStickers;
    public boolean frameSelected;
    public boolean isPipActive;
    public boolean isSaving;
    /**
     * Scratch list reused by removeStickerViews2 and cleared at the start of every call.
     */
    public ArrayList<View> tabViews;
    public int lastProgress;
    public float defaultScale;
    public boolean isDragging;
    public EditorHelper.Callback editorCallback;

    /**
     * Installed on frameContainer by initContainers. Every DecorateView added after that gets a
     * touch-up hook. Views added before the listener was set are not hooked.
     */
    public class ChildViewWatcher implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof DecorateView) {
                ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                    @Override
                    public void onTouchUp(BaseData data) {
                        // getCombinedMatrix is read at each touch-up rather than when the view is
                        // added, so the stored save matrix matches the state when the finger
                        // lifts.
                        data.setImageSaveMatrix(FrameEditorActivity.this.getCombinedMatrix());
                    }
                });
            }
        }

        /**
         * Removal needs no bookkeeping; the hook stays on the detached view.
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * Shows the frame overlay button only when frame content exists, then fills the list either
     * with packs or with one pack's items.
     */
    public final void setupFrameOverlay() {
        this.backFrameView = findViewById(R.id.back_frame1);
        Button button = findViewById(R.id.button_frame_overlay);

        if (colorActive) {
            button.setVisibility(View.GONE);
            return;
        }

        this.cutoutStickers = loadFramePacks();
        File dir = ImageUtils.getOrCreateDir(this, "/f/", "");
        // File.listFiles returns null when the path is not a readable directory, so both the
        // directory and the array are null-checked.
        File[] dirFiles = dir != null ? dir.listFiles() : null;
        boolean hasDirStickers = dirFiles != null && dirFiles.length > 0;
        blurActive = this.cutoutStickers.size() > 0 || hasDirStickers;

        // With no packs and no files, the button keeps its current visibility and backFrameView
        // gets no click listener.
        if (!blurActive) return;
        button.setVisibility(View.VISIBLE);
        backFrameView.setOnClickListener(v -> onPipTabClicked(v));

        // One pack skips the pack level: the back button is hidden and the items of frameNames[0]
        // are shown directly (updateStickers with false). Three packs would show the pack list
        // itself with true. frameNames must have at least one entry here.
        if (this.cutoutStickers.size() == 1) {
            backFrameView.setVisibility(View.GONE);
            this.blendStickers = loadFrameItems(this.frameNames[0]);
            updateStickers(this.blendStickers, false);
        } else {
            updateStickers(this.cutoutStickers, true);
        }
    }

    /**
     * Same as applyScale, with the stored defaultScale as the factor.
     */
    public final void scaleSticker(final StickerView sticker) {
        applyScale(sticker, this.defaultScale);
    }

    /**
     * Selects and applies the adapter item one position past the given index. For example, index 4
     * gives position 5, which also scrolls. Does nothing until stickerAdapter exists.
     */
    public final void removeOverlayAt(int index) {
        if (this.stickerAdapter == null) {
            return;
        }
        int position = index + 1;
        StickerGridItem item = this.stickerAdapter.getItem(position);
        this.stickerAdapter.setSelectedPosition(position);
        applyOverlayResource(position, item.resId);
        // Positions 0 to 4 are not scrolled to. stickerList and its layout manager must be set for
        // larger positions.
        if (position > 4) {
            stickerList.getLayoutManager().scrollToPosition(position);
        }
    }

    /**
     * All four motion-blur and focal-zoom bars share seekBarListener.
     */
    public final void initStickerSeekBars() {
        eraserPanel = findViewById(R.id.ll_sticker_edit_motion_blur);
        adjustPanel = findViewById(R.id.ll_sticker_edit_focal_zoom);
        motionDistanceSeekBar = findViewById(R.id.seekbar_sticker_motion_blur_distance);
        motionDistanceSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        motionAngleSeekBar = findViewById(R.id.seekbar_sticker_motion_blur_angle);
        motionAngleSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        focalHorizontalSeekBar = findViewById(
                R.id.seekbar_sticker_focal_zoom_horizontal
        );
        focalHorizontalSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        focalVerticalSeekBar = findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        focalVerticalSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
    }

    /**
     * Builds a fit-center matrix for the sticker's saved bitmap at the screen's pixel size. It
     * then scales about the bitmap's center, so the sticker grows or shrinks in place. For a
     * 200x100 bitmap the center starts as (100, 50) before mapping.
     */
    public final void applyScale(StickerView sticker, float scale) {
        Bitmap bitmap = sticker.getSavedStickerBitmap();
        Matrix matrix = MatrixUtils.fitCenterMatrix(
                bitmap,
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels
        );
        float[] corners = {
                bitmap.getWidth() / 2f, bitmap.getHeight() / 2f
        };
        // Maps the center into screen coordinates so the scale pivot matches where the bitmap is
        // drawn.
        matrix.mapPoints(corners);
        // postScale applies after the fit-center transform, so the factor works in screen space.
        // The mapped center stays fixed: a scale of 1 leaves the fitted matrix unchanged.
        matrix.postScale(scale, scale, corners[0], corners[1]);
        sticker.setMatix(matrix);
    }

    /**
     * Confirming the dialog calls confirmExit; cancelling leaves the editor as it is.
     */
    public void showDiscardDialog() {
        DialogHelper.showDialog(this, null,
                getString(R.string.discard_unsave_change), getString(R.string.discard),
                true, true,
                this::confirmExit);
    }

    /**
     * Sizes the shop container to full width (-1 is MATCH_PARENT) and to the panel height from
     * DisplayUtils. It then fixes the drawing order, wires the pip seek bars and restores helper
     * state only after recreation.
     */
    public final void initLayout(Bundle bundle) {
        FrameLayout fram_shop = findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams layoutParams = fram_shop.getLayoutParams();
        layoutParams.height = DisplayUtils.getPanelHeight();
        layoutParams.width = -1;
        fram_shop.setLayoutParams(layoutParams);
        // Each bringToFront moves a view above its siblings, so the last call wins. The footer,
        // header, decoration and frameIndex views end up above the flipper in that order.
        this.viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        this.footerScroll = findViewById(R.id.pip_footer);
        // Runs once, after the first layout pass: it removes itself, then passes the measured
        // scroll view height to setSelectedIndex. API 16 and later use
        // removeOnGlobalLayoutListener; older versions only have the deprecated
        // removeGlobalOnLayoutListener.
        this.footerScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    FrameEditorActivity.getToolbarScroll(FrameEditorActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    FrameEditorActivity.getToolbarScroll(FrameEditorActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                FrameEditorActivity.setSelectedIndex(FrameEditorActivity.this, FrameEditorActivity.getToolbarScroll(FrameEditorActivity.this).getHeight());
            }
        });
        this.footerScroll.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        // frameIndex is used as a view id here. If it matches no view, findViewById returns null
        // and bringToFront throws.
        findViewById(this.frameIndex).bringToFront();
        this.frameHelper = new FrameHelper();
        this.brushPanel = new ToolPanel();
        // Both helpers are created just above, so the null checks always pass. Whether state is
        // restored depends only on a non-null bundle.
        if (bundle != null) {
            if (this.frameHelper != null) {
                this.frameHelper.restoreState(this.hostActivity, this.frameContainer, this.frameIndex);
            }
            if (this.brushPanel != null) {
                this.brushPanel.restoreState(this.hostActivity, this.frameContainer);
            }
        }

        this.toolbarLayout = findViewById(R.id.ll_frame_transparent_photo);
        titleView = findViewById(R.id.txt_frame_transparent_frame);

        SeekBar skb_pip_foreground = findViewById(R.id.skb_pip_foreground);
        skb_pip_foreground.setOnSeekBarChangeListener(seekBarListener);
        ImageUtils.tintSeekBar(this, skb_pip_foreground);

        SeekBar skb_pip_background = findViewById(R.id.skb_pip_background);
        skb_pip_background.setOnSeekBarChangeListener(seekBarListener);
        ImageUtils.tintSeekBar(this, skb_pip_background);

        SeekBar pip_blur_seek_bar = findViewById(R.id.pip_blur_seek_bar);
        pip_blur_seek_bar.setOnSeekBarChangeListener(seekBarListener);
        ImageUtils.tintSeekBar(this, pip_blur_seek_bar);

        blurText = findViewById(R.id.pip_blur_text_view);

        this.frameParameter = new Parameter();

        // refreshStickerViews runs on a new thread and is not awaited. setupColorRecycler and
        // updatePipStickerButton continue on the calling thread at the same time.
        new Thread(() -> refreshStickerViews()).start();
        setupColorRecycler();
        updatePipStickerButton();
    }

    /**
     * Starts the save task and logs which save action was chosen.
     */
    public void saveFrame(int code) {
        // The task starts before logging. Only the normal and quit codes log an event, so
        // saveShareCode or any other code saves silently.
        new SaveImageTask().execute(code);
        if (code == saveNormalCode) {
            EventLogger.logEvent(this, "Frame-SaveNormal");
        } else if (code == saveQuitCode) {
            EventLogger.logEvent(this, "Frame-SaveQuit");
        }
    }

    /**
     * Clears sticker views and finishes blur with false, then returns the flipper to child 10 and
     * deselects the current sticker.
     */
    public final void resetEditMode() {
        removeStickerViews();
        finishWithBlur(false);
        this.editingSticker = false;

        // Switches and clears selectedButtonId only when child 10 is not already shown. A repeated
        // call leaves selectedButtonId as it is.
        if (viewFlipper.getDisplayedChild() != 10) {
            switchTab(10);
            this.selectedButtonId = -1;
        }

        // isShown is true only when bottomPanel and all its ancestors are visible. Otherwise the
        // sticker keeps its selection.
        if (this.bottomPanel.isShown()) {
            StickerView sticker = stickerView;
            if (sticker != null) {
                sticker.setViewSelected(false);
            }
        }
    }

    /**
     * Looks up the sticker edit panels and tools. It starts brush size at 25 and hardness at 75,
     * shows the eraser button as selected and hides the size circle, then binds listeners once
     * every field is assigned.
     */
    public final void initStickerEditViews() {
        this.stickerEditLayout = findViewById(R.id.fl_sticker_edit);
        this.editorContainer2 = findViewById(R.id.fl_eraser_sticker);
        this.bottomPanel = findViewById(R.id.ll_sticker_edit_option);
        this.eraserEditLayout = findViewById(R.id.ll_sticker_edit_eraser);
        this.alphaPanel = findViewById(R.id.ll_sticker_edit_transparent);
        this.blurToolsLayout = findViewById(R.id.ll_sticker_skew);
        this.blurLayout = findViewById(R.id.ll_sticker_edit_blur);
        this.bottomBar = findViewById(R.id.ll_sticker_hair_color);

        this.sizeCountText = findViewById(R.id.tvSizeCount);
        this.hardnessCountText = findViewById(R.id.tvHardnessCount);
        this.sizeSeekBar = findViewById(R.id.seekbar_size_cut);
        this.hardnessSeekBar = findViewById(R.id.seekbar_hardness_cut);
        this.sizeSeekBar.setProgress(25);
        this.hardnessSeekBar.setProgress(75);
        this.opacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
        this.blurSeekBar = findViewById(R.id.seekbar_sticker_blur);
        this.brushSizePaint = findViewById(R.id.circleSize);
        this.brushSizePaint.setShow(false);
        this.backEraserButton = findViewById(R.id.btnBackEraser);
        this.eraserLayout = findViewById(R.id.layout_eraser);
        this.redrawLayout = findViewById(R.id.layout_redraw);
        this.effectLayout = findViewById(R.id.layout_zoom);
        this.cutButton = findViewById(R.id.btn_zoom_cut);
        this.eraserButton = findViewById(R.id.btn_eraser_cut);
        this.eraserButton.setSelected(true);
        this.redrawButton = findViewById(R.id.btn_redraw_cut);
        this.titleText = findViewById(R.id.txt_frame_zoom);
        this.tabTextOne = findViewById(R.id.txt_frame_redraw);
        this.eraserText = findViewById(R.id.txt_frame_eraser);
        bindSeekBarListeners();
        bindToolbarClicks();
        ImageUtils.tintSeekBar(this, this.opacitySeekBar);
    }

    /**
     * Shows an interstitial, and only in its callback passes the uri to startSaveAndShare. No
     * image is loaded in this method itself.
     */
    public void loadImageFromUri(Uri uri) {
        AdHelper.showInterstitialWithFlag(this, () -> {
            startSaveAndShare(uri);
        }, false);
    }

    /**
     * Keeps at most one StickerView selected by clearing every StickerView child before selecting
     * the given one. view must not be null. It is selected even if it is not a child of
     * frameContainer.
     */
    public void selectSticker(StickerView view) {
        if (this.frameContainer != null && this.frameContainer.getChildCount() > 0) {
            for (int i = 0; i < this.frameContainer.getChildCount(); i++) {
                View child = this.frameContainer.getChildAt(i);
                // True only for a non-null StickerView; instanceof alone would already reject
                // null.
                if (!(child == null || !(child instanceof StickerView))) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
        view.setViewSelected(true);
    }

    /**
     * 0 passed to LinearLayoutManager is HORIZONTAL. The watermark list is built by
     * setupWatermarkList from the items returned by StickerProvider.
     */
    public final void initWatermarkViews() {
        this.addTextWatermarkView = findViewById(R.id.addTextWaterMarkView);

        this.gridLayoutManager = new LinearLayoutManager(this, 0, false);
        this.applyButton = findViewById(R.id.imvNone);
        this.contentView = findViewById(R.id.watermarkView);
        this.colorRecycler = findViewById(R.id.recyclerView_Watermark);
        this.colorRecycler.setLayoutManager(this.gridLayoutManager);
        this.stickerItems = StickerProvider.getStickers(this.hostActivity);
        setupWatermarkList();
    }

    /**
     * Removes every TextStickerView child in two passes. Removing while scanning by index would
     * shift later children down and skip the one after each removal.
     */
    public final void removeStickerViews2() {
        tabViews.clear();
        for (int i = 0; i < this.frameContainer.getChildCount(); i++) {
            View child = this.frameContainer.getChildAt(i);
            if (child instanceof TextStickerView) {
                tabViews.add(child);
            }
        }
        // remove the collected views from the container
        for (int j = 0; j < tabViews.size(); j++) {
            View tv = tabViews.get(j);
            // Each collected view is a child at most once, so the inner scan removes it exactly
            // once.
            for (int i = 0; i < this.frameContainer.getChildCount(); i++) {
                if (tv == this.frameContainer.getChildAt(i)) {
                    this.frameContainer.removeView(tv);
                }
            }
        }
    }

    /**
     * The hierarchy listener is set here, so only stickers added to frameContainer after this call
     * get the touch-up hook.
     */
    public final void initContainers() {
        this.frameContainer = findViewById(R.id.sticker_view_container);
        this.frameContainer.bringToFront();
        this.frameContainer.setOnHierarchyChangeListener(new ChildViewWatcher());
        this.watermarkContainer = findViewById(R.id.watermark_view_container);
        this.watermarkContainer.bringToFront();
    }

    /**
     * A null bitmap clears the slot at count, switches to transparent mode and refreshes the frame
     * sticker. Otherwise the slot gets the bitmap plus a black copy of it, transparent mode is
     * turned off and the bitmap becomes the watermark.
     */
    public final void applyBitmap(Bitmap selectedBmp, int count) {
        if (selectedBmp == null) {
            setStickerBitmaps(count, null, null);
            setTransparentMode(true);
            refreshFrameSticker();
            return;
        }
        setStickerBitmaps(count, selectedBmp, createBlackBitmap(selectedBmp));
        setTransparentMode(false);
        setWatermark(selectedBmp);
    }

    /**
     * isSticker picks the item layout (iitem_frame_03 or iitem_frame_02) and whether category
     * labels are set. It also picks which add button is hidden: backgroundButton must be non-null
     * in sticker mode. Taps go to selectStickerItem, and category changes go to
     * updateItemVisibility.
     */
    public final void initPatternList(List<StickerGridItem> items, boolean isSticker) {
        this.footerLayout = findViewById(R.id.pattern_container);
        int layoutRes = isSticker ? R.layout.iitem_frame_03 : R.layout.iitem_frame_02;
        frameAdapter = new StickerAdapter(items, hostActivity, isSticker, layoutRes);
        if (isSticker) {
            frameAdapter.setLabels(categoryNames);
        }
        frameAdapter.setItemClickListener((item, position) -> {
            selectStickerItem(isSticker, item, position);
        });
        frameAdapter.setSelectionListener((oldCat, newCat) -> {
            updateItemVisibility(oldCat, newCat);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        // 0 is HORIZONTAL.
        layoutManager.setOrientation(0);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.ilayout_animation_fall_down);
        if (isSticker) {
            backgroundButton.setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnAddBackground).setVisibility(View.GONE);
        }
        stickerRecycler = findViewById(R.id.recyclerView_pattern);
        stickerRecycler.setLayoutManager(layoutManager);
        stickerRecycler.setLayoutAnimation(controller);
        stickerRecycler.setAdapter(frameAdapter);
        stickerRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Records the overlay button as the open one and shows child 0.
     */
    public final void showFrameOverlayMenu() {
        this.selectedButtonId = R.id.button_frame_overlay;
        switchTab(0);
    }

    /**
     * Returns to child 10 with no button selected, then calls showMotionFragment2.
     */
    public final void closeMenu() {
        switchTab(10);
        this.selectedButtonId = -1;
        showMotionFragment2();
    }

    /**
     * With a null or empty registry it returns at once, leaving the overlay button hidden and no
     * list built.
     */
    public final void initOverlayList() {
        this.isSelectionMode = (StickerRegistry.stickers != null && StickerRegistry.stickers.size() > 0);
        if (!this.isSelectionMode) return;
        Button button = findViewById(R.id.button_overlay);
        button.setVisibility(View.VISIBLE);
        LinearLayout container = findViewById(R.id.ll_editor_overlay_transparent);

        int card = R.layout.iitem_overlay_pattern;
        this.frameAdapter3 = new StickerGridAdapter(StickerRegistry.stickers, this, card);
        this.frameAdapter3.setRoundedCorners(false);
        this.frameAdapter3.setShowBackground(false);
        this.frameAdapter3.setDimmed(true);
        // Taps pass the transparency container along, so applyLayoutTab can work on it.
        this.frameAdapter3.setItemClickListener((item, position) -> {
            applyLayoutTab(container, item, position);
        });
        this.horizontalLayoutManager = new LinearLayoutManager(this, 0, false);
        RecyclerView recyclerView = findViewById(R.id.rcv_overlay_list);
        recyclerView.setLayoutManager(this.horizontalLayoutManager);
        recyclerView.setAdapter(this.frameAdapter3);
        SeekBar skb_overlay_transparent = findViewById(R.id.skb_overlay_transparent);
        ImageUtils.tintSeekBar(this, skb_overlay_transparent);
        // Opacity is sent only when the drag ends, so there is one update per gesture and none
        // while the thumb moves.
        skb_overlay_transparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                FrameEditorActivity.getCutoutController(FrameEditorActivity.this).setOverlayOpacity(progress);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * editorView is reset before child 3 is shown, so the pip panel always opens on a fresh editor
     * state.
     */
    public final void showPipMenu() {
        this.editorView.reset();
        switchTab(3);
        this.selectedButtonId = R.id.button_pip_sticker;
    }
}
