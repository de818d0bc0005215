/*
 * Runs a photo editor screen built around a frame-and-sticker canvas. A ViewFlipper holds the tool
 * panels, and a bottom row of tab buttons selects among them. Sticker-editing buttons are routed
 * through one click handler that swaps the bottom panel for sub-panels. Several bitmaps are shared
 * across methods: the original, frame, working, edited and blurred images. The working bitmap is
 * the fallback source for fragments and must be present before editing can go on. initViews sets
 * crop mode, the screen size and the banner space. onSaveInstanceState and onRestoreInstanceState
 * pass the sticker layout through StickerStateHelper using the same bundle.
 */
package hairstyle.changer.color.imageloader;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.frame.async.MyAsyncTask;
import com.bramerel.frame.collageFunction.helper.Parameter;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;

import ads.AdHelper;
import billing.PurchaseChecker;
import eraser.EraserController;
import app.filter.EditorFragment;
import fragment.EffectProcessor;
import app.filter.FilterFragment;
import app.filter.PipFragment;
import fragment.StickerStateHelper;
import hairstyes.color.changer.R;
import hairstyle.changer.color.support.scope.builder.TextViewToobarFont;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;
import app.image.ColorPickerAdapter;
import app.image.ImageUtils;
import app.sticker.callback.StickerListener;
import network.NetworkChecker;
import picker.PhotoPicker;
import progress.ProgressHelper;
import app.sticker.ui.StickerEditView;
import tool.ToolPanel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity implements StickerListener. Most view fields are used without null checks, so they
 * must be bound before the click handler, switchTab or the panel methods run.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements StickerListener {

    // Icons of the bottom tab buttons in their normal state
    public static final int[] normalIconIds;
    // Icons of the bottom tab buttons in their selected state
    public static final int[] selectedIconIds;

    /**
     * Used as the base for the pip fragment only while it is non-null, not recycled, and
     * imageSource is 0 or 2; otherwise workingBitmap is used.
     */
    public Bitmap editedBitmap;
    public EditorFragment blurFragment;
    public Parameter frameParameter;
    public LinearLayout toolbarLayout;
    public int blurMode;
    public RelativeLayout editorContainer;
    public TextView titleView;
    public SeekBar opacitySeekBar;
    public Matrix displayMatrix;
    public RecyclerView stickerRecyclerView;
    public SeekBar strengthSeekBar;
    public TextView valueText;
    public LinearLayout bottomPanel;
    public EditorCanvasView editorView;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public LinearLayout alphaPanel;
    public Animation fadeInAnimation;
    public LinearLayout bottomBar;
    public ImageButton confirmButton;
    public Animation fadeOutAnimation;
    public ColorPickerAdapter colorPickerAdapter;
    public ImageButton backButton;
    public ToolPanel toolPanel;
    public ImageButton confirmButton2;
    public Button[] tabButtons;
    public EraserController eraserController;
    public FrameLayout frameContainer;
    public StickerView stickerView;
    public FrameLayout watermarkContainer;
    public RelativeLayout motionBlurPanel;
    public LinearLayout blurToolsLayout;
    public LinearLayout blurLayout;
    public StickerStateHelper frameHelper;
    public RelativeLayout focalZoomPanel;
    /**
     * Set in initViews to density times 140; on a density-2 screen this is 280 pixels.
     */
    public float scaleFactor;
    public ViewFlipper viewFlipper;
    public SeekBar motionDistanceSeekBar;
    public SeekBar motionAngleSeekBar;
    public SeekBar focalHorizontalSeekBar;
    public SeekBar focalVerticalSeekBar;
    public boolean hasAnimated;
    public PhotoPicker photoPicker;
    public Bitmap blurredBitmap;
    public ImageView previewImage;
    public EffectProcessor childFragment;
    public FilterFragment adjustFragment2;
    public StickerEditView blendFragment;
    public MyAsyncTask loadTask;
    public View overlayView;
    public TextView titleText;
    public HorizontalScrollView carouselScroll;
    public TextView tabTextOne;
    public TextView eraserText;
    public String stickerLabel;
    public ProgressHelper filterHelper;
    /**
     * openPipFragment resets this to -1 after switching to panel 10.
     */
    public int selectedButtonId;
    /**
     * originalBitmap, frameBitmap and workingBitmap are recycled and nulled in onDestroy, so code
     * that runs later sees null rather than a recycled bitmap.
     */
    public Bitmap originalBitmap;
    public Bitmap frameBitmap;
    public Bitmap workingBitmap;
    /**
     * Pixel height of a smart banner when the network check passes, else 0.
     */
    public float bannerHeight;
    public PipFragment cutoutFragment;
    public final int blurTabId;
    public final int blurIndex;
    public final int eraserIndex;
    public final int brushTool;
    public final int stickerTool;
    public final int textTool;
    public final int colorTool;
    public String headerTitle;
    public FragmentActivity hostActivity;
    public Context appContext;
    /**
     * Compared against 0 and 2 in openPipFragment to decide whether editedBitmap may be used as
     * the fragment base.
     */
    public int imageSource;
    public Matrix baseMatrix;
    /**
     * viewHeight and viewWidth hold the default display size as read in initViews, not the size of
     * the editor view.
     */
    public int viewHeight;
    public int viewWidth;
    public int frameIndex;
    /**
     * Index into tabButtons of the highlighted tab, or -1 for none; selectTabButton reads it to
     * restore the previous button's normal look.
     */
    public int selectedTabIndex;
    /**
     * Copied into the paint alpha of each EditorCanvasView that refreshPipView creates, so the
     * opacity carries over when the canvas is rebuilt.
     */
    public int pipAlpha;
    public boolean tabItemActive;
    public boolean hasStickerViewContainer;
    public boolean stickerEditingActive;
    public boolean adBreakReady;
    public boolean imageLoaded;
    public boolean depthOfFieldActive;
    public boolean isCropMode;
    public List<StickerGridItem> allStickers;
    public List<StickerGridItem> filteredStickers;
    public List<StickerGridItem> recentStickers;
    public List<StickerGridItem> userStickers;
    public boolean stickersLoaded;
    public int colorIndex;
    public boolean recyclerAnimation;
    public boolean pendingRefresh;
    public ArrayList<View> toolViews;
    /**
     * When greater than 0, refreshPipView re-applies the invert mask at this level and starts a
     * render.
     */
    public int lastSize;
    public StickerView.StickerChangeListener stickerChangeListener;
    public EditorFragment.EditCallback editCallback;

    @Override
    public void onDestroy() {
        // Each bitmap is recycled before its reference is dropped, which frees pixel memory right
        // away instead of waiting for garbage collection.
        if (this.originalBitmap != null) {
            this.originalBitmap.recycle();
        }
        this.originalBitmap = null;
        if (this.frameBitmap != null) {
            this.frameBitmap.recycle();
        }
        this.frameBitmap = null;
        if (this.workingBitmap != null) {
            this.workingBitmap.recycle();
        }
        this.workingBitmap = null;
        if (this.blurredBitmap != null) {
            this.blurredBitmap.recycle();
        }
        // super.onDestroy runs only after the bitmaps are released.
        super.onDestroy();
    }

    public void onEditStickerBtnClick(View view) {
        // Dispatches on the clicked view's id. The "open" buttons hide bottomPanel (visibility 8,
        // GONE) and show a sub-panel; the matching "done" buttons reverse this.
        switch (view.getId()) {
            case R.id.resetSkew:
                this.blendFragment.syncFromEditor();
                break;
            case R.id.apply_skew:
                closeCutoutEditor(true);
                break;
            case R.id.btn_sticker_motion_blur:
                this.bottomPanel.setVisibility(8);
                this.motionBlurPanel.setVisibility(0);
                // The sticker's float distance is truncated to an int for the seek bar; for
                // example, 37.8 becomes progress 37.
                int i2 = (int) (this.stickerView.getMotionBlurDistance() * 1.0f);
                this.motionDistanceSeekBar.setProgress(i2);
                this.motionDistanceSeekBar.setMax(100);
                // The angle is truncated in the same way before it is shown.
                int i3 = (int) (this.stickerView.getMotionBlurAngle() * 1.0f);
                this.motionAngleSeekBar.setProgress(i3);
                this.motionAngleSeekBar.setMax(100);
                break;
            case R.id.btn_motion_blur_sticker_done:
                this.bottomPanel.setVisibility(0);
                this.motionBlurPanel.setVisibility(8);
                break;
            case R.id.btn_eraser_sticker_done:
                closePipEditor(true);
                break;
            case R.id.btn_sticker_eraser:
                openPipEditor();
                break;
            // The focal zoom bars start from the sticker's current horizontal and vertical values,
            // so reopening the panel shows the last settings.
            case R.id.btn_sticker_focal_zoom:
                this.bottomPanel.setVisibility(8);
                this.focalZoomPanel.setVisibility(0);
                this.focalHorizontalSeekBar.setProgress(this.stickerView.getFocalZoomHorizontal());
                this.focalVerticalSeekBar.setProgress(this.stickerView.getFocalZoomVertical());
                break;
            case R.id.btn_focal_zoom_sticker_done:
                this.bottomPanel.setVisibility(0);
                this.focalZoomPanel.setVisibility(8);
                break;
            case R.id.btn_sticker_skew:
                openCutoutEditor();
                break;
            case R.id.btn_sticker_transparent:
                showAlphaPanel();
                break;
            case R.id.btn_transparent_sticker_done:
                hideAlphaPanel();
                break;
            case R.id.btn_sticker_blur:
                showBlurPanel();
                break;
            case R.id.btn_blur_sticker_done:
                hideBlurPanel();
                break;
            case R.id.btn_frame_hair_color:
                showMaskPanel();
                break;
            case R.id.btn_frame_hair_color_back:
                hideMaskPanel();
                break;
            // Replaces the sticker's color bitmap with the view's own noneBitmap field.
            case R.id.btn_frame_hair_color_none:
                StickerView stickerView = this.stickerView;
                stickerView.setColorBitmap(stickerView.noneBitmap);
                break;
            // Undo and redo are delegated to eraserController, which must already exist when these
            // buttons are shown.
            case R.id.btn_eraser_undo:
                this.eraserController.undo();
                break;
            case R.id.btn_eraser_redo:
                this.eraserController.redo();
                break;
            // Ids not listed above are ignored.
            default:
            return;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null == this.frameHelper) {
            this.frameHelper = new StickerStateHelper();
        }
        if (null == this.toolPanel) {
            this.toolPanel = new ToolPanel();
        }
        if (null == this.frameContainer) {
            this.frameContainer = findViewById(R.id.sticker_view_container);
            // Bringing the container to the front keeps restored stickers drawn above the editor
            // canvas; the watermark container is raised after it and so sits on top.
            this.frameContainer.bringToFront();
        }
        if (null == this.watermarkContainer) {
            this.watermarkContainer = findViewById(R.id.watermark_view_container);
            this.watermarkContainer.bringToFront();
        }
        if (this.frameHelper != null) {
            // Rebuilds stickers into frameContainer from the bundle written by
            // onSaveInstanceState, using the current frameIndex.
            this.frameHelper.restoreState(this.hostActivity, savedInstanceState, this.frameContainer, this.frameIndex, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Sticker state is written into the same bundle that onRestoreInstanceState later passes
        // to restoreState.
        if (this.frameHelper != null) {
            this.frameHelper.saveState(outState, this.frameContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Whenever the activity stops, a pending load task is passed c(true), not only when it is
        // destroyed.
        if (this.loadTask != null) {
            this.loadTask.c(true);
        }
    }

    public final void updatePipHeader() {
        // Acts only in crop mode, which initViews turns on. It sets the save icon and its tint,
        // rewrites the header title and removes the watermark.
        if (this.isCropMode) {
            ImageButton imageButton = findViewById(R.id.button_save_pip_image);
            imageButton.setImageResource(R.drawable.iic_save);
            imageButton.setColorFilter(getResources().getColor(R.color.red_main));
            ((TextViewToobarFont) findViewById(R.id.textView_header)).setText(this.headerTitle);
            dismissWaterMark();
        }
    }

    public final void openPipFragment() {
        // Panel 10 has no tab button, so switchTab clears the tab highlight through
        // selectTabButton(-1).
        switchTab(10);
        this.selectedButtonId = -1;
        // A new callback is built on each call. Both outcomes pass the adjust fragment to the
        // fragment manager; only onApply also pushes the result bitmap into the canvas and
        // refreshes the editor.
        EditorFragment.EditCallback editCallback = new EditorFragment.EditCallback() {
            @Override
            public void onFinish(boolean keepEdit) {
                FrameEditorActivity.this.getSupportFragmentManager().a()
                        .p(FrameEditorActivity.getAdjustFragment(FrameEditorActivity.this)).g();
            }

            @Override
            public void onApply(Bitmap result) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(result);
                FrameEditorActivity.this.getSupportFragmentManager().a()
                        .p(FrameEditorActivity.getAdjustFragment(FrameEditorActivity.this)).g();
                FrameEditorActivity.refreshEditor(FrameEditorActivity.this);
            }
        };
        // Raises the fragment container so the pip fragment draws above the canvas.
        findViewById(R.id.motion_fragment_container).bringToFront();
        // The fragment is looked up by its tag, so repeated calls reuse one instance instead of
        // stacking new ones.
        this.cutoutFragment = (PipFragment) getSupportFragmentManager().d("pip_fragment");
        if (this.cutoutFragment == null) {
            this.cutoutFragment = new PipFragment();
            // Base bitmap rule: editedBitmap only if it is live and imageSource is 0 or 2, else
            // workingBitmap. For example, imageSource 1 with a valid editedBitmap still gives
            // workingBitmap.
            if (this.editedBitmap == null || this.editedBitmap.isRecycled()) {
                this.cutoutFragment.setBaseBitmaps(this.workingBitmap);
            } else if (this.imageSource == 0 || this.imageSource == 2) {
                this.cutoutFragment.setBaseBitmaps(this.editedBitmap);
            } else {
                this.cutoutFragment.setBaseBitmaps(this.workingBitmap);
            }
            this.cutoutFragment.setCallback(editCallback);
            // Intent extras are handed over only when the fragment is first created; a reused
            // fragment keeps the extras it already has.
            this.cutoutFragment.setExtras(getIntent().getExtras());
            getSupportFragmentManager().a().c(R.id.motion_fragment_container, this.cutoutFragment, "pip_fragment").h();
            return;
        }
        // On reuse, the callback and base bitmap are replaced so the fragment acts on the current
        // images.
        this.cutoutFragment.setCallback(editCallback);
        // Expresses the rule from the creation branch as a single condition.
        if (this.editedBitmap == null || this.editedBitmap.isRecycled() || !(this.imageSource == 0 || this.imageSource == 2)) {
            this.cutoutFragment.setBaseBitmaps(this.workingBitmap);
        } else {
            this.cutoutFragment.setBaseBitmaps(this.editedBitmap);
        }
    }

    /**
     * Toggles the transparent editor mode.
     *
     * @param enable true to enable mode, false to disable.
     */
    public final void setTransparentMode(boolean enable) {
        if (enable) {
            this.toolbarLayout.setVisibility(8);
            this.titleView.setText(getString(R.string.transparent_photo));
        } else {
            this.toolbarLayout.setVisibility(0);
            this.titleView.setText(getString(R.string.transparent_frame));
        }
    }

    public final void applyColorSticker() {
        // Moves the picker highlight to the sticker's color index; does nothing until both the
        // sticker view and the adapter exist.
        if (this.stickerView != null && this.colorPickerAdapter != null) {
            this.colorPickerAdapter.setSelectedIndex(this.stickerView.getColorStickerIndex());
        }
    }

    public final void checkFrameLoaded() {
        // Without a working bitmap nothing can be edited, so the user sees an error toast and the
        // activity closes.
        boolean isNull = this.workingBitmap == null;
        if (isNull) {
            Toast toast = Toast.makeText(this.appContext, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            // Centers the toast and halves its default offsets.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        }
    }

    /**
     * Selects the sticker pane item at the provided index.
     * @param index index inside the sticker list; out of range falls back to 0
     */
    public final void selectFrameSticker(int index) {
        // Only indexes at or past the end are clamped; with 5 items, index 7 loads item 0.
        if (index >= this.filteredStickers.size()) {
            index = 0;
        }
        StickerGridItem item = this.filteredStickers.get(index);
        loadStickerAsync(item, index);
    }

    /**
     * The matrix argument only guards entry; the transform applied to each child comes from
     * baseMatrix.
     */
    public void applyStickerMatrices(Matrix matrix) {
        if (matrix == null || this.frameContainer == null) {
            return;
        }
        if (this.frameContainer.getChildCount() <= 0) {
            return;
        }
        int count = this.frameContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child of frameContainer is cast to DecorateView, so only DecorateView children
            // may be added to it.
            DecorateView decorateView = (DecorateView) this.frameContainer.getChildAt(i);
            BaseData data = decorateView.getData();
            // Children whose data has no saved image matrix are left as they are. ChildViewWatcher
            // stores that matrix when a touch ends.
            MyMatrix imageMatrix = data.getImageSaveMatrix();
            if (imageMatrix != null) {
                // The saved matrix is set first and then replaced by the canvas matrix followed by
                // baseMatrix; the second setMatrix is what stays in effect.
                decorateView.setMatrix(imageMatrix);
                MyMatrix canvasMatrix = new MyMatrix(data.getCanvasMatrix());
                // postConcat makes baseMatrix act after the canvas matrix, mapping sticker
                // coordinates from canvas space into view space.
                canvasMatrix.postConcat(this.baseMatrix);
                decorateView.setMatrix(canvasMatrix);
                // postInvalidate queues a redraw and, unlike invalidate, may be called from a
                // thread other than the UI thread.
                decorateView.postInvalidate();
            }
        }
    }

    public final void setToolbarMargins(int left, int top, int right, int bottom) {
        // All five bottom panels get identical margins so they line up when the layout switches
        // between them.
        setViewMargins(this.blurToolsLayout, left, top, right, bottom);
        setViewMargins(this.bottomPanel, left, top, right, bottom);
        setViewMargins(this.alphaPanel, left, top, right, bottom);
        setViewMargins(this.blurLayout, left, top, right, bottom);
        setViewMargins(this.bottomBar, left, top, right, bottom);
    }

    public final void setViewMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params are not MarginLayoutParams are left unchanged without any
        // error.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            // Editing the params in place does not trigger a new layout by itself, so one is
            // requested here.
            view.requestLayout();
        }
    }

    public final boolean hasCutAssets() {
        try {
            // True only when the asset folder "cut" lists at least one entry; a read failure
            // counts as none.
            String[] files = getAssets().list("cut");
            return files.length > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void updateTabColors() {
        // Shows the eraser state: confirmButton and the eraser label use red_main, and the back
        // button, second confirm button and the other labels use the default tint.
        this.confirmButton.setColorFilter(getResources().getColor(R.color.red_main));
        this.backButton.setColorFilter(getResources().getColor(R.color.main_default_tint_icon));
        this.confirmButton2.setColorFilter(getResources().getColor(R.color.main_default_tint_icon));
        eraserText.setTextColor(getResources().getColor(R.color.red_main));
        tabTextOne.setTextColor(getResources().getColor(R.color.main_default_tint_icon));

        this.titleText.setTextColor(getResources().getColor(R.color.main_default_tint_icon));
        resetTextStyles();
        // Bold is set after resetTextStyles as the last step, so the eraser label is left bold.
        eraserText.setTypeface(null, Typeface.BOLD);
    }

    // Shows the sticker button if any bundled or downloaded sticker set exists
    public final void updatePipStickerButton() {
        try {
            // Either bundled asset folder being non-empty is enough. Downloaded sets count only
            // when an entry under "/s/" is a directory, passes isSupportedImage and holds more
            // than one file.
            String[] rootStickerAssets = getAssets().list("stickers");
            String[] defaultStickerAssets = this.getAssets().list("stickerDefault");
            File[] userStickerFiles = ImageUtils.getOrCreateDir(this, "/s/", "").listFiles();
            boolean hasStickers;
            if (rootStickerAssets != null && rootStickerAssets.length > 0) {
                hasStickers = true;
            } else if (defaultStickerAssets != null && defaultStickerAssets.length > 0) {
                hasStickers = true;
            } else if (userStickerFiles != null && userStickerFiles.length > 0) {
                hasStickers = false;
                for (File stickerFile : userStickerFiles) {
                    if (stickerFile.isDirectory() && ImageUtils.isSupportedImage(stickerFile.getName()) && stickerFile.listFiles().length > 1) {
                        hasStickers = true;
                        break;
                    }
                }
            } else {
                hasStickers = false;
            }
            if (hasStickers) {
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_pip_sticker).setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps panel indexes 0 to 10 to flipper children; other values and a null flipper do nothing.
     * The tab highlight is updated before the early return, so it is refreshed even when the panel
     * is already shown.
     */
    public void switchTab(int index) {
        if (this.viewFlipper != null) {
            int currentTab = this.viewFlipper.getDisplayedChild();
            if (index == 0) {
                selectTabButton(0);
                if (currentTab == 0) {
                    return;
                }
                // Panel 0 always enters with slide-in and fade-out.
                setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                this.viewFlipper.setDisplayedChild(0);
            } else if (index == 1) {
                selectTabButton(1);
                if (currentTab == 1) {
                    return;
                }
                // Moving from panel 0 to panel 1 uses fade-in and slide-out; moving from any other
                // panel uses slide-in and fade-out.
                if (currentTab == 0) {
                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                } else {
                    setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                }
                this.viewFlipper.setDisplayedChild(1);
            } else if (index == 2) {
                selectTabButton(2);
                if (currentTab == 2) {
                    return;
                }
                // For panels 2 to 7, coming back from panel 10 slides in; any other move fades in.
                // For example, from 10 to 3: tab 3 is highlighted, slide-in and fade-out run, and
                // child 3 is shown.
                if (currentTab == 10) {
                    setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                } else {
                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                }
                this.viewFlipper.setDisplayedChild(2);
            } else if (index == 3) {
                selectTabButton(3);
                if (currentTab == 3) {
                    return;
                }
                if (currentTab == 10) {
                    setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                } else {
                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                }
                this.viewFlipper.setDisplayedChild(3);
            } else if (index == 4) {
                selectTabButton(4);
                if (currentTab == 4) {
                    return;
                }
                if (currentTab == 10) {
                    setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                } else {
                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                }
                this.viewFlipper.setDisplayedChild(4);
            }
            else if (index == 5) {
                selectTabButton(5);
                if (currentTab == 5) {
                    return;
                }
                if (currentTab == 10) {
                    setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                } else {
                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                }
                this.viewFlipper.setDisplayedChild(5);
            }
            else if (index == 6) {
                selectTabButton(6);
                if (currentTab == 6) {
                    return;
                }
                if (currentTab == 10) {
                    setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                } else {
                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                }
                this.viewFlipper.setDisplayedChild(6);
            }
            else if (index == 7) {
                selectTabButton(7);
                if (currentTab == 7) {
                    return;
                }
                if (currentTab == 10) {
                    setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                } else {
                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                }
                this.viewFlipper.setDisplayedChild(7);
            }
            else if (index == 8) {
                selectTabButton(8);
                if (currentTab == 8) {
                    return;
                }
                // Panels 8 and 9 always slide in.
                setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                this.viewFlipper.setDisplayedChild(8);
            }
            else if (index == 9) {
                selectTabButton(9);
                if (currentTab == 8) {
                    return;
                }
                setFlipperAnimations(slideInAnimation, fadeOutAnimation);
                this.viewFlipper.setDisplayedChild(9);
            }
            else if (index == 10) {
                // Panel 10 has no tab, so the highlight is cleared; its animations are set only
                // when it is not already showing.
                selectTabButton(-1);
                if (currentTab != 10) {
                    setFlipperAnimations(fadeInAnimation, slideOutAnimation);
                    this.viewFlipper.setDisplayedChild(10);
                }
            }
        }
    }

    /**
     * Only the width and height of b are used. The result is a new ARGB_8888 bitmap filled with
     * one color, and the caller is responsible for recycling it.
     */
    public Bitmap createBlackBitmap(Bitmap b) {
        Bitmap out = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawColor(-16777216);
        return out;
    }

    /**
     * Selects bottom tab and updates styling for the previous and the new tab button.
     *
     * @param selectedId selected tab index, -1 for none.
     */
    public final void selectTabButton(int selectedId) {
        // Tab buttons are looked up on first use, so this can run before any other setup of the
        // tab row.
        if (this.tabButtons == null) {
            findToolButtons();
        }
        int previousIndex = this.selectedTabIndex;
        // A previous value of -1 skips the reset. For example, going from 2 to 5 resets button 2
        // to its normal icon and tint, highlights button 5, and stores 5.
        if (previousIndex >= 0) {
            Button button = this.tabButtons[previousIndex];
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, normalIconIds[previousIndex]), null, null);
            button.setTextColor(ContextCompat.b(this, R.color.main_default_tint_icon));
        }
        // The new index is checked against the length of selectedIconIds; -1 or a larger value
        // highlights nothing but is still stored.
        if (selectedId >= 0 && selectedId < selectedIconIds.length) {
            Button button = this.tabButtons[selectedId];
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, selectedIconIds[selectedId]), null, null);
            button.setTextColor(ContextCompat.b(this, R.color.red_main));
        }
        this.selectedTabIndex = selectedId;
    }

    public final void initViews() {
        // Turning crop mode on here is what lets updatePipHeader act.
        this.isCropMode = true;
        this.filterHelper = new ProgressHelper(this);
        this.filterHelper.setVisible(false);
        this.scaleFactor = getResources().getDisplayMetrics().density * 140.0f;
        WindowManager windowManager = getWindowManager();
        // API 13 and later read the display size through getSize; older devices use the deprecated
        // width and height getters.
        if (Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            this.viewWidth = point.x;
            this.viewHeight = point.y;
        } else {
            Display display = windowManager.getDefaultDisplay();
            this.viewWidth = display.getWidth();
            this.viewHeight = display.getHeight();
        }
        this.editorContainer = findViewById(R.id.layout_pip_main);
        // When offline, the sponsor frame is collapsed to height 0 and no banner space is
        // reserved.
        if (NetworkChecker.isOnline()) {
            this.bannerHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            this.bannerHeight = 0.0f;
            findViewById(R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }
        // Purchasers get the sponsor frame hidden; everyone else gets an ad requested into it,
        // including offline users whose frame has zero height.
        if (PurchaseChecker.isPurchased(this.appContext)) {
            ((FrameLayout) findViewById(R.id.fml_frame_sponsored)).setVisibility(View.GONE);
        } else {
            AdHelper.showAdSimple(this, (FrameLayout) findViewById(R.id.fml_frame_sponsored), 1);
        }
        this.headerTitle = "Editor";
        ((TextViewToobarFont) findViewById(R.id.textView_header)).setText(this.headerTitle);
    }

    public void togglePipEffectFragment(boolean show) {
        // Each check skips a transaction when the fragment is already in the wanted state;
        // childFragment must be non-null.
        if (show && this.childFragment.isHidden()) {
            getSupportFragmentManager().a().t(this.childFragment).h();
        }
        if (!show && this.childFragment.isVisible()) {
            getSupportFragmentManager().a().n(this.childFragment).h();
        }
        // The container is raised in both cases so it stays above the canvas.
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    // Re-applies the filter state and recreates the editor canvas for the new bitmap
    public final void refreshPipView(Bitmap bitmap) {
        // This runs first; workingBitmap is read just after it as the new source for
        // adjustFragment2.
        saveBitmapCopies(bitmap);
        if (this.adjustFragment2 != null) {
            this.adjustFragment2.setSourceBitmap(this.workingBitmap);
            // A stored parameter is re-applied only when a texture or overlay is selected, meaning
            // either index is non-zero.
            if (this.frameParameter.selectedTextureIndex != 0 || this.frameParameter.selectedOverlayIndex != 0) {
                this.adjustFragment2.applyParameter(this.frameParameter);
            }
            this.adjustFragment2.previewEffect(this.colorIndex, this.frameParameter);
            if (this.lastSize > 0) {
                this.adjustFragment2.setInvertMaskWithLevel(this.adjustFragment2.hasInvertMask(), this.lastSize);
                this.adjustFragment2.startRender();
            }
        }
        // The old canvas view is replaced rather than reused. The new one is inserted at index 0
        // so it stays beneath the sticker and watermark layers.
        this.editorContainer.removeView(this.editorView);
        this.editorView = new EditorCanvasView(this.hostActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.addRule(13, -1);
        // The previous opacity is carried over to the new canvas through pipAlpha.
        this.editorView.bitmapPaint.setAlpha(this.pipAlpha);
        this.editorContainer.addView(this.editorView, 0, layoutParams);
        refreshFrameSticker();
    }

    public final void refreshStickerViews2() {
        // Only StickerView children are refreshed; other children are skipped.
        for (int i = 0; i < this.frameContainer.getChildCount(); i++) {
            View v = this.frameContainer.getChildAt(i);
            if (v instanceof StickerView) {
                ((StickerView) v).refresh();
            }
        }
    }

    /**
     * For each DecorateView added to the watched group, attaches a touch-up listener. When a touch
     * ends, the listener stores the activity's combined matrix as the item's image save matrix,
     * which applyStickerMatrices later requires to be non-null.
     */
    public class ChildViewWatcher implements ViewGroup.OnHierarchyChangeListener {

        @Override // android.view.ViewGroup.OnHierarchyChangeListener
        public void onChildViewAdded(View view, View view2) {
            if (view2 instanceof DecorateView) {
                ((DecorateView) view2).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                    @Override
                    public void onTouchUp(BaseData baseData) {
                        baseData.setImageSaveMatrix(FrameEditorActivity.this.getCombinedMatrix());
                    }
                });
            }
        }

        @Override // android.view.ViewGroup.OnHierarchyChangeListener
        public void onChildViewRemoved(View view, View view2) {
        }
    }

}
