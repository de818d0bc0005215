/*
 * Runs the photo editor screen as a FragmentActivity. It holds the image bitmaps, a PipView, the
 * sticker layers, the menu layouts and the crop, eraser, blur and brush fragments, and it receives
 * sticker events as a StickerListener. The constructor sets the menu index constants and builds
 * each listener once. Those listeners read and write activity state through static helpers that
 * take the activity as an argument, such as getCurrentSticker or doRefreshPreview. Crop, eraser
 * and blur results flow back through the listeners into pipView before the preview is redrawn, and
 * the sticker sliders act on whichever sticker is current, so selection and deletion events must
 * keep currentSticker up to date.
 */
package hairstyle.changer.color.imageloader;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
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
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import blur.BlurFragment;
import blur.BlurHelper;
import brushes.ui.BrushFragment;
import app.sticker.callback.StickerListener;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.view.CircleSizePaint;
import com.bramerel.frame.async.MyAsyncTask;
import com.bramerel.frame.collageFunction.helper.Parameter;
import editor.AdjustFragment;
import editor.ColorAdapter;
import editor.EffectAdapter;
import editor.EraserFragment;
import app.filter.FilterFragment;
import brushes.ui.StickerAdapter;
import effect.EffectHelper;
import app.blur.EraserView;
import frame.FrameAdapter;
import frameimage.FrameImageFragment;
import hairstyle.changer.color.support.scope.builder.WaterMarkView;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;
import helper.ImageHelper;
import app.image.CropFragment;
import imaging.ImageLoader;
import app.image.ImageUtils;
import java.util.ArrayList;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import overlay.OverlayAdapter;
import brushes.ui.OverlayFragment;
import overlay.OverlayHelper;
import picker.PhotoPicker;
import progress.ProgressHelper;
import tools.ToolPanel;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements StickerListener {
    /**
     * Icon resources for the menu in its normal state. The ten positions line up with the menu
     * constants set in the constructor: tools at 2, sticker at 3, opacity at 4, blur at 5, eraser
     * at 7 and overlay at 8.
     */
    public static final int[] MENU_ICONS;
    /**
     * Selected-state icons in the same order and length as MENU_ICONS. Each position holds the
     * selected form of the icon at that position there, for example iic_editor_tools and
     * iic_editor_tools_select at 2, so a new menu entry means extending both arrays.
     */
    public static final int[] MENU_ICONS_SELECTED;
    public int screenWidth;
    public BlurHelper blurHelper;
    public Bitmap deleteIcon;
    public OverlayFragment overlayFragment;
    public Bitmap sourceBitmap;
    public Bitmap zoomIcon;
    public EraserFragment eraserFragment;
    public LinearLayout stickerMenuLayout;
    public Parameter parameter;
    public LinearLayout frameMenuLayout;
    public int selectedFrameIndex;
    public BrushFragment brushFragment;
    public RelativeLayout mainLayout;
    public TextView titleText;
    public Matrix imageMatrix;
    public OverlayAdapter overlayAdapter;
    public SeekBar brushSizeSeekBar;
    public Matrix backgroundMatrix;
    public RecyclerView frameRecycler;
    public SeekBar brushOffsetSeekBar;
    public Matrix frameMatrix;
    public RecyclerView stickerRecycler;
    public TextView brushSizeText;
    public FrameLayout stickerEditLayout;
    public TextView brushOffsetText;
    public FrameLayout stickerContainer;
    public CircleSizePaint circleSizePaint;
    public LinearLayout adjustLayout;
    public ImageButton compareButton;
    public PipView pipView;
    public LinearLayout filterLayout;
    public LinearLayout eraserLayout;
    public Animation slideUpAnimation;
    public RelativeLayout bottomLayout;
    public LinearLayout eraserToolsLayout;
    public Animation slideDownAnimation;
    public LinearLayout pipLayout;
    public LinearLayout eraserSizeLayout;
    public Animation fadeInAnimation;
    public LinearLayout overlayLayout;
    public ImageButton eraseButton;
    public Animation fadeOutAnimation;
    public ImageLoader imageLoader;
    public ImageButton restoreButton;
    public ToolPanel toolPanel;
    public SeekBar opacitySeekBar;
    public ImageButton autoButton;
    public Button[] menuButtons;
    public EraserView eraserView;
    public int brushSize;
    public FrameLayout stickerLayer;
    /**
     * The sticker that the sticker sliders act on. It is set on selection and cleared to null on
     * deletion, and every slider branch checks it for null before use.
     */
    public StickerView currentSticker;
    public Bundle extras;
    public FrameLayout frameLayer;
    public RelativeLayout stickerOptionsLayout;
    public LinearLayoutManager frameLayoutManager;
    public LinearLayout blurLayout;
    public LinearLayoutManager stickerLayoutManager;
    public AdjustFragment adjustFragment;
    public RelativeLayout focusLayout;
    public RecyclerView menuRecycler;
    public float scale;
    public SeekBar stickerBlurSeekBar;
    public View dividerView;
    public ViewFlipper menuFlipper;
    public SeekBar motionAngleSeekBar;
    /**
     * When true, scrollMenu measures the footer's first child instead of its second.
     */
    public boolean reversedMenu;
    public SeekBar motionDistanceSeekBar;
    public boolean pipEnabled;
    public SeekBar focalVerticalSeekBar;
    public boolean blurApplied;
    public SeekBar focalHorizontalSeekBar;
    public boolean eraserApplied;
    public PhotoPicker photoPicker;
    public View menuView;
    public Bitmap pipBitmap;
    public Bitmap maskBitmap;
    public GPUImage gpuImage;
    public String[] frameNames;
    public FrameAdapter frameAdapter;
    public ImageView previewImage;
    public StickerAdapter stickerAdapter;
    public ImageView backgroundImage;
    public OverlayHelper overlayHelper;
    public EffectAdapter effectAdapter;
    public boolean imageLoaded;
    public boolean isEditing;
    public ColorAdapter colorAdapter;
    /**
     * Holds the latest copy made by onStickerCopied until that copy is set up and added to
     * stickerLayer.
     */
    public StickerView newSticker;
    public ColorAdapter textColorAdapter;
    public List<StickerGridItem> stickerItems;
    public ImageHelper imageHelper;
    public WaterMarkView watermarkView;
    public View watermarkContainer;
    public MyAsyncTask asyncTask;
    public View loadingView;
    public TextView autoText;
    public HorizontalScrollView footerScrollView;
    public TextView restoreText;
    public boolean frameApplied;
    public TextView eraseText;
    public String currentPackage;
    public ProgressHelper progressHelper;
    public boolean stickerLoaded;
    public GPUImage filterGpuImage;
    public int currentMenu;
    public CropFragment cropFragment;
    /**
     * Id of the highlighted footer button. Selecting a sticker sets it to -1, so no footer button
     * stays marked.
     */
    public int selectedButtonId;
    public FrameImageFragment frameImageFragment;
    public Bitmap originalBitmap;
    public EffectHelper effectHelper;
    public Bitmap editedBitmap;
    public TextView opacityText;
    public BlurFragment blurFragment;
    public Bitmap resultBitmap;
    public float ratio;
    public FilterFragment filterFragment;
    /**
     * Menu index constants, assigned 0 to 10 in the constructor. They match the literal arguments
     * used elsewhere, for example selectMenu(10) for sticker editing and selectMenu(1) for the PIP
     * menu.
     */
    public final int menuFrame;
    public final int menuPip;
    public final int menuTools;
    public final int menuSticker;
    public final int menuOpacity;
    public final int menuBlur;
    public final int menuAdjust;
    public final int menuEraser;
    public final int menuOverlay;
    public final int menuMore;
    public final int menuStickerEdit;
    /**
     * -1 stands for no menu; selectedIndex, selectedFramePosition, selectedStickerPosition and
     * colorIndex also start at -1.
     */
    public final int menuNone;
    public final int thumbSize;
    public final int thumbSpan;
    public final String shopFragmentTag;
    public String screenName;
    public int imageSize;
    public final int requestCode;
    public int stickerColumns;
    public int frameColumns;
    public int filterColumns;
    /**
     * Both hostActivity and context are assigned this activity itself in the constructor.
     */
    public FragmentActivity hostActivity;
    public Context context;
    public int loadMode;
    public final int stepSize;
    public Matrix savedMatrix;
    public Matrix tempMatrix;
    public int offsetX;
    public int offsetY;
    public int selectedIndex;
    public int textContainerId;
    public int selectedFramePosition;
    public int selectedStickerPosition;
    public boolean showHint;
    /**
     * Last value from the PIP foreground slider. It starts at 255, the fully opaque top of Paint's
     * 0 to 255 alpha range.
     */
    public int foregroundAlpha;
    public CropFragment.OnCropListener cropListener;
    public SeekBar.OnSeekBarChangeListener seekBarListener;
    public List<String> imagePaths;
    public boolean isFrameModeSelected;
    public boolean isSaved;
    public boolean filterShown;
    public boolean adjustShown;
    public boolean blurShown;
    public boolean frameShown;
    public boolean overlayShown;
    public boolean showWatermark;
    public List<StickerGridItem> allStickers;
    public List<StickerGridItem> filteredStickers;
    public List<StickerGridItem> cutoutStickers;
    public List<StickerGridItem> blendStickers;
    public boolean isAdjusting;
    public int colorIndex;
    public boolean eraserMode;
    public boolean isSaving;
    public boolean glowEnabled;
    public ArrayList<View> viewList;
    public int lastSize;
    public int lastProgress;
    public float defaultScale;
    public boolean isDragging;
    public EraserView.UndoRedoListener undoRedoListener;
    public StickerView.OnStickerActionListener stickerActionListener;
    public EraserFragment.OnEraseListener eraserListener;
    /**
     * Same listener type as eraserListener, but its transactions target blurFragment instead of
     * eraserFragment.
     */
    public EraserFragment.OnEraseListener blurListener;
    public BrushFragment.OnBrushListener brushListener;

    static {
        // Native filter library used by the image effects
        System.loadLibrary("NativeImageProcessor");
        // Assigned after the library load in the same static block, so if System.loadLibrary
        // throws UnsatisfiedLinkError these arrays are never set and class initialisation fails.
        MENU_ICONS = new int[]{hairstyes.color.changer.R.drawable.ilike_tint_default,
                hairstyes.color.changer.R.drawable.ilike_tint_default,
                hairstyes.color.changer.R.drawable.iic_editor_tools,
                hairstyes.color.changer.R.drawable.iic_editor_sticker,
                hairstyes.color.changer.R.drawable.iic_editor_opacity, hairstyes.color.changer.R.drawable.iblur_white,
                hairstyes.color.changer.R.drawable.ilike_tint_default, hairstyes.color.changer.R.drawable.ieraser_nomal,
                hairstyes.color.changer.R.drawable.iic_editor_overlay,
                hairstyes.color.changer.R.drawable.ilike_tint_default};
        MENU_ICONS_SELECTED = new int[]{hairstyes.color.changer.R.drawable.ilike_tint, hairstyes.color.changer.R.drawable.ilike_tint,
                hairstyes.color.changer.R.drawable.iic_editor_tools_select,
                hairstyes.color.changer.R.drawable.iic_editor_sticker_select,
                hairstyes.color.changer.R.drawable.iic_editor_opacity_select,
                hairstyes.color.changer.R.drawable.iblur_blue, hairstyes.color.changer.R.drawable.ilike_tint,
                hairstyes.color.changer.R.drawable.ieraser_selected,
                hairstyes.color.changer.R.drawable.iic_editor_overlay_select,
                hairstyes.color.changer.R.drawable.ilike_tint};
    }

    /**
     * Sets the final constants and builds every listener once per instance. The listeners capture
     * FrameEditorActivity.this, and all their view lookups happen inside callbacks, so they run
     * only after the layout exists.
     */
    public FrameEditorActivity() {
        menuFrame = 0;
        menuPip = 1;
        menuTools = 2;
        menuSticker = 3;
        menuOpacity = 4;
        menuBlur = 5;
        menuAdjust = 6;
        menuEraser = 7;
        menuOverlay = 8;
        menuMore = 9;
        menuStickerEdit = 10;
        menuNone = -1;
        thumbSize = 216;
        thumbSpan = 5;
        shopFragmentTag = "ShopFragmentTab";
        screenName = "Editor";
        imageSize = 600;
        requestCode = 357;
        stickerColumns = 4;
        frameColumns = 5;
        filterColumns = 3;
        hostActivity = this;
        context = this;
        loadMode = 2;
        stepSize = 1;
        savedMatrix = new Matrix();
        tempMatrix = new Matrix();
        offsetX = 0;
        offsetY = 0;
        selectedIndex = -1;
        textContainerId = hairstyes.color.changer.R.id.pip_text_view_fragment_container;
        selectedFramePosition = -1;
        selectedStickerPosition = -1;
        showHint = true;
        foregroundAlpha = 255;
        cropListener = new CropFragment.OnCropListener() {
            @Override
            public void onCancel() {
                // Runs a transaction on the crop fragment without touching pipView or refreshing
                // the preview, so a cancelled crop leaves the image as it was.
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .p(FrameEditorActivity.getCropFragment(FrameEditorActivity.this)).g();
            }

            @Override
            public void onCrop(int left, int top, int right, int bottom) {
                // Bounds go to pipView first and doRefreshPreview runs last, so the redraw sees
                // the new crop.
                FrameEditorActivity.this.pipView.setCropBounds(left, top, right, bottom);
                // The crop fragment's source is set to null before the transaction; onCancel skips
                // this step.
                FrameEditorActivity.getCropFragment(FrameEditorActivity.this).setSourceBitmap(null);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .p(FrameEditorActivity.getCropFragment(FrameEditorActivity.this)).g();
                FrameEditorActivity.doRefreshPreview(FrameEditorActivity.this);
            }
        };
        // Sticker opacity, sticker blur and the PIP foreground and background sliders apply on
        // every progress change. The motion blur and focal zoom sliders apply only in
        // onStopTrackingTouch, when the finger lifts.
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (bar.getId() == hairstyes.color.changer.R.id.seekbar_sticker_opacity) {
                    // Sliders can be moved while no sticker is chosen, since currentSticker is
                    // null after a deletion; the change is then dropped.
                    if (FrameEditorActivity.getCurrentSticker(FrameEditorActivity.this) != null) {
                        FrameEditorActivity.getCurrentSticker(FrameEditorActivity.this).setBitmapAlpha(progress);
                    }
                } else if (bar.getId() == hairstyes.color.changer.R.id.seekbar_sticker_blur) {
                    if (FrameEditorActivity.getCurrentSticker(FrameEditorActivity.this) != null) {
                        // The cast truncates the radius from ImageUtils.progressToBlurRadius, so
                        // 7.8 becomes 7.
                        int radius = (int) ImageUtils.progressToBlurRadius(progress);
                        FrameEditorActivity.getCurrentSticker(FrameEditorActivity.this).setBlurSticker(radius);
                    }
                } else if (bar.getId() == hairstyes.color.changer.R.id.skb_pip_foreground) {
                    // Foreground alpha is stored both in the field and on the paint; the
                    // background branch below sets only the paint.
                    FrameEditorActivity.setForegroundAlpha(FrameEditorActivity.this, progress);
                    FrameEditorActivity.this.pipView.foregroundPaint.setAlpha(progress);
                    // postInvalidate schedules a redraw; without it the new alpha would not show
                    // until something else redraws the view.
                    FrameEditorActivity.this.pipView.postInvalidate();
                } else if (bar.getId() == hairstyes.color.changer.R.id.skb_pip_background) {
                    FrameEditorActivity.this.pipView.backgroundPaint.setAlpha(progress);
                    FrameEditorActivity.this.pipView.postInvalidate();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                int id = bar.getId();
                // Releasing pip_blur_seek_bar does nothing here; every other id falls through to
                // the sticker checks.
                if (id != hairstyes.color.changer.R.id.pip_blur_seek_bar) {
                    if (id != hairstyes.color.changer.R.id.seekbar_sticker_motion_blur_distance
                            && id != hairstyes.color.changer.R.id.seekbar_sticker_motion_blur_angle) {
                        // Both focal sliders are read at release time, so moving either one sends
                        // the current pair, vertical first, to setFocalZoom.
                        if ((id == hairstyes.color.changer.R.id.seekbar_sticker_focal_zoom_vertical
                                || id == hairstyes.color.changer.R.id.seekbar_sticker_focal_zoom_horizontal)
                                && FrameEditorActivity.getCurrentSticker(FrameEditorActivity.this) != null) {
                            FrameEditorActivity.getCurrentSticker(FrameEditorActivity.this)
                                    .setFocalZoom(FrameEditorActivity.getFocalVerticalSeekBar(FrameEditorActivity.this).getProgress(),
                                    FrameEditorActivity.getFocalHorizontalSeekBar(FrameEditorActivity.this).getProgress());
                        }
                    } else if (FrameEditorActivity.getCurrentSticker(FrameEditorActivity.this) != null) {
                        // Progress of 0..100 is mapped to an angle of 0..360 degrees
                        float distance = FrameEditorActivity.getMotionDistanceSeekBar(FrameEditorActivity.this).getProgress() / 1.0F;
                        // Example: distance progress 40 gives 40.0 and angle progress 25 gives
                        // 90.0 degrees, and both values go to setMotionBlur together.
                        float angle = FrameEditorActivity.getMotionAngleSeekBar(FrameEditorActivity.this).getProgress() * 3.6F;
                        FrameEditorActivity.getCurrentSticker(FrameEditorActivity.this).setMotionBlur(distance, angle);
                    }
                }
            }

            // Empty because no slider needs work when a drag starts.
            @Override
            public void onStartTrackingTouch(SeekBar bar) {}
        };
        imagePaths = new ArrayList<>();
        isFrameModeSelected = true;
        isSaved = false;
        filterShown = false;
        adjustShown = false;
        blurShown = false;
        frameShown = false;
        overlayShown = false;
        showWatermark = true;
        allStickers = new ArrayList<>();
        filteredStickers = new ArrayList<>();
        cutoutStickers = new ArrayList<>();
        blendStickers = new ArrayList<>();
        isAdjusting = false;
        colorIndex = -1;
        eraserMode = false;
        isSaving = false;
        glowEnabled = false;
        viewList = new ArrayList<>();
        lastSize = -1;
        lastProgress = 0;
        defaultScale = 0.4F;
        isDragging = false;
        // Enables or disables the eraser undo and redo buttons and swaps each to its select or
        // plain icon. The views are looked up on every call, so the eraser buttons must be in the
        // current layout; otherwise findViewById returns null and the next call on the button
        // throws.
        undoRedoListener = new EraserView.UndoRedoListener() {
            @Override
            public void onRedoEnabled() {
                ImageButton button = (ImageButton) FrameEditorActivity.this.findViewById(hairstyes.color.changer.R.id.btn_eraser_redo);
                button.setEnabled(true);
                button.setImageResource(hairstyes.color.changer.R.drawable.iic_redo_select);
            }

            @Override
            public void onRedoDisabled() {
                ImageButton button = (ImageButton) FrameEditorActivity.this.findViewById(hairstyes.color.changer.R.id.btn_eraser_redo);
                button.setEnabled(false);
                button.setImageResource(hairstyes.color.changer.R.drawable.iic_redo);
            }

            @Override
            public void onUndoEnabled() {
                ImageButton button = (ImageButton) FrameEditorActivity.this.findViewById(hairstyes.color.changer.R.id.btn_eraser_undo);
                button.setEnabled(true);
                button.setImageResource(hairstyes.color.changer.R.drawable.iic_undo_select);
            }

            @Override
            public void onUndoDisabled() {
                ImageButton button = (ImageButton) FrameEditorActivity.this.findViewById(hairstyes.color.changer.R.id.btn_eraser_undo);
                button.setEnabled(false);
                button.setImageResource(hairstyes.color.changer.R.drawable.iic_undo);
            }
        };
        stickerActionListener = new StickerView.OnStickerActionListener() {
            @Override
            public void onStickerDeleted(StickerView sticker) {
                // currentSticker is cleared first so later slider moves see null and do nothing.
                FrameEditorActivity.setCurrentSticker(FrameEditorActivity.this, null);
                // 8 is View.GONE, which removes both sticker panels from the layout.
                FrameEditorActivity.getStickerEditLayout(FrameEditorActivity.this).setVisibility(8);
                FrameEditorActivity.getStickerToolsLayout(FrameEditorActivity.this).setVisibility(8);
                // Edit mode and tools state are reset only when isKeepingEditMode is false; the
                // main menu is shown again either way.
                if (!FrameEditorActivity.isKeepingEditMode(FrameEditorActivity.this)) {
                    FrameEditorActivity.setStickerEditMode(FrameEditorActivity.this, false);
                    FrameEditorActivity.setToolsShown(FrameEditorActivity.this, false);
                }
                FrameEditorActivity.doShowMainMenu(FrameEditorActivity.this);
            }

            @Override
            public void onStickerCopied(Bitmap bitmap, Matrix matrix) {
                FrameEditorActivity activity;
                // The copy is a new StickerView that reuses this activity's deleteIcon and
                // zoomIcon bitmaps and the same flip and addition drawables.
                FrameEditorActivity.setNewSticker(FrameEditorActivity.this,
                        new StickerView(activity = FrameEditorActivity.this, bitmap, null, activity.deleteIcon,
                        activity.zoomIcon, "", "", hairstyes.color.changer.R.drawable.iic_flip,
                        hairstyes.color.changer.R.drawable.iic_addition));
                // The copy gets the ToolPanel selection listener for stickerLayer and the shared
                // edit-mode listener, so it responds to taps the same way other stickers do.
                FrameEditorActivity.getNewSticker(FrameEditorActivity.this)
                        .setTextAndStickerSelectedListner(ToolPanel.selectionListener(FrameEditorActivity.this.stickerLayer));
                FrameEditorActivity.getNewSticker(FrameEditorActivity.this)
                        .setStickerViewEditModeListener(FrameEditorActivity.getEditModeListener(FrameEditorActivity.this));
                // The copy is placed slightly to the right of the original
                matrix.postTranslate(100.0F, 0.0F);
                // postTranslate above changes the passed Matrix object itself, shifting it 100
                // pixels on x, and that same object becomes the copy's matrix.
                FrameEditorActivity.getNewSticker(FrameEditorActivity.this).setMatix(matrix);
                FrameEditorActivity target = FrameEditorActivity.this;
                // setupSticker runs before addView, so the copy is configured before it enters
                // stickerLayer.
                target.setupSticker(FrameEditorActivity.getNewSticker(target));
                FrameEditorActivity host = FrameEditorActivity.this;
                host.stickerLayer.addView(FrameEditorActivity.getNewSticker(host));
            }

            @Override
            public void onStickerSelected(StickerView sticker) {
                // 10 is menuStickerEdit; selectedButtonId set to -1 then clears the footer
                // highlight.
                FrameEditorActivity.setStickerEditMode(FrameEditorActivity.this, true);
                FrameEditorActivity.this.selectMenu(10);
                FrameEditorActivity.setSelectedButtonId(FrameEditorActivity.this, -1);
                FrameEditorActivity.setCurrentSticker(FrameEditorActivity.this, sticker);
                // 0 is View.VISIBLE. The two sticker panels are shown while the main, filter,
                // adjust, frame, PIP and blur menus are set to GONE.
                FrameEditorActivity.getStickerEditLayout(FrameEditorActivity.this).setVisibility(0);
                FrameEditorActivity.getStickerToolsLayout(FrameEditorActivity.this).setVisibility(0);
                FrameEditorActivity.getMainMenuLayout(FrameEditorActivity.this).setVisibility(8);
                FrameEditorActivity.getFilterMenuLayout(FrameEditorActivity.this).setVisibility(8);
                FrameEditorActivity.getAdjustMenuLayout(FrameEditorActivity.this).setVisibility(8);
                // bringToFront raises the edit layout above its siblings in the same parent, so it
                // draws and takes touches on top.
                FrameEditorActivity.getStickerEditLayout(FrameEditorActivity.this).bringToFront();
                FrameEditorActivity.getFrameMenuLayout(FrameEditorActivity.this).setVisibility(8);
                FrameEditorActivity.getPipMenuLayout(FrameEditorActivity.this).setVisibility(8);
                FrameEditorActivity.getBlurMenuLayout(FrameEditorActivity.this).setVisibility(8);
                // Runs last, after currentSticker is set, so the sticker menu update sees the
                // newly selected sticker.
                FrameEditorActivity.doUpdateStickerMenu(FrameEditorActivity.this);
            }
        };
        // The eraser result goes to pipView through setBlurEraserBitmap, the fragment's source is
        // set to null, a transaction runs on the fragment and the preview is refreshed. onClose
        // ignores its flag and only runs the transaction.
        eraserListener = new EraserFragment.OnEraseListener() {
            @Override
            public void onApply(Bitmap bitmap) {
                FrameEditorActivity.this.pipView.setBlurEraserBitmap(bitmap);
                FrameEditorActivity.getEraserFragment(FrameEditorActivity.this).setSourceBitmap(null);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .p(FrameEditorActivity.getEraserFragment(FrameEditorActivity.this)).g();
                FrameEditorActivity.doRefreshPreview(FrameEditorActivity.this);
            }

            @Override
            public void onClose(boolean result) {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .p(FrameEditorActivity.getEraserFragment(FrameEditorActivity.this)).g();
            }
        };
        blurListener = new EraserFragment.OnEraseListener() {
            @Override
            public void onApply(Bitmap bitmap) {
                // Blur results go through the same setBlurEraserBitmap call as eraser results.
                FrameEditorActivity.this.pipView.setBlurEraserBitmap(bitmap);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .p(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this)).g();
                FrameEditorActivity.doRefreshPreview(FrameEditorActivity.this);
            }

            @Override
            public void onClose(boolean result) {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .p(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this)).g();
            }
        };
        // Brush results also go to setBlurEraserBitmap. After the brush transaction, a second
        // transaction runs on blurFragment when one exists.
        brushListener = new BrushFragment.OnBrushListener() {
            @Override
            public void onApply(Bitmap bitmap) {
                FrameEditorActivity.this.pipView.setBlurEraserBitmap(bitmap);
                FrameEditorActivity.getBrushFragment(FrameEditorActivity.this).setSourceBitmap(null);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .p(FrameEditorActivity.getBrushFragment(FrameEditorActivity.this)).g();
                if (FrameEditorActivity.getBlurFragment(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                            .p(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this)).g();
                }
            }

            @Override
            public void onClose(boolean result) {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .p(FrameEditorActivity.getBrushFragment(FrameEditorActivity.this)).g();
            }
        };
    }

    /**
     * Static accessors like this one take the activity as an argument and return or set a single
     * field; the constructor's listeners reach state through them.
     */
    public static EraserView getEraserView(FrameEditorActivity activity) {
        return activity.eraserView;
    }

    /**
     * Passes straight to onBackPressed; the View argument is unused.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    public static TextView getBrushSizeText(FrameEditorActivity activity) {
        return activity.brushSizeText;
    }

    /**
     * highlightEraseMode runs whether or not eraserView exists; only the mode change depends on
     * it.
     */
    private void selectEraseMode(View view) {
        EraserView eraser = eraserView;
        if (eraser != null) {
            // The erase, restore and auto buttons send mode values 2, 3 and 4 to eraserView.
            eraser.setMode(2);
        }
        highlightEraseMode();
    }

    public static SeekBar getMotionAngleSeekBar(FrameEditorActivity activity) {
        return activity.motionAngleSeekBar;
    }

    private void selectRestoreMode(View view) {
        EraserView eraser = eraserView;
        if (eraser != null) {
            eraser.setMode(3);
        }
        // Restore is tinted red_main while erase and auto get the default tint, for both icons and
        // labels.
        eraseButton.setColorFilter(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        restoreButton.setColorFilter(getResources().getColor(hairstyes.color.changer.R.color.red_main));
        autoButton.setColorFilter(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        restoreText.setTextColor(getResources().getColor(hairstyes.color.changer.R.color.red_main));
        eraseText.setTextColor(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        autoText.setTextColor(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        // Label styles are reset first and the chosen label is then set bold, the same order the
        // auto handler uses.
        resetEraserTextStyles();
        // Style 1 is Typeface.BOLD; a null typeface lets Android use the default family in that
        // style.
        restoreText.setTypeface(null, 1);
    }

    public static CircleSizePaint getCircleSizePaint(FrameEditorActivity activity) {
        return activity.circleSizePaint;
    }

    /**
     * Unlike erase and restore, auto updates the highlight before setting the eraser mode; the end
     * state is the same.
     */
    private void selectAutoMode(View view) {
        eraseButton.setColorFilter(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        restoreButton.setColorFilter(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        autoButton.setColorFilter(getResources().getColor(hairstyes.color.changer.R.color.red_main));
        autoText.setTextColor(getResources().getColor(hairstyes.color.changer.R.color.red_main));
        eraseText.setTextColor(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        restoreText.setTextColor(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        resetEraserTextStyles();
        autoText.setTypeface(null, 1);
        EraserView eraser = eraserView;
        if (eraser != null) {
            eraser.setMode(4);
        }
    }

    public static TextView getBrushOffsetText(FrameEditorActivity activity) {
        return activity.brushOffsetText;
    }

    private void loadFramePackage() {
        // extras must be non-null here because getString is called on it directly. The "package"
        // value is applied, then the first category tab, index 0, is selected.
        applyFramePackage(extras.getString("package"));
        selectCategoryTab(0);
    }

    public static StickerAdapter getStickerAdapter(FrameEditorActivity activity) {
        return activity.stickerAdapter;
    }

    private void updateFrameImageFragment() {
        String packageName = extras.getString("package");
        // The fragment is found by the tag "frameImageFragment" and cached in the field even when
        // null. It is updated only when found and its i0() call returns true, and it is then
        // pointed at the package at position 0.
        FrameImageFragment fragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        frameImageFragment = fragment;
        if (fragment != null && fragment.i0()) {
            frameImageFragment.setPackageName(packageName);
            frameImageFragment.setSelectedPosition(0);
        }
    }

    public static FrameImageFragment getFrameImageFragment(FrameEditorActivity activity) {
        return activity.frameImageFragment;
    }

    private void loadStickerPackage() {
        // Uses the same "package" extra as loadFramePackage, applied to stickers, so extras must
        // be non-null.
        applyStickerPackage(extras.getString("package"));
    }

    public static CropFragment getCropFragment(FrameEditorActivity activity) {
        return activity.cropFragment;
    }

    public static EffectHelper getEffectHelper(FrameEditorActivity activity) {
        return activity.effectHelper;
    }

    private void selectPipMenu() {
        // 1 is menuPip; the button id is recorded after selectMenu runs.
        selectMenu(1);
        selectedButtonId = hairstyes.color.changer.R.id.button_pip;
    }

    /**
     * Lets the listeners call refreshPreview; it runs after each applied crop, eraser or blur
     * result.
     */
    public static void doRefreshPreview(FrameEditorActivity activity) {
        activity.refreshPreview();
    }

    public static FilterFragment getFilterFragment(FrameEditorActivity activity) {
        return activity.filterFragment;
    }

    private void scrollMenu(LinearLayout layout) {
        // Scrolls the footer right by the measured width of child 1, or of child 0 when
        // reversedMenu is set; a child 240 px wide gives scrollTo(240, 0). getMeasuredWidth is 0
        // before the first layout pass, so an earlier call leaves the scroll at 0.
        footerScrollView.scrollTo(layout.getChildAt(!reversedMenu ? 1 : 0).getMeasuredWidth(), 0);
    }

    /**
     * Returns the id it stores, so a caller can use the value in the same expression.
     */
    public static int setSelectedButtonId(FrameEditorActivity activity, int buttonId) {
        activity.selectedButtonId = buttonId;
        return buttonId;
    }

    public static EraserFragment getEraserFragment(FrameEditorActivity activity) {
        return activity.eraserFragment;
    }

    private void scrollMenuToStart() {
        // 17 is View.FOCUS_LEFT, so fullScroll jumps the footer to its left edge.
        footerScrollView.fullScroll(17);
    }

    public static FrameLayout getStickerEditLayout(FrameEditorActivity activity) {
        return activity.stickerEditLayout;
    }

    public static BlurFragment getBlurFragment(FrameEditorActivity activity) {
        return activity.blurFragment;
    }
}
