/*
 * Runs the photo editor screen as a FragmentActivity. It holds the image bitmaps, an EditorCanvasView, the
 * sticker layers, the menu layouts and the crop, eraser, blur and brush fragments, and it receives
 * sticker events as a StickerListener. The constructor sets the menu index constants and builds
 * each listener once. Those listeners read and write activity state through static helpers that
 * take the activity as an argument, such as getStickerView or doRefreshPreview. Crop, eraser
 * and blur results flow back through the listeners into editorView before the preview is redrawn, and
 * the sticker sliders act on whichever sticker is current, so selection and deletion events must
 * keep stickerView up to date.
 */
package hairstyle.changer.color.imageloader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import ads.AdHelper;
import app.ads.AppPrefs;
import app.ads2.EventLogger;
import app.blur.EraserView;
import app.blur2.BitmapBlur;
import app.blur2.SettingsHolder;
import app.cutout.BlurEraserFragment;
import app.cutout.UriPathResolver;
import app.effect.BorderBitmapFragment;
import app.effect.EffectFragment;
import app.filter.EditorFragment;
import app.filter.FilterFragment;
import app.filter.PipFragment;
import app.filter.StickerGridAdapter;
import app.image.ColorPickerAdapter;
import app.image.CropFragment;
import app.image.ImageUtils;
import app.sticker.callback.StickerListener;
import app.sticker.data.StickerRegistry;
import app.sticker.ui.StickerEditView;
import app.ui.StickerProvider;
import app.util.TintHelper;
import billing.PurchaseChecker;
import brushes.ui.BrushFragment;
import brushes.ui.OverlayFragment;
import brushes.ui.StickerAdapter;
import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.sticker.TextStickerView;
import com.bramerel.editor.view.CircleSizePaint;
import com.bramerel.frame.async.MyAsyncTask;
import com.bramerel.frame.collageFunction.helper.Parameter;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;
import com.google.android.gms.ads.AdSize;
import com.safedk.android.utils.Logger;
import common.AppNameHolder;
import dialogs.DialogHelper;
import display.DisplayUtils;
import display.WindowUtils;
import editor.FrameHelper;
import filter.EffectProcessor;
import frame.FrameAdapter;
import frameimage.FrameImageFragment;
import gesture.TouchRouter;
import glitch.GlitchFragment;
import hairstyes.color.changer.R;
import hairstyle.changer.color.leading.delegate.timer.SaveAndShareActivity;
import hairstyle.changer.color.support.scope.builder.ShopActivity;
import hairstyle.changer.color.support.scope.builder.TextViewToobarFont;
import hairstyle.changer.color.support.scope.builder.WaterMarkView;
import hairstyle.changer.color.support.source.CutActivity;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import matrixutil.GalleryHelper;
import matrixutil.MatrixUtils;
import matrixutil.StickerRenderer;
import picker.PhotoPicker;
import progress.ProgressHelper;
import tool.ToolPanel;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for the frame editor; it receives sticker events through StickerListener and keeps
 * every panel, bitmap and flag as a field.
 * Activity that also acts as a StickerListener; nearly all of its state sits in public fields that
 * the methods below read and change in a set order.
 * The annotation only tells lint that API calls up to this level are allowed; it adds no runtime
 * version check.
 * Besides being the editor screen, the activity acts as the sticker callback target through
 * StickerListener, so sticker views report back to these fields.
 * The activity implements StickerListener. Most view fields are used without null checks, so they
 * must be bound before the click handler, switchTab or the panel methods run.
 * Activity for creating photo frames.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements StickerListener {

    // Menu constants and icons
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
    public final int requestCode;
    public final int stepSize;

    // Views
    public LinearLayout stickerMenuLayout;
    public LinearLayout frameMenuLayout;
    public RelativeLayout mainLayout;
    public TextView titleText;
    public SeekBar brushSizeSeekBar;
    public RecyclerView frameRecycler;
    public SeekBar brushOffsetSeekBar;
    public RecyclerView stickerRecycler;
    public TextView brushSizeText;
    public FrameLayout stickerEditLayout;
    public TextView brushOffsetText;
    public CircleSizePaint circleSizePaint;
    public LinearLayout adjustLayout;
    public ImageButton compareButton;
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
    public Animation fadeOutAnimation;
    public SeekBar opacitySeekBar;
    public FrameLayout frameLayer;
    public RelativeLayout stickerOptionsLayout;
    public LinearLayout blurLayout;
    public RelativeLayout focusLayout;
    public RecyclerView menuRecycler;
    public SeekBar stickerBlurSeekBar;
    public View dividerView;
    public ViewFlipper menuFlipper;
    public SeekBar motionAngleSeekBar;
    public SeekBar motionDistanceSeekBar;
    public SeekBar focalVerticalSeekBar;
    public SeekBar focalHorizontalSeekBar;
    public View menuView;
    public ImageView previewImage;
    public ImageView backgroundImage;
    /**
     * Holds the latest copy made by onStickerCopied until that copy is set up and added to
     * stickerLayer.
     */
    public StickerView newSticker;
    public WaterMarkView watermarkView;
    public FrameLayout watermarkContainer;
    public View loadingView;
    public TextView opacityText;
    public SeekBar sizeSeekBar;
    public SeekBar hardnessSeekBar;
    public TextView sizeCountText;
    public TextView hardnessCountText;
    public RelativeLayout editorContainer;
    public LinearLayout bottomPanel;
    public ImageButton backEraserButton;
    public EditorCanvasView editorView;
    public LinearLayout blurToolsLayout;
    public Animation slideInAnimation;
    public RelativeLayout eraserEditLayout;
    public LinearLayout redrawLayout;
    public Animation slideOutAnimation;
    public LinearLayout alphaPanel;
    public LinearLayout effectLayout;
    public LinearLayout maskPanel;
    /**
     * Non-null only while the eraser editor opened by openPipEditor is showing; closePipEditor
     * removes the view and sets this back to null, so it also serves as the "open" flag.
     */
    public EraserView eraserController;
    public StickerView stickerView;
    public FrameLayout frameContainer;
    public RelativeLayout adjustPanel;
    public RelativeLayout eraserPanel;
    public RecyclerView colorRecycler;
    public View backgroundButton;
    public ViewFlipper viewFlipper;
    public SeekBar blurSeekBar;
    public View applyButton;
    public StickerView activeSticker;
    /**
     * Non-null only while the cutout editor is open; closeCutoutEditor returns early when it is
     * null.
     */
    public StickerEditView blendView;
    public WaterMarkView waterMarkView;
    public View addTextWatermarkView;
    public View contentView;
    public HorizontalScrollView footerScroll;
    public TextView tabTextOne;
    public TextView eraserText;
    public TextView blurText;
    public LinearLayout footerLayout;
    public Animation animation;
    public ImageView backFrameView;
    public TextView sizeText;
    public TextView hardnessText;
    public LinearLayout toolbarLayout;
    public TextView titleView;
    public RecyclerView stickerList;
    public FrameLayout stickerEditContainer;
    public CircleSizePaint brushSizePaint;
    public LinearLayout bottomBar;
    public ImageButton eraserButton;
    public ImageButton redrawButton;
    public ImageButton cutButton;
    public LinearLayout stickerPanel;
    public LinearLayout stickerOptionsPanel;
    public ImageButton actionButton;
    public Animation fadeAnimation;
    public ImageButton secondActionButton;
    public ImageButton thirdActionButton;
    public RelativeLayout stickerLayout;
    public SeekBar alphaSeekBar;
    public TextView stickerTitleText;
    public RecyclerView stickerRecyclerView;
    public SeekBar strengthSeekBar;
    public TextView valueText;
    public Button[] tabButtons;
    public RelativeLayout motionBlurPanel;
    public RelativeLayout focalZoomPanel;
    public View overlayView;
    public HorizontalScrollView carouselScroll;

    // Tool fragments and helpers
    public BrushFragment brushFragment;
    public BorderBitmapFragment adjustFragment;
    public PhotoPicker photoPicker;
    public CropFragment cropFragment;
    public FrameImageFragment frameImageFragment;
    public GlitchFragment glitchFragment;
    public EditorFragment blurFragment;
    public FilterFragment filterFragment;
    /**
     * Both hostActivity and context are assigned this activity itself in the constructor.
     */
    public FragmentActivity hostActivity;
    public ToolPanel brushPanel;
    public MyAsyncTask loadTask;
    public BlurEraserFragment blurEraserFragment;
    public EffectProcessor childFragment;
    public FilterFragment filterPanelFragment;
    public FrameHelper frameHelper;
    public OverlayFragment bgRemover;
    public EffectFragment effectFragment;
    public PipFragment cutoutFragment;
    public ProgressHelper progressHelper;

    // Bitmaps, matrices and filter state
    public Bitmap deleteIcon;
    public Bitmap sourceBitmap;
    public Bitmap zoomIcon;
    public Parameter parameter;
    public Matrix imageMatrix;
    public Matrix backgroundMatrix;
    public Matrix frameMatrix;
    public Bitmap pipBitmap;
    public Bitmap maskBitmap;
    public GPUImage gpuImage;
    /**
     * originalBitmap, frameBitmap and workingBitmap are recycled and nulled in onDestroy, so code
     * that runs later sees null rather than a recycled bitmap.
     */
    /**
     * When set, its dimensions are the box that fitImageToView scales the working bitmap to cover.
     * When null, the working bitmap's own size is used instead.
     */
    public Bitmap originalBitmap;
    /**
     * Effect, motion and brush tools use this bitmap only when it is non-null, not recycled, and
     * imageSource is 0 or 2; otherwise they fall back to workingBitmap.
     */
    /**
     * editedBitmap is preferred over workingBitmap as a fragment source only while it is non-null,
     * not recycled and imageSource is 0 or 2.
     */
    /**
     * Used as the base for the pip fragment only while it is non-null, not recycled, and
     * imageSource is 0 or 2; otherwise workingBitmap is used.
     */
    public Bitmap editedBitmap;
    public Bitmap resultBitmap;
    public Matrix savedMatrix;
    public Matrix tempMatrix;
    /**
     * Overlay drawn by the editor view; applyLayoutTab sets it to null for the first tab, and
     * setSourceBitmaps fills it from the same bitmap as sourceBitmap.
     */
    public Bitmap overlayBitmap;
    /** The background picked from a set, drawn behind the working image. */
    public Bitmap backgroundBitmap;
    public Parameter frameParameter;
    /**
     * Written and read on the main thread; loadFrameBitmap hands its decoded bitmap over through a
     * Handler post instead of writing this field.
     */
    /**
     * When non-null, its size rather than the working bitmap's sets imageScale, offsetX and
     * offsetY for the frame area.
     */
    public Bitmap frameBitmap;
    /**
     * getCombinedMatrix copies this matrix into baseMatrix.
     */
    /**
     * Transform of workingBitmap/editedBitmap on screen, shared by the pan and rotate gestures, by
     * drawLayers, and by sticker placement through updateMaskBounds.
     */
    public Matrix photoMatrix;
    /**
     * Matrix used only to draw frameBitmap on top of the masked image, so the frame does not move
     * with pan or rotate gestures.
     */
    public Matrix frameOverlayMatrix;
    public Bitmap blurredBitmap;
    /**
     * The main image handed to every tool when editedBitmap is not usable.
     */
    /**
     * The image currently being edited. Crop, blur-eraser and transform steps replace it, and
     * cropBitmap recycles the instance it replaces.
     */
    public Bitmap workingBitmap;
    /**
     * The same object is returned by every getCombinedMatrix call, so each call overwrites what
     * earlier callers hold.
     */
    public Matrix baseMatrix;
    public Matrix overlayMatrix;
    public Matrix displayMatrix;
    /**
     * Matrix used to draw originalBitmap as the mask layer and to map its centre in
     * getCenterOfMask.
     */
    /**
     * Rebuilt by fitImageToView with the same scale and translation as frameOverlayMatrix, then used to
     * map the original bitmap's bounds into cropRect.
     */
    public Matrix inverseMatrix;

    // Lists and adapters
    public LinearLayoutManager frameLayoutManager;
    public LinearLayoutManager stickerLayoutManager;
    public String[] frameNames;
    public StickerAdapter frameAdapter;
    public StickerGridAdapter stickerAdapter;
    public List<StickerGridItem> stickerItems;
    public List<String> imagePaths;
    public List<StickerGridItem> allStickers;
    public List<StickerGridItem> filteredStickers;
    /**
     * Result of loadFramePacks in setupFrameOverlay. blendStickers is filled only when there is
     * exactly one pack.
     */
    public List<StickerGridItem> cutoutStickers;
    public List<StickerGridItem> blendStickers;
    public ArrayList<View> viewList;
    /**
     * Parallel to the list built by loadCutStickers: entry i names the folder behind grid item i,
     * and onStickerItemClick looks it up by grid position.
     */
    /**
     * selectCategory treats this list and allStickers as parallel lists: a match at index i takes
     * its type from allStickers at index i.
     */
    public List<String> categoryNames;
    public List<StickerGridItem> categoryStickers;
    /**
     * Scratch list reused by removeTextStickerViews and cleared at the start of every call.
     */
    public ArrayList<View> tabViews;
    public LinearLayoutManager horizontalLayoutManager;
    public FrameAdapter stickerSetAdapter;
    public StickerGridAdapter overlayAdapter;
    public LinearLayoutManager gridLayoutManager;
    public String[] stickerFolders;
    public List<StickerGridItem> recentStickers;
    public List<StickerGridItem> cutStickers;
    public List<StickerGridItem> frameStickers;
    public ArrayList<View> toolButtons;
    public ColorPickerAdapter colorPickerAdapter;
    public List<StickerGridItem> userStickers;
    public ArrayList<View> toolViews;

    // State
    public int screenWidth;
    public int selectedFrameIndex;
    public int brushSize;
    public float scale;
    /**
     * When true, scrollMenu measures the footer's first child instead of its second.
     */
    public boolean reversedMenu;
    public boolean pipEnabled;
    public boolean blurApplied;
    public boolean eraserApplied;
    public boolean imageLoaded;
    public boolean isEditing;
    public boolean frameApplied;
    public String currentPackage;
    public boolean stickerLoaded;
    public int currentMenu;
    /**
     * Id of the highlighted footer button. Selecting a sticker sets it to -1, so no footer button
     * stays marked.
     */
    /**
     * Id of the footer button shown as selected; -1 means none, as set when toggleWatermarkPanel
     * hides the content view.
     */
    /**
     * Id of the menu button whose panel is open, or -1 after closeMenu or resetEditMode has
     * returned to child 10.
     */
    /**
     * Holds the id of the toolbar button whose flipper page is showing, or -1 when none is, so
     * that a second tap on the same button can close its page.
     */
    /**
     * openPipFragment resets this to -1 after switching to panel 10.
     */
    public int selectedButtonId;
    public float ratio;
    public String screenName;
    public int imageSize;
    public int stickerColumns;
    public int frameColumns;
    public int filterColumns;
    public int loadMode;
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
    public boolean isFrameModeSelected;
    public boolean isSaved;
    public boolean filterShown;
    public boolean adjustShown;
    public boolean blurShown;
    public boolean frameShown;
    public boolean overlayShown;
    public boolean showWatermark;
    public boolean isAdjusting;
    public int colorIndex;
    public boolean eraserMode;
    public boolean isSaving;
    public boolean glowEnabled;
    /**
     * When greater than 0, refreshPipView re-applies the invert mask at this level and starts a
     * render.
     */
    public int lastSize;
    public int lastProgress;
    public float defaultScale;
    public boolean isDragging;
    public int activeIndex;
    /**
     * Launch mode taken from the fromFrame extra, 0 by default; -3 and -6 make loadEditorBitmap
     * read a stored file instead of decoding currentFrameName, and -3 also schedules
     * onPipButtonClicked.
     */
    public int fromFrameType;
    /**
     * Holds the launching Intent's extras once readIntentArguments has run; it is still null
     * before that call.
     */
    public Bundle savedState;
    /**
     * Set by initOverlayList: true only when StickerRegistry.stickers is non-null and holds at
     * least one entry.
     */
    /**
     * The panel flags below are read by onBackPressed in a fixed order, and each press clears and
     * closes at most one of them.
     */
    public boolean isSelectionMode;
    public boolean isFirstRun;
    public boolean cutStickersShown;
    public boolean hasWaterMark;
    public String currentPath;
    /**
     * Set true only when fromFrameType is -6 and the stored bitmap is kept directly.
     */
    public boolean isLoading;
    /**
     * Set in initViews to density times 140; on a density-2 screen this is 280 pixels.
     */
    /**
     * Subtracted from viewHeight in updateViewSize to give availableHeight.
     */
    public float scaleFactor;
    public String imagePath;
    public int startMode;
    public Context appContext;
    public int viewWidth;
    /**
     * Index of the current pip layer, or -1 when no pip bitmaps are set; setPipBitmaps keeps this
     * in step with the bitmaps.
     */
    /**
     * -1 selects plain drawing of the image alone; any other value selects the masked mode with
     * the frame drawn on top.
     */
    /**
     * -1 selects the fit-on-its-own placement in fitImageToView and makes the canvas view refuse
     * single-finger drags. Any other value places the image inside the frame area and allows a
     * drag when the touch starts inside cropRect.
     */
    public int activeLayer;
    /**
     * viewHeight and viewWidth hold the default display size as read in initViews, not the size of
     * the editor view.
     */
    public int viewHeight;
    public int cropWidth;
    public boolean stickerEdited;
    /**
     * frameSelected, colorActive, blurActive and the other boolean flags below are plain state
     * shared between the click, result and back handlers.
     */
    public boolean frameSelected;
    public boolean blurPanelOpen;
    public boolean isPipActive;
    public boolean glitchPanelOpen;
    /**
     * Set by setupFrameOverlay: true when there is at least one frame pack or at least one file in
     * the "/f/" directory.
     */
    public boolean blurActive;
    /**
     * readIntentArguments sets this true; loadEditorBitmap clears it when cut assets exist on the
     * -3 or -6 path; while it stays true, applyIntentState sets all toolbar margins to zero.
     */
    /**
     * When false, the save, cancel and back handlers force editingSticker to false, so the
     * sticker-edit branches run only in crop mode.
     */
    public boolean isCropMode;
    public boolean fromFile;
    public int lastOverlayIndex;
    public float lastScale;
    public boolean editingSticker;
    public int imageOrientation;
    /**
     * Set from hasCutAssets at the start of loadEditorBitmap; on the -3 and -6 paths it decides
     * whether the pip button is visible.
     */
    public boolean hasMotionPanel;
    public boolean isBlurActive;
    /**
     * When true, setupFrameOverlay hides the frame overlay button and loads nothing.
     */
    public boolean colorActive;
    public boolean keepOriginal;
    /**
     * Comes from the selectedImagePath extra; it is decoded only when fromFrameType is neither -3
     * nor -6.
     */
    public String currentFrameName;
    public int frameMode;
    public int currentIndex;
    /**
     * Chooses the preview source in openFrameImageFragment and openGlitchFragment: 0 and 2 pick
     * editedBitmap when it is usable, and any other value picks workingBitmap.
     */
    /**
     * Compared against 0 and 2 in openPipFragment to decide whether editedBitmap may be used as
     * the fragment base.
     */
    public int imageSource;
    public boolean overlayVisible;
    /**
     * Pixel height of a smart banner when the network check passes, else 0.
     */
    public float bannerHeight;
    public int saveShareCode;
    public int saveQuitCode;
    public int saveNormalCode;
    public int frameIndex;
    public boolean blurEnabled;
    public int saveIndex;
    public int stickerIndex;
    public int textStyle;
    public int previousStickerIndex;
    public boolean stickersLoaded;
    public boolean motionApplied;
    public boolean glitchApplied;
    /**
     * Values 0 and 2 make drawLayers show editedBitmap instead of workingBitmap, provided
     * editedBitmap exists and is not recycled.
     */
    public int blurMode;
    public boolean hasAnimated;
    public String stickerLabel;
    public String headerTitle;
    /**
     * Index into tabButtons of the highlighted tab, or -1 for none; selectTabButton reads it to
     * restore the previous button's normal look.
     */
    public int selectedTabIndex;
    public boolean tabItemActive;
    public boolean hasStickerViewContainer;
    public boolean stickerEditingActive;
    public boolean adBreakReady;
    public boolean depthOfFieldActive;
    public boolean recyclerAnimation;
    public boolean pendingRefresh;
    /**
     * Compared with the action passed to SaveImageTask: a match on saveActionCode finishes the
     * activity, instagramActionCode starts a share intent, and shareActionCode reloads the saved
     * image.
     */
    public int saveActionCode;
    public int instagramActionCode;
    public int shareActionCode;
    public int cropHeight;

    // Listeners
    public CropFragment.CropListener cropListener;
    /**
     * One listener instance is attached to many seek bars, so it has to tell them apart by the
     * SeekBar argument. If it is still null when an init method runs, those bars get no listener.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener;
    public EraserView.UndoRedoListener undoRedoListener;
    public StickerView.OnStickerActionListener stickerActionListener;
    /**
     * Same listener type as eraserListener, but its transactions target blurFragment instead of
     * eraserFragment.
     */
    public BlurEraserFragment.EditorListener blurListener;
    public BrushFragment.Callback brushListener;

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
        appContext = this;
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
        saveActionCode = 1;
        saveQuitCode = 1;
        instagramActionCode = 2;
        cropListener = new CropFragment.CropListener() {
            @Override
            public void onCancel() {
                // Runs a transaction on the crop fragment without touching editorView or refreshing
                // the preview, so a cancelled crop leaves the image as it was.
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .remove(FrameEditorActivity.getCropFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
            }

            @Override
            public void onCrop(int left, int top, int right, int bottom) {
                // Bounds go to editorView first and doRefreshPreview runs last, so the redraw sees
                // the new crop.
                FrameEditorActivity.this.editorView.cropBitmap(left, top, right, bottom);
                // The crop fragment's source is set to null before the transaction; onCancel skips
                // this step.
                FrameEditorActivity.getCropFragment(FrameEditorActivity.this).setBitmap(null);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .remove(FrameEditorActivity.getCropFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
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
                    // Sliders can be moved while no sticker is chosen, since stickerView is
                    // null after a deletion; the change is then dropped.
                    if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                        FrameEditorActivity.getStickerView(FrameEditorActivity.this).setBitmapAlpha(progress);
                    }
                } else if (bar.getId() == hairstyes.color.changer.R.id.seekbar_sticker_blur) {
                    if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                        // The cast truncates the radius from ImageUtils.progressToBlurRadius, so
                        // 7.8 becomes 7.
                        int radius = (int) ImageUtils.radiusFromProgress(progress);
                        FrameEditorActivity.getStickerView(FrameEditorActivity.this).setBlurSticker(radius);
                    }
                } else if (bar.getId() == hairstyes.color.changer.R.id.skb_pip_foreground) {
                    // Foreground alpha is stored both in the field and on the paint; the
                    // background branch below sets only the paint.
                    FrameEditorActivity.setForegroundAlpha(FrameEditorActivity.this, progress);
                    FrameEditorActivity.this.editorView.bitmapPaint.setAlpha(progress);
                    // postInvalidate schedules a redraw; without it the new alpha would not show
                    // until something else redraws the view.
                    FrameEditorActivity.this.editorView.postInvalidate();
                } else if (bar.getId() == hairstyes.color.changer.R.id.skb_pip_background) {
                    FrameEditorActivity.this.editorView.overlayPaint.setAlpha(progress);
                    FrameEditorActivity.this.editorView.postInvalidate();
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
                                && FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                            FrameEditorActivity.getStickerView(FrameEditorActivity.this)
                                    .setFocalZoom(FrameEditorActivity.getFocalVerticalSeekBar(FrameEditorActivity.this).getProgress(),
                                    FrameEditorActivity.getFocalHorizontalSeekBar(FrameEditorActivity.this).getProgress());
                        }
                    } else if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                        // Progress of 0..100 is mapped to an angle of 0..360 degrees
                        float distance = FrameEditorActivity.getMotionDistanceSeekBar(FrameEditorActivity.this).getProgress() / 1.0F;
                        // Example: distance progress 40 gives 40.0 and angle progress 25 gives
                        // 90.0 degrees, and both values go to setMotionBlur together.
                        float angle = FrameEditorActivity.getMotionAngleSeekBar(FrameEditorActivity.this).getProgress() * 3.6F;
                        FrameEditorActivity.getStickerView(FrameEditorActivity.this).setMotionBlur(distance, angle);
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
                ImageButton button = FrameEditorActivity.this.findViewById(hairstyes.color.changer.R.id.btn_eraser_redo);
                button.setEnabled(true);
                button.setImageResource(hairstyes.color.changer.R.drawable.iic_redo_select);
            }

            @Override
            public void onRedoDisabled() {
                ImageButton button = FrameEditorActivity.this.findViewById(hairstyes.color.changer.R.id.btn_eraser_redo);
                button.setEnabled(false);
                button.setImageResource(hairstyes.color.changer.R.drawable.iic_redo);
            }

            @Override
            public void onUndoEnabled() {
                ImageButton button = FrameEditorActivity.this.findViewById(hairstyes.color.changer.R.id.btn_eraser_undo);
                button.setEnabled(true);
                button.setImageResource(hairstyes.color.changer.R.drawable.iic_undo_select);
            }

            @Override
            public void onUndoDisabled() {
                ImageButton button = FrameEditorActivity.this.findViewById(hairstyes.color.changer.R.id.btn_eraser_undo);
                button.setEnabled(false);
                button.setImageResource(hairstyes.color.changer.R.drawable.iic_undo);
            }
        };
        stickerActionListener = new StickerView.OnStickerActionListener() {
            @Override
            public void onStickerDeleted(StickerView sticker) {
                // stickerView is cleared first so later slider moves see null and do nothing.
                FrameEditorActivity.setStickerView(FrameEditorActivity.this, null);
                // GONE removes both sticker panels from the layout.
                FrameEditorActivity.getStickerEditLayout(FrameEditorActivity.this).setVisibility(View.GONE);
                FrameEditorActivity.getStickerToolsLayout(FrameEditorActivity.this).setVisibility(View.GONE);
                // Edit mode and tools state are reset only when isKeepingEditMode is false; the
                // main menu is shown again either way.
                if (!FrameEditorActivity.isKeepingEditMode(FrameEditorActivity.this)) {
                    FrameEditorActivity.setEditingSticker(FrameEditorActivity.this, false);
                    FrameEditorActivity.setToolsShown(FrameEditorActivity.this, false);
                }
                FrameEditorActivity.getMainMenuLayout(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onStickerCopied(Bitmap bitmap, Matrix matrix) {
                // The copy is a new StickerView that reuses this activity's deleteIcon and
                // zoomIcon bitmaps and the same flip and addition drawables.
                FrameEditorActivity.setNewSticker(FrameEditorActivity.this,
                        new StickerView(FrameEditorActivity.this, bitmap, null, FrameEditorActivity.this.deleteIcon,
                        FrameEditorActivity.this.zoomIcon, "", "", hairstyes.color.changer.R.drawable.iic_flip,
                        hairstyes.color.changer.R.drawable.iic_addition));
                // The copy gets the ToolPanel selection listener for stickerLayer and the shared
                // edit-mode listener, so it responds to taps the same way other stickers do.
                FrameEditorActivity.getNewSticker(FrameEditorActivity.this)
                        .setTextAndStickerSelectedListner(ToolPanel.selectionListener(FrameEditorActivity.this.frameContainer));
                FrameEditorActivity.getNewSticker(FrameEditorActivity.this)
                        .setStickerViewEditModeListener(FrameEditorActivity.getStickerListener(FrameEditorActivity.this));
                // The copy is placed slightly to the right of the original
                matrix.postTranslate(100.0F, 0.0F);
                // postTranslate above changes the passed Matrix object itself, shifting it 100
                // pixels on x, and that same object becomes the copy's matrix.
                FrameEditorActivity.getNewSticker(FrameEditorActivity.this).setMatix(matrix);
                // setupSticker runs before addView, so the copy is configured before it enters
                // stickerLayer.
                FrameEditorActivity.this.setupSticker(FrameEditorActivity.getNewSticker(FrameEditorActivity.this));
                FrameEditorActivity.this.frameContainer.addView(FrameEditorActivity.getNewSticker(FrameEditorActivity.this));
            }

            @Override
            public void onStickerSelected(StickerView sticker) {
                // 10 is menuStickerEdit; selectedButtonId set to -1 then clears the footer
                // highlight. The photo's place when the edit begins is what resetMatrix brings back.
                if (!FrameEditorActivity.isEditingSticker(FrameEditorActivity.this))
                    FrameEditorActivity.this.editorView.saveDisplayMatrix();
                FrameEditorActivity.setEditingSticker(FrameEditorActivity.this, true);
                FrameEditorActivity.this.switchTab(10);
                FrameEditorActivity.setSelectedButtonId(FrameEditorActivity.this, -1);
                FrameEditorActivity.setStickerView(FrameEditorActivity.this, sticker);
                // The two sticker panels are shown while the main, filter,
                // adjust, frame, PIP and blur menus are set to GONE.
                FrameEditorActivity.getStickerEditLayout(FrameEditorActivity.this).setVisibility(View.VISIBLE);
                FrameEditorActivity.getStickerToolsLayout(FrameEditorActivity.this).setVisibility(View.VISIBLE);
                FrameEditorActivity.getMainMenuLayout(FrameEditorActivity.this).setVisibility(View.GONE);
                FrameEditorActivity.getFilterMenuLayout(FrameEditorActivity.this).setVisibility(View.GONE);
                FrameEditorActivity.getAdjustMenuLayout(FrameEditorActivity.this).setVisibility(View.GONE);
                // bringToFront raises the edit layout above its siblings in the same parent, so it
                // draws and takes touches on top.
                FrameEditorActivity.getStickerEditLayout(FrameEditorActivity.this).bringToFront();
                FrameEditorActivity.getFrameMenuLayout(FrameEditorActivity.this).setVisibility(View.GONE);
                FrameEditorActivity.getPipMenuLayout(FrameEditorActivity.this).setVisibility(View.GONE);
                FrameEditorActivity.getBlurMenuLayout(FrameEditorActivity.this).setVisibility(View.GONE);
                // Runs last, after stickerView is set, so the sticker menu update sees the
                // newly selected sticker.
                FrameEditorActivity.this.applyColorSticker();
            }
        };
        blurListener = new BlurEraserFragment.EditorListener() {
            @Override
            public void onImageReady(Bitmap bitmap) {
                // Blur results go through the same setBlurEraserBitmap call as eraser results.
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .remove(FrameEditorActivity.getBlurEraserFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
                FrameEditorActivity.doRefreshPreview(FrameEditorActivity.this);
            }

            @Override
            public void onCloseRequested(boolean result) {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .remove(FrameEditorActivity.getBlurEraserFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
            }
        };
        // Brush results also go to setBlurEraserBitmap. After the brush transaction, a second
        // transaction runs on blurFragment when one exists.
        brushListener = new BrushFragment.Callback() {
            @Override
            public void onSave(Bitmap bitmap) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(bitmap);
                FrameEditorActivity.getBrushFragment(FrameEditorActivity.this).setSourceBitmap(null);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .remove(FrameEditorActivity.getBrushFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
                if (FrameEditorActivity.getBlurFragment(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                            .remove(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
                }
            }

            @Override
            public void onBack() {
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .remove(FrameEditorActivity.getBrushFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
            }
        };
    }

    /**
     * Static accessors like this one take the activity as an argument and return or set a single
     * field; the constructor's listeners reach state through them.
     */
    public static EraserView getEraserView(FrameEditorActivity activity) {
        return activity.eraserController;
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
        EraserView eraser = eraserController;
        if (eraser != null) {
            // The erase, restore and auto buttons send mode values 2, 3 and 4 to eraserView.
            eraser.setMode(2);
        }
        updateTabColors();
    }

    private void selectRestoreMode(View view) {
        EraserView eraser = eraserController;
        if (eraser != null) {
            eraser.setMode(3);
        }
        // Restore is tinted red_main while erase and auto get the default tint, for both icons and
        // labels.
        eraserButton.setColorFilter(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        redrawButton.setColorFilter(getResources().getColor(hairstyes.color.changer.R.color.red_main));
        cutButton.setColorFilter(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        tabTextOne.setTextColor(getResources().getColor(hairstyes.color.changer.R.color.red_main));
        eraserText.setTextColor(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        titleText.setTextColor(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        // Label styles are reset first and the chosen label is then set bold, the same order the
        // auto handler uses.
        resetTextStyles();
        // A null typeface lets Android use the default family in bold.
        tabTextOne.setTypeface(null, Typeface.BOLD);
    }

    public static CircleSizePaint getCircleSizePaint(FrameEditorActivity activity) {
        return activity.circleSizePaint;
    }

    /**
     * Unlike erase and restore, auto updates the highlight before setting the eraser mode; the end
     * state is the same.
     */
    private void selectAutoMode(View view) {
        eraserButton.setColorFilter(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        redrawButton.setColorFilter(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        cutButton.setColorFilter(getResources().getColor(hairstyes.color.changer.R.color.red_main));
        titleText.setTextColor(getResources().getColor(hairstyes.color.changer.R.color.red_main));
        eraserText.setTextColor(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        tabTextOne.setTextColor(getResources().getColor(hairstyes.color.changer.R.color.main_default_tint_icon));
        resetTextStyles();
        titleText.setTypeface(null, Typeface.BOLD);
        EraserView eraser = eraserController;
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
        applyFramePackage(savedState.getString("package"));
        selectCategoryTab(0);
    }

    public static StickerGridAdapter getStickerAdapter(FrameEditorActivity activity) {
        return activity.stickerAdapter;
    }

    private void updateFrameImageFragment() {
        String packageName = savedState.getString("package");
        // The fragment is found by the tag "frameImageFragment" and cached in the field even when
        // null. It is updated only when found and its isAdded() call returns true, and it is then
        // pointed at the package at position 0.
        FrameImageFragment fragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        frameImageFragment = fragment;
        if (fragment != null && fragment.isAdded()) {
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
        applyStickerPackage(savedState.getString("package"));
    }

    public static CropFragment getCropFragment(FrameEditorActivity activity) {
        return activity.cropFragment;
    }

    public static GlitchFragment getGlitchFragment(FrameEditorActivity activity) {
        return activity.glitchFragment;
    }

    private void selectPipMenu() {
        // 1 is menuPip; the button id is recorded after selectMenu runs.
        switchTab(1);
        selectedButtonId = hairstyes.color.changer.R.id.button_pip;
    }

    /**
     * Lets the listeners call refreshPreview; it runs after each applied crop, eraser or blur
     * result.
     */
    public static void doRefreshPreview(FrameEditorActivity activity) {
        activity.refreshEditor();
    }

    public static FilterFragment getFilterFragment(FrameEditorActivity activity) {
        return activity.filterFragment;
    }

    private void scrollMenu(LinearLayout layout) {
        // Scrolls the footer right by the measured width of child 1, or of child 0 when
        // reversedMenu is set; a child 240 px wide gives scrollTo(240, 0). getMeasuredWidth is 0
        // before the first layout pass, so an earlier call leaves the scroll at 0.
        footerScroll.scrollTo(layout.getChildAt(!reversedMenu ? 1 : 0).getMeasuredWidth(), 0);
    }

    /**
     * Returns the id it stores, so a caller can use the value in the same expression.
     */
    public static int setSelectedButtonId(FrameEditorActivity activity, int buttonId) {
        activity.selectedButtonId = buttonId;
        return buttonId;
    }

    private void scrollMenuToStart() {
        // fullScroll jumps the footer to its left edge.
        footerScroll.fullScroll(View.FOCUS_LEFT);
    }

    public static FrameLayout getStickerEditLayout(FrameEditorActivity activity) {
        return activity.stickerEditLayout;
    }

    public static EditorFragment getBlurFragment(FrameEditorActivity activity) {
        return activity.blurFragment;
    }

    public static SeekBar getMotionAngleSeekBar(FrameEditorActivity activity) {
        return activity.motionAngleSeekBar;
    }

    public static SeekBar getFocalVerticalSeekBar(FrameEditorActivity activity) {
        return activity.focalVerticalSeekBar;
    }

    public static TextView getSizeText(FrameEditorActivity activity) {
        return activity.sizeCountText;
    }

    public static TextView getHardnessText(FrameEditorActivity activity) {
        return activity.hardnessCountText;
    }

    public static StickerView getNewSticker(FrameEditorActivity activity) {
        return activity.newSticker;
    }

    public static StickerView setNewSticker(FrameEditorActivity activity, StickerView sticker) {
        activity.newSticker = sticker;
        return sticker;
    }

    public static BrushFragment getBrushFragment(FrameEditorActivity activity) {
        return activity.brushFragment;
    }

    public static BlurEraserFragment getBlurEraserFragment(FrameEditorActivity activity) {
        return activity.blurEraserFragment;
    }

    public static PipFragment getCutoutFragment(FrameEditorActivity activity) {
        return activity.cutoutFragment;
    }

    public static FilterFragment getFilterPanelFragment(FrameEditorActivity activity) {
        return activity.filterPanelFragment;
    }

    public static float getScaleValue(FrameEditorActivity activity) {
        return activity.bannerHeight;
    }

    public static boolean isDragging(FrameEditorActivity activity) {
        return activity.isDragging;
    }

    public static boolean setDragging(FrameEditorActivity activity, boolean dragging) {
        activity.isDragging = dragging;
        return dragging;
    }

    public static int getSelectedIndex(FrameEditorActivity activity) {
        return activity.selectedIndex;
    }

    public static int setSelectedIndex(FrameEditorActivity activity, int index) {
        activity.selectedIndex = index;
        return index;
    }

    public static int getStickerPosition(FrameEditorActivity activity) {
        return activity.colorIndex;
    }

    public static int getForegroundAlpha(FrameEditorActivity activity) {
        return activity.foregroundAlpha;
    }

    public static int setForegroundAlpha(FrameEditorActivity activity, int alpha) {
        activity.foregroundAlpha = alpha;
        return alpha;
    }

    /**
     * True while the opacity panel of a sticker is open.
     */
    public static boolean isAlphaMode(FrameEditorActivity activity) {
        return activity.glitchPanelOpen;
    }

    /**
     * True while the sticker eraser is open over the canvas.
     */
    public static boolean isEraserActive(FrameEditorActivity activity) {
        return activity.eraserController != null;
    }

    /**
     * True while the sticker edit mode is to outlast the deletion of its sticker.
     */
    public static boolean isKeepingEditMode(FrameEditorActivity activity) {
        return activity.stickerEditingActive;
    }

    public static boolean setToolsShown(FrameEditorActivity activity, boolean shown) {
        activity.tabItemActive = shown;
        return shown;
    }

    public static LinearLayout getStickerToolsLayout(FrameEditorActivity activity) {
        return activity.bottomPanel;
    }

    /**
     * The tool bar under the canvas; the menus below are the flipper's pages in menu order.
     */
    public static View getMainMenuLayout(FrameEditorActivity activity) {
        return activity.footerScroll;
    }

    public static View getFrameMenuLayout(FrameEditorActivity activity) {
        return activity.viewFlipper.getChildAt(activity.menuFrame);
    }

    public static View getPipMenuLayout(FrameEditorActivity activity) {
        return activity.viewFlipper.getChildAt(activity.menuPip);
    }

    public static View getFilterMenuLayout(FrameEditorActivity activity) {
        return activity.viewFlipper.getChildAt(activity.menuTools);
    }

    public static View getBlurMenuLayout(FrameEditorActivity activity) {
        return activity.viewFlipper.getChildAt(activity.menuBlur);
    }

    public static View getAdjustMenuLayout(FrameEditorActivity activity) {
        return activity.viewFlipper.getChildAt(activity.menuAdjust);
    }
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
            safeStartActivity(this, intent);
        }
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

    public static LinearLayout getMaskPanel(FrameEditorActivity activity) {
        return activity.bottomBar;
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

    public static StickerView getStickerView(FrameEditorActivity activity) {
        return activity.stickerView;
    }

    public static StickerView setStickerView(FrameEditorActivity activity, StickerView sticker) {
        activity.stickerView = sticker;
        return sticker;
    }

    public static StickerView getActiveSticker(FrameEditorActivity activity) {
        return activity.activeSticker;
    }

    public static StickerView setActiveSticker(FrameEditorActivity activity, StickerView sticker) {
        activity.activeSticker = sticker;
        return sticker;
    }

    public static StickerView.OnStickerActionListener getStickerListener(FrameEditorActivity activity) {
        return activity.stickerActionListener;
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

    public static FilterFragment getOverlayController(FrameEditorActivity activity) {
        return activity.filterPanelFragment;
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
        return activity.lastSize;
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
            initPatternList(categoryStickers = loadStickerItems(categoryNames.get(position), item.getType()), false);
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
        StickerAdapter.StickerViewHolder oldHolder = (StickerAdapter.StickerViewHolder) stickerRecycler.findViewHolderForAdapterPosition(oldPosition);
        if (oldHolder != null) {
            oldHolder.selectMask.setVisibility(View.INVISIBLE);
        }
        StickerAdapter.StickerViewHolder newHolder = (StickerAdapter.StickerViewHolder) stickerRecycler.findViewHolderForAdapterPosition(newPosition);
        if (newHolder != null) {
            newHolder.selectMask.setVisibility(View.VISIBLE);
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
        if (overlayAdapter.getSelectedPosition() != position) {
            if (position == 0) {
                overlayBitmap = null;
                filterPanelFragment.setInvertMask(false);
                filterPanelFragment.startRender();
                View view = editorView;
                if (view != null) {
                    // postInvalidate queues a redraw and may be called from any thread.
                    view.postInvalidate();
                }
                layout.setVisibility(View.GONE);
            } else {
                int resId = lastSize = item.resId;
                filterPanelFragment.setInvertMaskWithLevel(true, resId);
                filterPanelFragment.startRender();
                layout.setVisibility(View.VISIBLE);
            }
            overlayAdapter.setSelectedPosition(position);
        }
    }

    public static int setActiveIndex(FrameEditorActivity activity, int index) {
        activity.activeIndex = index;
        return index;
    }

    /**
     * Clears the layer list selection (-1 selects nothing) and hides the watermark.
     */
    private void resetPipSticker(StickerGridAdapter adapter, View itemView) {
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
        int size = getSharedPreferences(AppPrefs.prefsName, MODE_PRIVATE).getInt("sizeEraserSticker", 50);
        int hardness = getSharedPreferences(AppPrefs.prefsName, MODE_PRIVATE).getInt("hardnessEraser", 50);
        sizeSeekBar.setProgress(size);
        hardnessSeekBar.setProgress(hardness);
        eraserController.setSizeEraser((int) percentToValue(size, 0.0F, stickerView.stickerBitmap.getWidth() / 5));
        eraserController.setHardnessEraser(hardness);
    }

    public static boolean isEditingSticker(FrameEditorActivity activity) {
        return activity.editingSticker;
    }

    private void onBackgroundLoaded(Bitmap bitmap) {
        setFrameBitmap(bitmap);
    }

    public static boolean setEditingSticker(FrameEditorActivity activity, boolean editing) {
        activity.editingSticker = editing;
        return editing;
    }

    private void onGalleryClick(View view) {
        openShopForResult(2313);
    }

    public static int getFromFrameType(FrameEditorActivity activity) {
        return activity.fromFrameType;
    }

    private void onCutStickersClick(View view) {
        cutStickersShown = true;
        initPatternList(loadCutStickers(), true);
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
        refreshStickerViews();
        invalidateOverlay();
    }

    /**
     * Runs on the main thread after a frame decode. Passing null pip bitmaps to setPipBitmaps
     * clears any pip layer, so a new frame always starts without one.
     */
    private void onFrameLoaded(int position) {
        activeLayer = -1;
        setPipBitmaps(position, null, null);
        setTransparentMode(true);
    }

    public static HorizontalScrollView getFooterScroll(FrameEditorActivity activity) {
        return activity.footerScroll;
    }

    /**
     * If the type is neither 3 nor 0, nothing is decoded and no new background is applied.
     */
    private void loadFrameBitmap(StickerGridItem item, int position) {
        // Type 3 is a bundled asset, type 0 a downloaded file
        Bitmap bitmap = null;
        if (item.getType() == 3) {
            bitmap = loadAssetBitmap(item.getPathAssets());
        } else if (item.getType() == 0) {
            bitmap = BitmapFactory.decodeFile(item.getPathAssets());
        }
        final Bitmap loaded = bitmap;
        // The decode runs on a worker thread, so the UI update is posted to the main looper, where
        // views may be touched.
        new Handler(Looper.getMainLooper()).post(() -> {
            onFrameLoaded(position);
            onBackgroundLoaded(loaded);
        });
    }

    public final void hideBlurPanel() {
        blurPanelOpen = false;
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
        blurEnabled = false;
        bottomPanel.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Clears the selected state of every StickerView child of the sticker container; other child
     * types are skipped.
     */
    public final void deselectAllStickers() {
        FrameLayout container = frameContainer;
        if (container != null && container.getChildCount() > 0) {
            for (int i = 0; i < frameContainer.getChildCount(); i++) {
                View child = frameContainer.getChildAt(i);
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
        stickerEditContainer.removeView(eraserController);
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
        stickerEditContainer.removeView(this.blendView);
        this.blendView = null;
        blurToolsLayout.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.VISIBLE);
        isAdjusting = false;
    }

    /**
     * Both fields are made with Bitmap.createBitmap from the same input bitmap.
     */
    public final void setSourceBitmaps(Bitmap bitmap) {
        workingBitmap = Bitmap.createBitmap(bitmap);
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
            Bitmap oldPip = this.frameBitmap;
            if (oldPip != null) {
                oldPip.recycle();
            }
            this.frameBitmap = pipBitmap;
            Bitmap oldMask = this.originalBitmap;
            if (oldMask != null) {
                oldMask.recycle();
            }
            this.originalBitmap = pipMaskBitmap;
            EditorCanvasView canvasView = editorView;
            if (canvasView != null) {
                canvasView.reset();
                editorView.invalidate();
            }
            ImageUtils.doNothing(appContext);
            return;
        }
        this.frameBitmap = null;
        this.originalBitmap = null;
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
        blurPanelOpen = true;
        bottomPanel.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
        blurSeekBar.setProgress(ImageUtils.progressFromRadius(stickerView.getBlurSticker()));
    }

    public final void showMaskPanel() {
        blurEnabled = true;
        bottomPanel.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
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
        eraserController.setUndoRedoStageChangeListener(undoRedoListener);
        eraserController.setPipMatrix(photoMatrix);
        eraserController.setCallbackListener(this::invalidateOverlay);
        eraserController.postDelayed(this::restoreSliders, 50L);
        stickerEditContainer.addView(eraserController);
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
        isAdjusting = true;
        blendView = new StickerEditView(this, stickerView, stickerView.getSavedStickerBitmap());
        stickerView.setBitmapAlpha(0);
        stickerEditContainer.addView(blendView);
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
                if (ImageUtils.endsWithKnownExtension(files[i]) && files[i].contains(name)) {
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
                    if (!ImageUtils.endsWithKnownExtension(folders[i])) {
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
        File file = new File(getFilesDir(), "bg");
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
        try (InputStream in = assets.open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {}
        return bitmap;
    }

    /**
     * Marks the tapped cell as selected right away on the caller's thread, then decodes on a new
     * thread so the main thread is not blocked.
     */
    public final void loadFrameAsync(StickerGridItem item, int position) {
        frameAdapter.setSelectedPosition(position);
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
            rotation = ImageUtils.readExifOrientation(path);
        } catch (IOException e) {
            e.printStackTrace();
            rotation = 0;
        }
        return ImageUtils.correctOrientation(GalleryHelper.loadScaledBitmap(path, 0, 1000), path, rotation);
    }

    /**
     * Wires the back, eraser, redraw and effect controls of the toolbar to their click handlers.
     */
    public final void bindToolbarClicks() {
        backEraserButton.setOnClickListener(view -> onBackClick(view));
        eraserLayout.setOnClickListener(view -> selectEraseMode(view));
        redrawLayout.setOnClickListener(view -> selectRestoreMode(view));
        effectLayout.setOnClickListener(view -> selectAutoMode(view));
    }

    /**
     * fromFile chooses between loading from a file path and parsing path as a URI; both calls pass
     * maxSize and 1500 through to GalleryHelper.
     */
    public final Bitmap loadEditorBitmap(String path, int maxSize, boolean fromFile) {
        if (fromFile) {
            return GalleryHelper.loadScaledBitmap(path, maxSize, 1500);
        }
        return GalleryHelper.loadBitmapFromUri(this, Uri.parse(path), maxSize, 1500);
    }

    /**
     * A sticker picked in the sticker list is decoded from its asset (type 3) or its file and
     * added to the sticker layer.
     */
    @Override
    public void onStickerSelected(StickerGridItem item, int position) {
        Bitmap bitmap = item.getType() == 3 ? loadAssetBitmap(item.getPathAssets()) : BitmapFactory.decodeFile(item.getPathAssets());
        addBitmapSticker(bitmap, true);
    }

    /**
     * Adds bitmap as a new sticker on the sticker layer at the default scale; when select is true
     * it is selected as a touch would select it, so the sticker tools open on it.
     */
    public final void addBitmapSticker(Bitmap bitmap, boolean select) {
        StickerView sticker = new StickerView(this, bitmap, null, deleteIcon, zoomIcon, "", "",
                R.drawable.iic_flip, R.drawable.iic_addition);
        setupSticker(sticker);
        frameContainer.addView(sticker);
        scaleSticker(sticker);
        if (select) {
            selectSticker(sticker);
            stickerActionListener.onStickerSelected(sticker);
        }
    }

    /**
     * Gives a sticker the shared selection and edit-mode listeners before it enters the layer.
     */
    public final void setupSticker(StickerView sticker) {
        sticker.setTextAndStickerSelectedListner(ToolPanel.selectionListener(frameContainer));
        sticker.setStickerViewEditModeListener(stickerActionListener);
    }

    /**
     * Puts a loaded background behind the working image: it becomes the canvas's background layer.
     */
    public final void setFrameBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            backgroundBitmap = bitmap;
            editorView.invalidate();
        }
    }

    /**
     * Places a new watermark at the bottom right of the image's box, hidden until a watermark is
     * picked from its list.
     */
    public final void setWatermark(Bitmap bitmap) {
        if (bitmap == null || watermarkContainer == null) {
            return;
        }
        watermarkContainer.removeAllViews();
        float scale = Math.min((float) viewWidth / bitmap.getWidth(), 1.0F);
        waterMarkView = new WaterMarkView(this, bitmap, 0.0F, 0.0F, scale, true, () -> toggleWatermarkPanel());
        watermarkContainer.addView(waterMarkView);
        hasWaterMark = true;
    }

    /**
     * Rebuilds the watermark for the current working bitmap.
     */
    public final void refreshFrameSticker() {
        setWatermark(workingBitmap);
    }

    public final void hideWaterMark() {
        WaterMarkView watermark = this.waterMarkView;
        if (watermark != null) {
            watermark.setHidden(true);
        }
    }

    /**
     * The hair colour list colours the selected sticker with the picked colour.
     */
    public final void setupColorRecycler() {
        RecyclerView recyclerView = findViewById(R.id.rcv_hair_color);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        int[] colors = getResources().getIntArray(R.array.hair_colors);
        colorPickerAdapter = new ColorPickerAdapter(this, recyclerView, colors);
        colorPickerAdapter.setListener(new ColorPickerAdapter.ColorSelectListener() {
            @Override
            public void onColorChanged(int position, int selectedIndex) {
                onColorConfirmed(colors[position]);
            }

            @Override
            public void onColorConfirmed(int color) {
                if (stickerView != null) {
                    stickerView.setColorBitmap(createColorBitmap(stickerView.stickerBitmap, color));
                }
            }
        });
        recyclerView.setAdapter(colorPickerAdapter);
    }

    /**
     * A bitmap of bitmap's size filled with color, which tints the sticker where it is drawn.
     */
    public Bitmap createColorBitmap(Bitmap b, int color) {
        Bitmap out = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawColor(color);
        return out;
    }

    /**
     * Hides the tool panels below the canvas while a sticker is edited.
     */
    public final void hideBottomPanels() {
        viewFlipper.setVisibility(View.INVISIBLE);
        footerScroll.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes the sticker's other tool panels before the eraser's own panel is shown.
     */
    public final void hideToolbars() {
        eraserPanel.setVisibility(View.GONE);
        adjustPanel.setVisibility(View.GONE);
        alphaPanel.setVisibility(View.GONE);
        blurLayout.setVisibility(View.GONE);
        blurToolsLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Ends sticker editing: brings the tool panels back and, when apply is false, deselects the
     * stickers.
     */
    public final void finishWithBlur(boolean apply) {
        viewFlipper.setVisibility(View.VISIBLE);
        footerScroll.setVisibility(View.VISIBLE);
        stickerEditLayout.setVisibility(View.GONE);
        if (!apply) {
            deselectAllStickers();
        }
    }

    /**
     * Removes every StickerView child of the sticker layer, as removeTextStickerViews does for text.
     */
    public final void removeStickerViews() {
        for (int i = frameContainer.getChildCount() - 1; i >= 0; i--) {
            if (frameContainer.getChildAt(i) instanceof StickerView) {
                frameContainer.removeViewAt(i);
            }
        }
    }

    /**
     * The frame packs, listed like the cut-out sets.
     */
    public final List<StickerGridItem> loadPatternStickers() {
        return loadFramePacks();
    }

    /**
     * A background pack from the shop opens the background page on that pack's backgrounds.
     */
    public final void applyFramePackage(String packageName) {
        switchTab(1);
        selectedButtonId = R.id.button_pip;
        selectCategory(packageName);
    }

    /**
     * A "sticker" pack from the shop opens the sticker page with that pack's stickers listed.
     */
    public final void applyStickerPackage(String packageName) {
        switchTab(3);
        selectedButtonId = R.id.button_pip_sticker;
        editorView.prepareStickers();
        stickerSetAdapter.addItem(packageName);
    }

    /**
     * Loads the background at index of the listed pack, if the pack holds one there.
     */
    public final void selectCategoryTab(int index) {
        if (filteredStickers != null && index < filteredStickers.size()) {
            loadFrameAsync(filteredStickers.get(index), index);
        }
    }

    /**
     * The back arrow of a frame pack returns to the list of packs.
     */
    private void onPipTabClicked(View view) {
        backFrameView.setVisibility(View.GONE);
        updateStickers(this.cutoutStickers, true);
    }
    /*
     * Hosts a photo editor screen: it reads the launch extras into fields, loads the image being
     * edited, then opens whichever tool panel those extras ask for. readIntentArguments has to run
     * first, because loadEditorBitmap and applyIntentState both read savedState and the fields it
     * fills. Most tool launchers add a tagged fragment to a container and reuse an existing fragment
     * found under that tag. They hand it editedBitmap when that bitmap is usable and imageSource is 0
     * or 2, and workingBitmap otherwise. Sticker and frame pickers are built by listing asset or
     * on-disk folders into StickerGridItem lists. The eraser seek bars push values to the eraser view
     * and the preview ring, and save each value with AppUtils.saveInt.
     */

    /**
     * Wires four seek bars: size and hardness each get their own listener, while opacity and blur
     * share seekBarListener, so that field should be assigned before this runs.
     */
    public final void initSeekBarControls() {
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress updates are dropped while there is no eraser view, so dragging early
                // changes neither the eraser nor the saved preference.
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getEraserView(FrameEditorActivity.this).setSizeEraser(
                            (int) percentToValue(progress, 0.0F, FrameEditorActivity.getStickerView(FrameEditorActivity.this).stickerBitmap.getWidth() / 5));
                    FrameEditorActivity.getSizeText(FrameEditorActivity.this).setText(progress + "");
                    // The preview ring gets the raw progress, not the scaled value sent to the
                    // eraser.
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setSize(progress);
                    // Saved under this key so a later session can restore the slider position.
                    AppPrefs.saveInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    // The ring is shown with the eraser's current hardness and size, so it is
                    // correct before the first progress event arrives.
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setHardness(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setSize(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The ring is hidden whether or not an eraser view exists.
                FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setShow(false);
            }
        };
        sizeSeekBar.setOnSeekBarChangeListener(listener);

        SeekBar.OnSeekBarChangeListener hardnessListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    // Unlike size, hardness passes the raw progress straight to the eraser.
                    FrameEditorActivity.getEraserView(FrameEditorActivity.this).setHardnessEraser(progress);
                    FrameEditorActivity.getHardnessText(FrameEditorActivity.this).setText(progress + "");
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setHardness(progress);
                    AppPrefs.saveInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setHardness(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setSize(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setShow(false);
            }
        };
        hardnessSeekBar.setOnSeekBarChangeListener(hardnessListener);
        // Opacity and blur share one listener, so that listener must tell them apart by its
        // SeekBar argument.
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);

    }

    /**
     * Picks the source image from fromFrameType and always finishes with checkFrameLoaded, even
     * after an exception has been caught and printed.
     */
    public final void loadEditorBitmap() {
        hasMotionPanel = hasCutAssets();


        // True only when opened with the shop flag and a typeItem of "background"; because equals
        // is called on getString's result, typeItem must be present whenever shop is true.
        boolean isSticker = savedState.getBoolean("shop", false)
                && savedState.getString("typeItem").equals("background");
        if (fromFrameType == -3 || fromFrameType == -6) {
            if (hasMotionPanel) {

                Bitmap bgBitmap = null;
                if (isSticker) {
                    // A shop background starts from a blank 500x500 ARGB_8888 canvas instead of
                    // the first cut asset.
                    bgBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
                } else {
                    bgBitmap = loadCutBitmap();
                }
                setSourceBitmaps(bgBitmap);
                isCropMode = false;
                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }
            colorActive = true;
            try {
                // Reads the app-private file through openFileInput; if the file is missing, only
                // the stack trace is printed and workingBitmap keeps its earlier value.
                final Bitmap bitmap;
                try (FileInputStream in = openFileInput("tmp191119")) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // Mode -6 keeps the bitmap synchronously, while -3 posts the preview to the
                // current thread's Handler so it runs after the current message has finished.
                if (fromFrameType == -6) {
                    workingBitmap = bitmap;
                    isLoading = true;
                } else {
                    (new Handler()).post(() -> refreshPipView(bitmap));
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } else {
            try {
                workingBitmap = loadEditorBitmap(currentFrameName, imageOrientation, fromFile);
                // Narrow images are widened, so a 320 px wide bitmap goes through
                // ImageUtils.scaleTo500 and a 640 px one is kept as is.
                if (workingBitmap.getWidth() < 500) {
                    workingBitmap = ImageUtils.scaleTo500(workingBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        checkFrameLoaded();
    }

    /**
     * Highlights the grid position first, then decodes the resource and passes it with the same
     * position to applyBitmap.
     */
    public final void applyOverlayResource(int position, int resId) {
        if (stickerAdapter != null) {
            stickerAdapter.setSelectedPosition(position);
        }
        applyBitmap(BitmapFactory.decodeResource(this.getResources(), resId), position);
    }

    /**
     * overlayMatrix is reset just before the concat, so the returned matrix always equals
     * photoMatrix.
     */
    public Matrix getCombinedMatrix() {
        baseMatrix.reset();
        overlayMatrix.reset();
        baseMatrix.set(photoMatrix);
        baseMatrix.postConcat(overlayMatrix);
        return baseMatrix;
    }

    /**
     * Switches to tab 10 before the blur fragment is shown, then resets selectedButtonId to -1.
     */
    public final void applyBlur() {
        switchTab(10);
        if (editedBitmap != null && !editedBitmap.isRecycled() && (imageSource == 0 || imageSource == 2)) {
            showEffectFragment("blur", editedBitmap, null);
        } else {
            showEffectFragment("blur", workingBitmap, null);
        }
        selectedButtonId = -1;
    }

    /**
     * Type 3 lists the asset folder cut/<category>, type 0 lists the on-disk bg folder for the
     * category, and any other type returns an empty list; an IOException from the assets returns
     * whatever was gathered before it.
     */
    public final List<StickerGridItem> loadStickerItems(String categoryPath, int type) {
        if (!isAdjusting) previewImage.setVisibility(View.VISIBLE);
        List<StickerGridItem> items = new ArrayList<>();
        try {
            if (type == 3) {

                for (String name : getAssets().list("cut/" + categoryPath)) {
                    // Asset paths are relative, so category "x" and file "y.png" give
                    // "cut/x/y.png".
                    StickerGridItem item = new StickerGridItem(-1, "cut" + "/" + categoryPath + "/" + name);
                    item.setType(3);
                    items.add(item);
                }

            } else if (type == 0) {
                String folder = getFilesDir().getAbsolutePath() + "/bg/" + categoryPath;
                for (String name : new File(folder).list()) {
                    // Entries whose name contains ".io" are left out of the grid.
                    if (!name.contains(".io")) {
                        StickerGridItem item = new StickerGridItem(-1, folder + "/" + name);
                        item.setType(0);
                        items.add(item);
                    }
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Uses the same source-bitmap rule as applyBlur but does not switch tabs or touch
     * selectedButtonId.
     */
    public final void applyColorSplash() {
        if (editedBitmap != null && !editedBitmap.isRecycled() && (imageSource == 0 || imageSource == 2)) {
            showEffectFragment("colorSplash", editedBitmap, null);
        } else {
            showEffectFragment("colorSplash", workingBitmap, null);
        }
    }

    /**
     * Adds the tab views in list order; ViewGroup.addView rejects a view that already has a
     * parent, so this must run only once for a given list.
     */
    public final void addFrameViews() {
        for (int i = 0; i < tabViews.size(); i++) {
            frameContainer.addView(tabViews.get(i));
        }
    }

    /**
     * Frame assets are tagged type 3, the same type used for cut stickers, and their paths stay
     * relative to the asset root.
     */
    public final List<StickerGridItem> loadFrameItems(String folderName) {
        List<StickerGridItem> items = new ArrayList<>();
        try {
            for (String name : getAssets().list("frames/" + folderName)) {
                StickerGridItem gridItem = new StickerGridItem(-1, "frames/" + folderName + "/" + name);
                gridItem.setType(3);
                items.add(gridItem);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return items;
    }

    public final void applyIntentState() {
        boolean openSubMenu = false;

        // Shop launches are handled before the chain below and can set eraserMode and openSubMenu,
        // which the later branches read.
        if (savedState.getBoolean("shop", false)) {
            String type = savedState.getString("typeItem");
            if (type.equals("background")) {
                (new Handler()).postDelayed(() -> loadFramePackage(), 0L);
            } else if (type.equals("frame")) {
                // An existing frame fragment is looked up by its tag and opened again only when it
                // is absent or its isAdded() returns false.
                frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                if (frameImageFragment == null || !frameImageFragment.isAdded()) {
                    openFrameImageFragment();
                }
                // restoreFrameFragment runs 100 ms later; openSubMenu then stops the glow branch
                // from also showing the pip menu.
                new Handler().postDelayed(() -> updateFrameImageFragment(), 100L);
                openSubMenu = true;
            } else if (type.equals("sticker")) {
                // Setting eraserMode here later stops the isBlurActive branch from opening the
                // frame fragment.
                eraserMode = true;
                new Handler().postDelayed(() -> loadStickerPackage(), 50L);
            }
        }

        if (fromFrameType == -3) {
            new Handler().postDelayed(() -> selectPipMenu(), 100L);
        }

        if (glowEnabled && !openSubMenu) {
            showPipMenu();
        }

        boolean openMotion = savedState.getBoolean("openMotion", false);
        boolean openPIP = savedState.getBoolean("openPIP", false);
        boolean openGlitch = savedState.getBoolean("openGlitch", false);
        boolean openEffect = savedState.getBoolean("openSplash", false);
        boolean openBrush = savedState.getBoolean("openBrush", false);
        boolean openCrop = savedState.getBoolean("openCrop", false);
        boolean openBlur = savedState.getBoolean("openBlur", false);
        keepOriginal = savedState.getBoolean("openOverlay", false);
        String selectedSticker = savedState.getString("selectedSticker", null);

        if (openMotion) {
            closeMenu();
        } else if (openPIP) {
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
            openPipFragment();
        } else if (openGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
            openGlitchFragment();
        } else if (openEffect) {
            findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
            applyColorSplash();
        } else if (openBrush) {
            findViewById(R.id.button_pip_brush).setVisibility(View.VISIBLE);
            showBrushFragment();
        } else if (openCrop) {
            showCropFragment();
            showPipMenu();
        } else if (openBlur) {
            applyBlur();
        } else if (isBlurActive) {
            if (!eraserMode) {
                switchTab(10);
                selectedButtonId = -1;
                openFrameImageFragment();
            }
        } else if (keepOriginal) {
            showBlurFragment();
        } else if (selectedSticker != null && !selectedSticker.equals("")) {
            // Only the "_default_overlay" value restores a registry sticker; any other non-empty
            // name just shows the pip menu.
            if (selectedSticker.equals("_default_overlay")) {
                if (overlayAdapter != null) {
                    switchTab(8);
                    int pos = savedState.getInt("selectedStickerPos", -1);
                    // The saved position must be a valid registry index: with 3 stickers, pos 2 is
                    // applied and pos 3 is skipped.
                    if (pos >= 0 && StickerRegistry.stickers != null && StickerRegistry.stickers.size() > pos) {
                        StickerGridItem item = StickerRegistry.stickers.get(pos);
                        // The registry item's resId is what gets passed as the mask level before
                        // rendering starts.
                        filterPanelFragment.setInvertMaskWithLevel(true, item.resId);
                        filterPanelFragment.startRender();
                        overlayAdapter.setSelectedPosition(pos);
                        if (horizontalLayoutManager != null) {
                            horizontalLayoutManager.scrollToPosition(pos);
                        }
                    }
                }
            } else {
                showPipMenu();
            }
        } else {
            // Frame type 0 removes the overlay by its saved resource id and leaves frameMode at
            // -2; type 2 only shows the overlay menu; -2 switches to tab 10; other values change
            // nothing.
            int frameType = savedState.getInt("selectedFrameType", -1);
            savedState.getString("selectedPackFrame", null);
            if (frameType == 0) {
                int resId = savedState.getInt("selectedFrameRes", 0);
                removeOverlayAt(resId);
                showFrameOverlayMenu();
                if (frameType == 1) {
                    frameMode = -1;
                } else if (frameType == 0) {
                    frameMode = -2;
                }
            } else if (frameType == 2) {
                showFrameOverlayMenu();
            } else if (frameType == -2) {
                switchTab(10);
            }
        }

        // The hide flags are applied after routing, so they win: openGlitch together with
        // hideGlitch leaves the glitch button hidden.
        boolean hideEffect = savedState.getBoolean("hideEffect", false);
        boolean hideBlur = savedState.getBoolean("hideBlur", false);
        boolean hideGlitch = savedState.getBoolean("hideGlitch", false);

        if (hideEffect) findViewById(R.id.button_pip_blur_effect).setVisibility(View.GONE);
        if (hideBlur) findViewById(R.id.button_pip_blur).setVisibility(View.GONE);
        if (hideGlitch) findViewById(R.id.button_pip_glitch).setVisibility(View.GONE);

        if (isCropMode) {
            setToolbarMargins(0, 0, 0, 0);
        }

        // The footer first scrolls to the inner container after 500 ms, then to the end after 1500
        // ms.
        if (AppNameHolder.isFooterEnabled(FrameEditorActivity.this)) {
            LinearLayout innerLayout = findViewById(R.id.square_footer_inner_container);
            footerScroll.postDelayed(() -> scrollMenu(innerLayout), 500);
            footerScroll.postDelayed(() -> scrollMenuToStart(), 1500);
        }
    }

    /**
     * Brings the container to the front and reuses any fragment tagged "blur_fragment"; when one
     * already exists, the type, bitmap and bitmap2 arguments are not used, and the image follows
     * the editedBitmap rule instead.
     */
    public void showEffectFragment(String type, Bitmap bitmap, Bitmap bitmap2) {
        ((FrameLayout) findViewById(R.id.blur_fragment_container)).bringToFront();
        blurEraserFragment = (BlurEraserFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");
        if (blurEraserFragment == null) {
            blurEraserFragment = BlurEraserFragment.newInstance(type);
            blurEraserFragment.setListener(blurListener);

            // The check ignores case, and in this mode the sticker view and the editor's offsets
            // are also passed to the fragment.
            if (type.equalsIgnoreCase("eraser_sticker")) {
                blurEraserFragment.setStickerView(stickerView);
                blurEraserFragment.setTranslation(editorView.getOffsetX(), editorView.getOffsetY());
                // This listener replaces the blurListener set just above, so blurListener is not
                // used in the eraser_sticker mode.
                blurEraserFragment.setListener(new BlurEraserFragment.EditorListener() {
                    @Override
                    public void onImageReady(Bitmap bitmap) {
                        // When the image is ready, the pip flag is cleared, the pip sticker gets
                        // the new bitmap, and the scroll helper's image is cleared before the
                        // helper is passed to a committed fragment transaction.
                        FrameEditorActivity.setPipActive(FrameEditorActivity.this, false);
                        getStickerView(FrameEditorActivity.this).setBitmapSticker(bitmap);
                        getBlurEraserFragment(FrameEditorActivity.this).setImageBitmap(null);
                        getSupportFragmentManager().beginTransaction().remove(getBlurEraserFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
                    }

                    @Override
                    public void onCloseRequested(boolean clearData) {
                        getBlurEraserFragment(FrameEditorActivity.this).setImageBitmap(null);
                        getSupportFragmentManager().beginTransaction().remove(getBlurEraserFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
                    }
                });
            }
            // The overlay is set before the main image, and only when a second bitmap was given.
            if (bitmap2 != null) {
                blurEraserFragment.setOverlayBitmap(bitmap2);
            }
            blurEraserFragment.setImageBitmap(bitmap);
            getSupportFragmentManager().beginTransaction().add(R.id.blur_fragment_container, blurEraserFragment, "blur_fragment").commit();
        } else {
            blurEraserFragment.setListener(blurListener);
            if (editedBitmap != null && !editedBitmap.isRecycled() && (imageSource == 0 || imageSource == 2)) {
                blurEraserFragment.setImageBitmap(editedBitmap);
            } else {
                blurEraserFragment.setImageBitmap(workingBitmap);
            }
        }
    }


    /**
     * Returns the first file of the first folder under cut, or null when the asset listing or
     * opening throws an IOException.
     */
    public final Bitmap loadCutBitmap() {
        try {
            String[] folders = getAssets().list("cut");
            String filename = getAssets().list("cut/" + folders[0])[0];
            try (InputStream is = getAssets().open("cut/" + folders[0] + "/" + filename)) {
                return BitmapFactory.decodeStream(is);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches by substring and takes the first hit, so "ab" matches "cab" even when an exact "ab"
     * comes later; with no match, filteredStickers is left unchanged.
     */
    public final void selectCategory(String name) {
        // 1️⃣ Tìm vị trí category khớp
        int foundIndex = -1;
        for (int i = 0; i < categoryNames.size(); i++) {
            if (categoryNames.get(i).contains(name)) {
                foundIndex = i;
                break;
            }
        }

        // 2️⃣ Nếu tìm thấy thì load sticker tương ứng
        if (foundIndex != -1) {
            String categoryPath = categoryNames.get(foundIndex);
            // The item type comes from allStickers at the same index and decides whether
            // loadStickerItems lists assets or disk files.
            int type = allStickers.get(foundIndex).getType();
            filteredStickers = loadStickerItems(categoryPath, type);
            initPatternList(filteredStickers, false);
        }
    }

    public final void showMotionFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();

        // The fragment is looked up and then added under the tag "borderBitmapFragment", so an
        // existing instance is reused rather than created again.
        adjustFragment = (BorderBitmapFragment) getSupportFragmentManager().findFragmentByTag("borderBitmapFragment");
        if (adjustFragment == null) {
            adjustFragment = BorderBitmapFragment.newInstance();
        }
        adjustFragment.setBorderCallback(new BorderBitmapFragment.BorderCallback() {
        });

        if (editedBitmap != null && !editedBitmap.isRecycled() && (imageSource == 0 || imageSource == 2)) {
            adjustFragment.onBitmapReady(editedBitmap);
        } else {
            adjustFragment.onBitmapReady(workingBitmap);
        }


        // The launching extras are passed on through setArguments before the fragment is added.
        adjustFragment.setArguments(getIntent().getExtras());
        if (!adjustFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, adjustFragment, "borderBitmapFragment").commit();
        }
    }

    /**
     * Hides backFrameView and builds one grid item per subfolder of frames, using the folder's
     * first file as its path; frameNames keeps the folder order for later lookups.
     */
    public final List<StickerGridItem> loadFramePacks() {
        backFrameView.setVisibility(View.GONE);
        List<StickerGridItem> gridItems = new ArrayList<>();
        try {
            frameNames = getAssets().list("frames");
            if (frameNames != null && frameNames.length > 0) {
                for (int i = 0; i < frameNames.length; i++) {
                    try {
                        String folder = frameNames[i];
                        String[] files = getAssets().list("frames/" + folder);
                        String path = "frames" + "/" + folder + "/" + files[0];
                        StickerGridItem gridItem = new StickerGridItem(-1, path);
                        gridItem.setType(3);
                        gridItems.add(gridItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gridItems;
    }

    /**
     * Applies the effect to workingBitmap with frameParameter, then shows the pip effect fragment.
     */
    public void refreshFrame() {
        childFragment.applyEffect(workingBitmap, frameParameter);
        togglePipEffectFragment(true);
    }

    public final void showBrushFragment() {
        ((FrameLayout) findViewById(R.id.motion_fragment_container)).bringToFront();
        brushFragment = (BrushFragment) getSupportFragmentManager().findFragmentByTag("brushFragment");
        if (brushFragment == null) {
            brushFragment = BrushFragment.newInstance();
        }
        // Saving puts the brush result onto the editor view, dismisses the fragment, and then
        // refreshes the editor; going back only dismisses it.
        brushFragment.setCallback(new BrushFragment.Callback() {
            @Override
            public void onSave(Bitmap bitmap) {
                editorView.setBlurEraserBitmap(bitmap);
                getSupportFragmentManager().beginTransaction().remove(brushFragment).commitAllowingStateLoss();
                FrameEditorActivity.this.refreshEditor();
            }

            @Override
            public void onBack() {
                getSupportFragmentManager().beginTransaction().remove(brushFragment).commitAllowingStateLoss();
            }
        });


        if (editedBitmap != null && !editedBitmap.isRecycled() && (imageSource == 0 || imageSource == 2)) {
            brushFragment.setSourceBitmap(editedBitmap);
        } else {
            brushFragment.setSourceBitmap(workingBitmap);
        }

        brushFragment.setArguments(getIntent().getExtras());
        if (!brushFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, brushFragment, "brushFragment").commit();
        }
    }

    /**
     * The bitmap every tool starts from: editedBitmap while it is usable and imageSource is 0 or 2,
     * otherwise workingBitmap.
     */
    public final Bitmap currentBitmap() {
        if (editedBitmap != null && !editedBitmap.isRecycled() && (imageSource == 0 || imageSource == 2)) {
            return editedBitmap;
        }
        return workingBitmap;
    }

    /**
     * Opens the crop tool on the working bitmap; cropListener crops the canvas or closes the tool.
     */
    public final void showCropFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
        }
        cropFragment.setCropListener(cropListener);
        cropFragment.setBitmap(workingBitmap);
        if (!cropFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, cropFragment, "crop_fragment").commitAllowingStateLoss();
        }
    }

    /**
     * Opens the lasso cut tool; the bitmap it applies replaces the working bitmap.
     */
    public final void showBlurFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();
        blurFragment = (EditorFragment) getSupportFragmentManager().findFragmentByTag("blur_editor_fragment");
        if (blurFragment == null) {
            blurFragment = EditorFragment.newInstance();
        }
        blurFragment.setListener(new EditorFragment.EditCallback() {
            @Override
            public void onApply(Bitmap bitmap) {
                editorView.setBlurEraserBitmap(bitmap);
                getSupportFragmentManager().beginTransaction().remove(blurFragment).commitAllowingStateLoss();
                refreshEditor();
            }

            @Override
            public void onFinish(boolean hasApply) {
                getSupportFragmentManager().beginTransaction().remove(blurFragment).commitAllowingStateLoss();
            }
        });
        blurFragment.setBitmap(currentBitmap());
        if (!blurFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, blurFragment, "blur_editor_fragment").commitAllowingStateLoss();
        }
    }

    /**
     * Shows the filter panel that showAdjustFragment created, adding it the first time.
     */
    public final void openAdjustmentFragment() {
        findViewById(R.id.adjust_fragment_container).bringToFront();
        if (filterPanelFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(filterPanelFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.adjust_fragment_container, filterPanelFragment, "adjust_fragment").commitAllowingStateLoss();
        }
    }

    /**
     * Opens the focal, motion and radial blur tool; its saved bitmap replaces the working bitmap.
     */
    public void showEffectFragment() {
        findViewById(R.id.motion_fragment_container).bringToFront();
        effectFragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("effect_fragment");
        if (effectFragment == null) {
            effectFragment = EffectFragment.newInstance();
        }
        effectFragment.setSourceBitmap(currentBitmap());
        effectFragment.setListener(new EditorFragment.EditCallback() {
            @Override
            public void onApply(Bitmap bitmap) {
                editorView.setBlurEraserBitmap(bitmap);
                getSupportFragmentManager().beginTransaction().remove(effectFragment).commitAllowingStateLoss();
                refreshEditor();
            }

            @Override
            public void onFinish(boolean hasApply) {
                getSupportFragmentManager().beginTransaction().remove(effectFragment).commitAllowingStateLoss();
            }
        });
        if (!effectFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, effectFragment, "effect_fragment").commitAllowingStateLoss();
        }
    }

    /**
     * The shop answers with RESULT_OK and the chosen pack under "is_use_sticker".
     */
    public final void openShopForResult(int requestCode) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", requestCode);
        safeStartActivityForResult(this, intent, requestCode);
    }

    /**
     * getExtras must return a non-null Bundle, because every later getInt and getBoolean call
     * reads from it. fromFrame defaults to 0 and hideFrame to false, and isCropMode is set true on
     * every launch.
     */
    public final void readIntentArguments() {
        savedState = getIntent().getExtras();
        fromFrameType = savedState.getInt("fromFrame", 0);
        currentFrameName = savedState.getString("selectedImagePath");
        // The MAX_SIZE extra is stored in currentIndex.
        currentIndex = savedState.getInt("MAX_SIZE");
        imageOrientation = savedState.getInt("orientationImage");
        fromFile = savedState.getBoolean("fromFile");
        colorActive = savedState.getBoolean("hideFrame", false);
        isCropMode = true;
    }

    public void pickImageFromGallery(int requestCode) {
        final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            safeStartActivityForResult(this, Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }

    }
    /*
     * Android activity behind a photo editor screen where frames, overlays, stickers and watermarks
     * are placed over an image. Its init methods look up views with findViewById and store them in
     * public fields that later methods read, so the matching init must run before any method that uses
     * a field. For example, initContainers must run before selectSticker or removeTextStickerViews, and
     * initStickerEditViews before resetEditMode. Taps on lists and seek bars are routed through
     * adapters and the shared seekBarListener into helper methods. Panel state is kept by pairing
     * switchTab calls with selectedButtonId. Saving is handed to SaveImageTask.
     */

    /**
     * Watches a view group for new children and hooks each DecorateView so that, when a finger
     * lifts, the view's data records the current combined matrix as its save matrix.
     * Installed on frameContainer by initContainers. Every DecorateView added after that gets a
     * touch-up hook. Views added before the listener was set are not hooked.
     * For each DecorateView added to the watched group, attaches a touch-up listener. When a touch
     * ends, the listener stores the activity's combined matrix as the item's image save matrix,
     * which applyStickerMatrices later requires to be non-null.
     * Attaches a touch-up listener to every DecorateView added to the watched container. Other
     * child types are ignored, and nothing is done when a child is removed.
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
                        // Taken at touch-up, so the stored matrix always matches the last
                        // transform the user left the decoration in.
                        // The matrix is read when the finger lifts, not when the view is added, so
                        // pans or zooms made after the decoration was placed are included.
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
                this::onExitConfirmed);
    }

    /**
     * Sizes the shop container to full width and to the panel height from
     * DisplayUtils. It then fixes the drawing order, wires the pip seek bars and restores helper
     * state only after recreation.
     */
    public final void initLayout(Bundle bundle) {
        FrameLayout fram_shop = findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams layoutParams = fram_shop.getLayoutParams();
        layoutParams.height = DisplayUtils.getPanelHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    FrameEditorActivity.getFooterScroll(FrameEditorActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    FrameEditorActivity.getFooterScroll(FrameEditorActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                FrameEditorActivity.setSelectedIndex(FrameEditorActivity.this, FrameEditorActivity.getFooterScroll(FrameEditorActivity.this).getHeight());
            }
        });
        this.footerScroll.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        // frameIndex is used as a view id here. If it matches no view, findViewById returns null
        // and bringToFront throws.
        findViewById(this.textContainerId).bringToFront();
        this.frameHelper = new FrameHelper();
        this.brushPanel = new ToolPanel();
        // Both helpers are created just above, so the null checks always pass. Whether state is
        // restored depends only on a non-null bundle.
        if (bundle != null) {
            if (this.frameHelper != null) {
                this.frameHelper.restoreState(this.hostActivity, this.frameContainer, this.textContainerId);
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

        // refreshStickerViews is posted to the main thread and is not awaited. setupColorRecycler
        // and updatePipStickerButton run on the calling thread before it.
        new Handler(Looper.getMainLooper()).post(() -> refreshStickerViews());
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
        this.stickerEditContainer = findViewById(R.id.fl_eraser_sticker);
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
        this.circleSizePaint = findViewById(R.id.circleSize);
        this.circleSizePaint.setShow(false);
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
        initSeekBarControls();
        bindToolbarClicks();
        ImageUtils.tintSeekBar(this, this.opacitySeekBar);
    }

    /**
     * Shows an interstitial, and only in its callback passes the uri to startSaveAndShare. No
     * image is loaded in this method itself.
     */
    public void loadImageFromUri(Uri uri) {
        AdHelper.showInterstitialWithFlag(this, () -> {
            openSaveAndShare(uri);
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

        this.gridLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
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
    public final void removeTextStickerViews() {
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
            setPipBitmaps(count, null, null);
            setTransparentMode(true);
            refreshFrameSticker();
            return;
        }
        setPipBitmaps(count, selectedBmp, createBlackBitmap(selectedBmp));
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
            onStickerItemClick(isSticker, item, position);
        });
        frameAdapter.setSelectionListener((oldCat, newCat) -> {
            moveSelectionIndicator(oldCat, newCat);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.ilayout_animation_fall_down);
        if (isSticker) {
            backgroundButton.setVisibility(View.GONE);
            findViewById(R.id.btnAddBackground).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnAddBackground).setVisibility(View.GONE);
            backgroundButton.setVisibility(View.VISIBLE);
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
        showMotionFragment();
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
        this.overlayAdapter = new StickerGridAdapter(StickerRegistry.stickers, this, card);
        this.overlayAdapter.setRoundedCorners(false);
        this.overlayAdapter.setShowBackground(false);
        this.overlayAdapter.setDimmed(true);
        // Taps pass the transparency container along, so applyLayoutTab can work on it.
        this.overlayAdapter.setItemClickListener((item, position) -> {
            applyLayoutTab(container, item, position);
        });
        this.horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = findViewById(R.id.rcv_overlay_list);
        recyclerView.setLayoutManager(this.horizontalLayoutManager);
        recyclerView.setAdapter(this.overlayAdapter);
        // The same registry list is the one removeOverlayAt picks a frame from by position.
        this.stickerAdapter = this.overlayAdapter;
        this.stickerList = recyclerView;
        SeekBar skb_overlay_transparent = findViewById(R.id.skb_overlay_transparent);
        ImageUtils.tintSeekBar(this, skb_overlay_transparent);
        // Opacity is sent only when the drag ends, so there is one update per gesture and none
        // while the thumb moves.
        skb_overlay_transparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                FrameEditorActivity.getFilterPanelFragment(FrameEditorActivity.this).setOverlayAlpha(progress);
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
        this.editorView.prepareStickers();
    }
    /*
     * Drives a full-screen photo editor. onCreate builds the views and state through a fixed run of
     * setup calls. myClickHandler sends each toolbar click either to a page of the view flipper,
     * recording the button in selectedButtonId, or to an overlay fragment or direct editor action.
     * onActivityResult dispatches results from other activities by request code, and some clicks start
     * chains that come back here, such as 9 then 10 for cut stickers. onBackPressed closes one open
     * panel or fragment per press, in a fixed priority, before it falls back to the discard dialog.
     */

    /**
     * Dispatches toolbar clicks by view id. Buttons that show a flipper page store their id in
     * selectedButtonId, while one-shot actions reset it to -1 and usually return the flipper to
     * page 10, the page onBackPressed treats as the root.
     */
    public void myClickHandler(View view) {
        // Runs before any dispatch, so an open PiP editor is always closed before the clicked
        // action starts.
        closePipEditor(false);
        StickerView sticker = stickerView;
        // Deselects the current sticker so its selection frame does not stay on while another tool
        // is used.
        if (sticker != null) {
            sticker.setViewSelected(false);
        }
        int id = view.getId();
        // This check comes before every id test, so tapping the active button toggles it off. For
        // example, button_overlay shows page 8 and stores its id, and a second tap returns to page
        // 10 and stores -1.
        if (selectedButtonId == id) {
            switchTab(10);
            selectedButtonId = -1;
        } else if (id == R.id.button_frame_overlay) {
            switchTab(10);
            selectedButtonId = -1;
            // The overlay fragment opens over page 10, and the button is not recorded, so a repeat
            // tap opens the fragment again instead of toggling.
            openFrameImageFragment();
        } else if (id == R.id.button_overlay) {
            switchTab(8);
            selectedButtonId = id;
        } else if (id == R.id.button_pip_sticker) {
            // Saves the sticker index that was current before the sticker page opens.
            previousStickerIndex = stickerIndex;
            if (isCropMode) {
                // In crop mode the sticker bitmaps are reset through setPipBitmaps(0, null,
                // null) before page 3 is shown.
                setPipBitmaps(0, null, null);
            }
            switchTab(3);
            selectedButtonId = id;
            EventLogger.logEvent(this, "Frame-Sticker");
            editorView.prepareStickers();
        } else if (id == R.id.button_pip_text) {
            switchTab(10);
            FrameHelper helper = frameHelper;
            // With no frameHelper, the text tool does nothing apart from switching to page 10 and
            // logging.
            if (helper != null) {
                helper.addText(hostActivity, frameContainer, textStyle);
            }
            selectedButtonId = -1;
            EventLogger.logEvent(this, "Frame-Text");
        } else if (id == R.id.button_pip_adj) {
            switchTab(10);
            openAdjustmentFragment();
            selectedButtonId = -1;
            EventLogger.logEvent(this, "Frame-Adjustment");
        } else if (id == R.id.button_pip) {
            switchTab(1);
            selectedButtonId = id;
            EventLogger.logEvent(this, "Frame-FrameBtn");
        } else if (id == R.id.button_save_pip_image) {
            // Outside crop mode this forces the plain save path. In crop mode an active sticker
            // edit is finished instead of saving the frame.
            if (!isCropMode) {
                editingSticker = false;
            }
            if (editingSticker) {
                // Order matters here: the matrix is reset and the flag cleared before the sticker
                // views are removed and finishWithBlur(true) runs.
                editorView.resetMatrix();
                editingSticker = false;
                removeTextStickerViews();
                finishWithBlur(true);
            } else {
                saveFrame(saveIndex);
            }
        } else if (id == R.id.button_cancel_pip_image) {
            // Same mode rule as save: cancelling a sticker edit in crop mode restores the matrix
            // and edit mode, and any other cancel asks whether to discard.
            if (!isCropMode) {
                editingSticker = false;
            }
            if (editingSticker) {
                editorView.resetMatrix();
                resetEditMode();
            } else {
                showDiscardDialog();
            }
        } else if (id == R.id.button_pip_layout) {
            switchTab(2);
            selectedButtonId = id;
            EventLogger.logEvent(this, "Frame-Tool");
        } else if (id == R.id.button_straighten_rotate_left) {
            // Each rotate and flip button maps to one setScaleMatrix code: 3 for rotate left, 2
            // for rotate right, 4 for horizontal flip and 5 for vertical flip.
            editorView.setScaleMatrix(3);
        } else if (id == R.id.button_straighten_rotate_right) {
            editorView.setScaleMatrix(2);
        } else if (id == R.id.button_straighten_flip_horizontal) {
            editorView.setScaleMatrix(4);
        } else if (id == R.id.button_straighten_flip_vertical) {
            editorView.setScaleMatrix(5);
        } else if (id == R.id.button_pip_crop) {
            switchTab(10);
            showCropFragment();
            selectedButtonId = -1;
            EventLogger.logEvent(this, "Frame-Crop");
        } else if (id == R.id.button_pip_blur) {
            applyBlur();
        } else if (id == R.id.button_pip_brush) {
            showBrushFragment();
        } else if (id == R.id.btnFrameEditorBorderBitmap) {
            showMotionFragment();
        } else if (id == R.id.button_pip_blender) {
            switchTab(4);
            selectedButtonId = id;
        } else if (id == R.id.btn_sticker_shop) {
            // Request code 2311 comes back to the shop branch of onActivityResult, which refreshes
            // or extends stickerSetAdapter.
            openShopForResult(2311);
        } else if (id == R.id.button_pip_cut) {
            switchTab(10);
            selectedButtonId = -1;
            // Starts a chain: the pick returns with code 9, which launches CutActivity with code
            // 10, and the code 10 result is decoded and added as a sticker.
            pickImageFromGallery(9);
        } else if (id == R.id.button_pip_dispersion) {
            // Dispersion only returns to page 10 and clears the selection; no other action is
            // taken here.
            switchTab(10);
            selectedButtonId = -1;
        } else if (id == R.id.button_pip_motion) {
            showMotionFragment();
        } else if (id == R.id.button_pip_watermark) {
            switchTab(6);
            selectedButtonId = id;
        } else if (id == R.id.button_pip_pip) {
            openPipFragment();
        } else if (id == R.id.button_pip_glitch) {
            openGlitchFragment();
        } else if (id == R.id.button_pip_color) {
            applyColorSplash();
        } else if (id == R.id.button_pip_blur_effect) {
            showEffectFragment();
        } else if (id == R.id.btn_sticker_echo) {
            switchTab(9);
            selectedButtonId = id;
        } else {
            // Ids not matched above go to childFragment only while its isAdded() returns true;
            // otherwise the click is ignored.
            if (childFragment != null && childFragment.isAdded()) {
                childFragment.myClickHandler(view);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the no-title and fullscreen
        // requests come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iactivity_frame);

        // initialize UI and handlers
        initViews();
        initStickerEditViews();
        // Intent arguments are read early, while applyIntentState runs last, after every view and
        // fragment setup call has completed.
        readIntentArguments();
        initStickerSeekBars();
        setupFrameViews();
        loadEditorBitmap();
        if (isFinishing()) {
            return;
        }
        setupPipViews();
        showAdjustFragment();
        initContainers();
        initOverlayList();
        setupFrameOverlay();
        initWatermarkViews();
        releaseResources();
        // Only this step receives the saved instance state; the other setup calls take no
        // arguments.
        initLayout(savedInstanceState);
        applyIntentState();

        // tint
        ImageUtils.tintSeekBar(this, sizeSeekBar);
        ImageUtils.tintSeekBar(this, hardnessSeekBar);
        ImageUtils.tintSeekBar(this, blurSeekBar);
        TintHelper.tintImageButton(this, (ImageButton) findViewById(R.id.button_cancel_pip_image));
        // The save button gets the same red_main tint that switchToStickerMode applies to the done
        // icon.
        TintHelper.tintImageButtonWith(this, (ImageButton) findViewById(R.id.button_save_pip_image), R.color.red_main);

    }

    /**
     * Binds the flipper, the preview image and the add buttons, and creates the matrices, lists,
     * animations and handle icons that the tools read before any of them runs.
     */
    public final void setupFrameViews() {
        this.viewFlipper = findViewById(R.id.pip_view_flipper);
        this.previewImage = findViewById(R.id.imv_pip_preview);
        this.backgroundButton = findViewById(R.id.btn_add_cut_sticker);
        this.backgroundButton.setOnClickListener(v -> onCutStickersClick(v));
        findViewById(R.id.btnAddBackground).setOnClickListener(v -> onGalleryClick(v));
        this.slideInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        this.slideOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        this.fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        this.baseMatrix = new Matrix();
        this.overlayMatrix = new Matrix();
        this.photoMatrix = new Matrix();
        this.categoryNames = new ArrayList<>();
        this.tabViews = new ArrayList<>();
        this.deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.iic_delete);
        this.zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.iic_zoom);
        this.activeLayer = -1;
    }

    /**
     * Puts the canvas view into the editor container, beneath the sticker and watermark layers.
     */
    public final void setupPipViews() {
        this.editorView = new EditorCanvasView(this.hostActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.editorContainer.addView(this.editorView, 0, layoutParams);
    }

    /**
     * Creates the filter panel on the working bitmap; openAdjustmentFragment shows it, and its
     * renders come back as the edited bitmap that the canvas shows.
     */
    public final void showAdjustFragment() {
        this.filterPanelFragment = FilterFragment.newInstance();
        this.filterPanelFragment.attachActivity(this);
        this.filterPanelFragment.setApplying(true);
        this.filterPanelFragment.setSourceBitmap(this.workingBitmap);
        this.filterPanelFragment.setPreviewListener(new FilterFragment.OnPreviewListener() {
            @Override
            public void renderFinished(Bitmap bitmap) {
                onFilterPreview(bitmap);
            }

            @Override
            public void onPreviewChanged(Bitmap preview) {
                onFilterPreview(preview);
            }
        });
    }

    public final void onFilterPreview(Bitmap bitmap) {
        // The panel's result may be see-through (its strength slider), so the photo lies beneath
        // it; a render overtaken by a newer source comes back empty.
        Bitmap shown = null;
        if (bitmap != null) {
            shown = this.workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(shown).drawBitmap(bitmap, 0, 0, null);
        }
        this.editedBitmap = shown;
        if (this.editorView != null) {
            this.editorView.postInvalidate();
        }
    }

    /**
     * Lists the cut-out sets once, so that the category lookups of selectCategory find them.
     */
    public final void releaseResources() {
        this.allStickers = loadCutStickers();
        initPatternList(this.allStickers, true);
    }

    public final void setFlipperAnimations(Animation in, Animation out) {
        this.viewFlipper.setInAnimation(in);
        this.viewFlipper.setOutAnimation(out);
    }

    /**
     * Builds the watermark picker over stickerItems with the watermark item layout and preselects
     * position 0. A tap moves the selection and sets the watermark view non-interactive, and
     * applyButton hands the adapter to resetPipSticker.
     */
    public final void setupWatermarkList() {
        StickerGridAdapter adapter = new StickerGridAdapter(stickerItems, this, R.layout.iitem_watermark);
        adapter.setRoundedCorners(true);
        adapter.setFetchImages(false);
        adapter.setShowBackground(false);
        adapter.setSelectedPosition(0);
        adapter.setItemClickListener((item, position) -> {
            adapter.setSelectedPosition(position);
            getWaterMarkView(FrameEditorActivity.this).setHidden(false);
        });
        colorRecycler.setAdapter(adapter);
        colorRecycler.setItemAnimator( new DefaultItemAnimator());
        // Called after the adapter is attached to colorRecycler.
        refreshFrameSticker();
        applyButton.setOnClickListener(v -> resetPipSticker(adapter, v));
    }

    /**
     * Shows the frame image fragment in its own container. An existing instance is reused, and a
     * new one is created and added under the "frameImageFragment" tag only when none comes back.
     * In both cases it gets a fresh callback and the current preview bitmap.
     */
    public final void openFrameImageFragment(){
        FrameImageFragment.Callback frameImageFragmentCallback = new FrameImageFragment.Callback() {
            @Override
            public void onFinish(boolean isSuccess) {
                // On finish, whatever the isSuccess value, the fragment returned by
                // getFrameImageFragment goes through the manager's remove(...).commitAllowingStateLoss() chain.
                getSupportFragmentManager().beginTransaction().remove(getFrameImageFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
            }
        };
        FrameLayout frameLayout = findViewById(R.id.frame_image_fragment_container);
        // Raises the container above its siblings so the fragment is drawn over the editor.
        frameLayout.bringToFront();
        frameImageFragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");

        if (frameImageFragment == null) {
            frameImageFragment = new FrameImageFragment();
            // Picks the preview source: for example, with imageSource 1, or with editedBitmap
            // recycled, the fragment gets workingBitmap.
            if(editedBitmap != null && !editedBitmap.isRecycled()) {
                if (imageSource == 0 || imageSource == 2) {
                    frameImageFragment.setPreviewBitmap(editedBitmap);
                }else {
                    frameImageFragment.setPreviewBitmap(workingBitmap);
                }
            }else {
                frameImageFragment.setPreviewBitmap(workingBitmap);
            }
            frameImageFragment.setCallback(frameImageFragmentCallback);
            // Only a newly created fragment receives the intent extras through setArguments; a reused one
            // keeps the extras it already has.
            frameImageFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.frame_image_fragment_container, frameImageFragment, "frameImageFragment").commit();
        } else {
            // A reused fragment is not added again; only its callback and preview bitmap are
            // refreshed.
            frameImageFragment.setCallback(frameImageFragmentCallback);
            if(editedBitmap != null && !editedBitmap.isRecycled()) {
                if (imageSource == 0 || imageSource == 2) {
                    frameImageFragment.setPreviewBitmap(editedBitmap);
                }else{
                    frameImageFragment.setPreviewBitmap(workingBitmap);
                }
            }else {
                frameImageFragment.setPreviewBitmap(workingBitmap);
            }
        }
    }

    /**
     * Has an effect only in crop mode: it hides the bottom panels, turns the save button into a
     * red done icon, titles the header "Sticker" and refreshes the watermark.
     */
    public final void switchToStickerMode() {
        if(isCropMode) {
            hideBottomPanels();
            ImageButton doneBtn = findViewById(R.id.button_save_pip_image);
            doneBtn.setImageDrawable(getResources().getDrawable(R.drawable.iic_done));
            doneBtn.setColorFilter(getResources().getColor(R.color.red_main));

            TextViewToobarFont textViewHeader = findViewById(R.id.textView_header);
            textViewHeader.setText("Sticker");

            refreshFrameSticker();
        }
    }

    /**
     * Opens the glitch editor in motion_fragment_container under the "glitch_fragment" tag. It
     * follows the same reuse and bitmap-selection rules as openFrameImageFragment.
     */
    public final void openGlitchFragment () {
        EditorFragment.EditCallback callback = new EditorFragment.EditCallback() {
            @Override
            public void onApply(Bitmap bitmap) {
                // The applied bitmap goes to the editor view as its blur-eraser bitmap. Then the
                // fragment from getFilterFragment is passed to remove(...).commitAllowingStateLoss(), and the editor is
                // refreshed.
                editorView.setBlurEraserBitmap(bitmap);
                getSupportFragmentManager().beginTransaction().remove(getGlitchFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
                FrameEditorActivity.this.refreshEditor();
            }

            @Override
            public void onFinish(boolean isSuccess) {
                getSupportFragmentManager().beginTransaction().remove(getGlitchFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
            }
        };
        FrameLayout frameLayout = findViewById(R.id.motion_fragment_container);
        frameLayout.bringToFront();
        glitchFragment = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        if (glitchFragment == null) {
            glitchFragment = new GlitchFragment();
            if(editedBitmap != null && !editedBitmap.isRecycled()) {
                if (imageSource == 0 || imageSource == 2) {
                    glitchFragment.setSourceBitmap(editedBitmap);
                }else {
                    glitchFragment.setSourceBitmap(workingBitmap);
                }
            }else {
                glitchFragment.setSourceBitmap(workingBitmap);
            }
            glitchFragment.setCallback(callback);
            // As with the frame image fragment, only a new instance receives the intent extras.
            glitchFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, glitchFragment, "glitch_fragment").commit();
        } else {
            glitchFragment.setCallback(callback);
            if(editedBitmap != null && !editedBitmap.isRecycled()) {
                if (imageSource == 0 || imageSource == 2) {
                    glitchFragment.setSourceBitmap(editedBitmap);
                }else {
                    glitchFragment.setSourceBitmap(workingBitmap);
                }
            }else {
                glitchFragment.setSourceBitmap(workingBitmap);
            }
        }

    }

    /**
     * Dispatches each returning result by request code. A branch runs only for its expected result
     * code, and any unmatched pair is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2311 && resultCode == RESULT_OK) {
            if(data != null) {
                String selectionPath = data.getStringExtra("is_use_sticker");
                boolean isDownloadCompleted = data.getBooleanExtra("is_download_completed", false);
                // After a completed download, the index of the chosen path is looked up before the
                // adapter refresh and then selected after it. Otherwise a non-empty path is simply
                // appended.
                if(isDownloadCompleted){
                    if(stickerSetAdapter != null) {
                        int selectionIndex = stickerSetAdapter.findItemIndex(selectionPath);
                        stickerSetAdapter.refresh();
                        stickerSetAdapter.selectItem(selectionIndex);
                    }
                } else {
                    if (selectionPath != null && !selectionPath.equals("")) {
                        if(stickerSetAdapter != null) {
                            stickerSetAdapter.addItem(selectionPath);
                        }
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            // The orientation is read from the picked URI before the picker processes the result,
            // and the callback captures it to forward as "orientationImage".
            int orientation = GalleryHelper.readOrientation(this, data.getData());
            PhotoPicker imagePicker = new PhotoPicker(this);
            imagePicker.setCallback(new PhotoPicker.PhotoPickerCallback() {
                @Override
                public void onPhotoPicked() {
                    Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                    intent.putExtra("path", imagePicker.filePath);
                    intent.putExtra("orientationImage", orientation);
                    // from -2 and request code 10 route the cut result back to the code 10 branch
                    // below.
                    intent.putExtra("from", -2);
                    startActivityForResultLogged(FrameEditorActivity.this, intent, 10);
                }

                @Override
                public void onLoadingStarted() {
                    // Shows the helper from getProgressHelper while picking runs, and onLoadingFinished
                    // hides it again.
                    getProgressHelper(FrameEditorActivity.this).show();
                }

                @Override
                public void onLoadingFinished() {
                    getProgressHelper(FrameEditorActivity.this).hide();
                }

                // Logs the call, then starts the activity unless the intent is null.
                public void startActivityForResultLogged(FragmentActivity activity, Intent intent, int code) {
                    Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
                    if (intent == null) {
                        return;
                    }
                    activity.startActivityForResult(intent, code);
                }
            });
            imagePicker.handleResult(data, 9);
        }
        else if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                // Decodes the sticker bitmap from the app-private file with this name and adds it
                // with true. A missing file is only logged, so no sticker is added.
                String fileName = "tmp191119";
                Bitmap b;
                try (FileInputStream fis = openFileInput(fileName)) {
                    b = BitmapFactory.decodeStream(fis);
                }
                addBitmapSticker(b, true);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if(photoPicker != null) {
                photoPicker.handleResult(data, 1);
            }
        } else if (requestCode == 1 && resultCode == RESULT_CANCELED) {

        } else if(requestCode == 216 && resultCode == RESULT_OK){
            // The decoded bitmap is stored through saveBitmapCopies, and the active sticker is
            // rescaled to match. Frame selection is cleared with -1, and the image is refitted and
            // redrawn before transparent mode and the watermark are set.
            Bitmap tempBlurredBitmap = loadBitmapFromIntent(data);
            setSourceBitmaps(tempBlurredBitmap);
            if(activeSticker != null)
                scaleSticker(activeSticker);

            if(frameAdapter != null) {
                frameAdapter.setSelectedPosition(-1);
            }
            if(editorView != null){
                editorView.fitImageToView();
                editorView.invalidate();
            }

            setTransparentMode(true);

            setWatermark(tempBlurredBitmap);
        } else if (requestCode == 2312 && resultCode == RESULT_OK) {
            if(data != null) {
                // The frame image fragment is looked up again and handled only while isAdded() returns
                // true. A completed download reloads its items before a non-empty path is applied.
                FrameImageFragment fragment = (FrameImageFragment) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                frameImageFragment = fragment;
                if (fragment != null && fragment.isAdded()) {
                    boolean isDownloadCompleted = data.getBooleanExtra("is_download_completed", false);
                    if (isDownloadCompleted) {
                        frameImageFragment.reloadItems();
                    }
                    String selectionPath = data.getStringExtra("is_use_sticker");
                    if (selectionPath != null && !selectionPath.equals("")) {
                        frameImageFragment.applySticker(selectionPath);
                    }
                }
            }
        } else if (requestCode == 2313 && resultCode == RESULT_OK) {
                if(data != null) {
                    boolean isDownloadCompleted = data.getBooleanExtra("is_download_completed", false);
                    if(isDownloadCompleted){
                        // A completed download reloads allStickers from loadCutStickers before any
                        // category is selected by path.
                        allStickers = loadCutStickers();
                    }
                    String selectionPath = data.getStringExtra("is_use_sticker");
                    if (selectionPath != null && !selectionPath.equals("")) {
                        selectCategory(selectionPath);
                    }
                }
        } else if (requestCode == 8181 && resultCode == RESULT_OK) {
            // Background results go to bgRemover: code 8181 sets its bitmap, and code 8228 calls
            // applyTransform with a null second argument. Both are dropped when bgRemover is null.
            if(bgRemover != null) {
                bgRemover.setBitmap(loadBitmapFromIntent(data));
            }
        } else if (requestCode == 8228 && resultCode == RESULT_OK) {
            if (bgRemover != null) {
                bgRemover.applyTransform(loadBitmapFromIntent(data), null);
            }
        } else if ((requestCode == 800 || requestCode == 801 || requestCode == 802) && resultCode == RESULT_OK) {
            // The request code is passed along, so the cutout fragment can tell apart the three
            // codes 800 to 802.
            if (cutoutFragment != null)
                cutoutFragment.handleImageResult(data, requestCode);
        }
    }

    /**
     * Undoes one layer per press. Panel flags are checked first, then open fragments, then the
     * flipper page, and only at the bottom layer is the discard dialog shown.
     */
    @Override
    public void onBackPressed() {

        // Outside crop mode the first set flag wins, in the order isAdjusting, isPipActive,
        // blurEnabled, glitchPanelOpen, blurPanelOpen. That panel is closed and the press is
        // consumed.
        if(!isCropMode) {
            editingSticker = false;

            if (isAdjusting){
                // isAdjusting is not cleared here, and the press is consumed even when
                // cutoutEditor is null.
                if(blendView != null)
                    closeCutoutEditor(false);
                return;
            }

            if(isPipActive){
                isPipActive = false;
                if(eraserController != null) {
                    closePipEditor(false);
                }
                return;
            }

            if(blurEnabled){
                blurEnabled = false;
                hideMaskPanel();
                return;
            }

            if(glitchPanelOpen){
                glitchPanelOpen = false;
                hideAlphaPanel();
                return;
            }

            if(blurPanelOpen){
                blurPanelOpen = false;
                hideBlurPanel();
                return;
            }
        }


        // Reached only in crop mode with a sticker edit active. The matrix is always reset first,
        // then one panel is closed, here with PiP before adjusting. With no panel open, edit mode
        // is reset.
        if(editingSticker){
            editorView.resetMatrix();

            if(isPipActive){
                isPipActive = false;
                closePipEditor(false);
            } else if(isAdjusting){
                closeCutoutEditor(false);
            }
            else if(blurEnabled){
                blurEnabled = false;
                hideMaskPanel();
            }else if(glitchPanelOpen){
                glitchPanelOpen = false;
                hideAlphaPanel();
            }else if(blurPanelOpen){
                blurPanelOpen = false;
                hideBlurPanel();
            }else {
                resetEditMode();
            }
        } else {

            // Created lazily, so the brushPanel and frameHelper null checks further down always
            // pass from here on.
            if (brushPanel == null) {
                brushPanel = new ToolPanel();
            }
            if (frameHelper == null) {
                frameHelper = new FrameHelper();
            }
            // Fragments are tried in this fixed order. The first whose isAdded() returns true gets its
            // close action and consumes the press, so with both crop and blur fragments up, only
            // crop is cancelled.
            if (cropFragment != null && cropFragment.isAdded()) {
                cropFragment.cancelCrop();
                return;
            }
            if (blurFragment != null && blurFragment.isAdded()) {
                blurFragment.confirm();
                return;
            }
            if (cutoutFragment != null && cutoutFragment.isAdded()) {
                cutoutFragment.hidePipDialog();
                return;
            }
            if (glitchFragment != null && glitchFragment.isAdded()) {
                glitchFragment.dismiss();
                return;
            }
            if (frameImageFragment != null && frameImageFragment.isAdded()) {
                frameImageFragment.confirmFrame();
                return;
            }
            if (blurEraserFragment != null && blurEraserFragment.isAdded()) {
                blurEraserFragment.notifyCloseRequested();
                return;
            }
            // A pending helper action swallows the press without calling anything else.
            if (frameHelper != null && frameHelper.hasPending(hostActivity)) {
                return;
            }
            if (effectFragment != null && effectFragment.isAdded()) {
                effectFragment.finishEditing();
                return;
            }
            if (adjustFragment != null && adjustFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(adjustFragment).commitAllowingStateLoss();
                return;
            }
            if (filterPanelFragment != null && filterPanelFragment.isVisible()) {
                getSupportFragmentManager().beginTransaction().hide(filterPanelFragment).commitAllowingStateLoss();
                return;
            }
            if (brushFragment != null && brushFragment.isAdded()) {
                brushFragment.goBack();
                return;
            }
            if (bgRemover != null && bgRemover.isAdded()) {
                bgRemover.resetPreview();
                return;
            }
            if (childFragment != null && childFragment.isAdded()) {
                // When childFragment does not handle the press itself, the PiP effect fragment is
                // toggled off. Otherwise it is dismissed if isAdded() still returns true.
                if (!childFragment.handleBackPress()) {
                    togglePipEffectFragment(false);
                } else if (childFragment != null && childFragment.isAdded()) {
                    childFragment.dismiss();
                }
                return;
            }
            // Any page other than 10 returns to page 10 and clears the button selection, so
            // repeated presses always come back to the root page first.
            if (viewFlipper.getDisplayedChild() != 10) {
                switchTab(10);
                selectedButtonId = -1;
            } else {
                if (frameHelper != null && frameHelper.consumeBack(hostActivity)) {
                    return;
                }
                if (brushPanel != null && brushPanel.handleBack()) {
                    return;
                }
                // A visible frame layout consumes the press. The bottom panel is hidden if it is
                // showing, and even when it is already hidden the press still ends here.
                if (frameHelper != null && frameContainer != null && FrameHelper.isLayoutVisible(frameContainer)) {
                    if (bottomPanel.getVisibility() == View.VISIBLE) {
                        bottomPanel.setVisibility(View.GONE);
                    }
                    return;
                }
                // Reached only on page 10 with nothing else open, so this is the last layer before
                // leaving the editor.
                showDiscardDialog();
            }
        }

    }
    /*
     * Runs a photo editor screen built around a frame-and-sticker canvas. A ViewFlipper holds the tool
     * panels, and a bottom row of tab buttons selects among them. Sticker-editing buttons are routed
     * through one click handler that swaps the bottom panel for sub-panels. Several bitmaps are shared
     * across methods: the original, frame, working, edited and blurred images. The working bitmap is
     * the fallback source for fragments and must be present before editing can go on. initViews sets
     * crop mode, the screen size and the banner space. onSaveInstanceState and onRestoreInstanceState
     * pass the sticker layout through StickerStateHelper using the same bundle.
     */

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
        // Dispatches on the clicked view's id. The "open" buttons hide bottomPanel (GONE) and
        // show a sub-panel; the matching "done" buttons reverse this.
        switch (view.getId()) {
            case R.id.resetSkew:
                this.blendView.syncFromEditor();
                break;
            case R.id.apply_skew:
                closeCutoutEditor(true);
                break;
            case R.id.btn_sticker_motion_blur:
                this.bottomPanel.setVisibility(View.GONE);
                this.eraserPanel.setVisibility(View.VISIBLE);
                // The sticker's float distance is truncated to an int for the seek bar; for
                // example, 37.8 becomes progress 37.
                this.motionDistanceSeekBar.setProgress((int) this.stickerView.getMotionBlurDistance());
                this.motionDistanceSeekBar.setMax(100);
                // The angle was stored as progress times 3.6, so it is divided back before it is shown.
                this.motionAngleSeekBar.setProgress((int) (this.stickerView.getMotionBlurAngle() / 3.6f));
                this.motionAngleSeekBar.setMax(100);
                break;
            case R.id.btn_motion_blur_sticker_done:
                this.bottomPanel.setVisibility(View.VISIBLE);
                this.eraserPanel.setVisibility(View.GONE);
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
                this.bottomPanel.setVisibility(View.GONE);
                this.adjustPanel.setVisibility(View.VISIBLE);
                this.focalHorizontalSeekBar.setProgress(this.stickerView.getFocalZoomHorizontal());
                this.focalVerticalSeekBar.setProgress(this.stickerView.getFocalZoomVertical());
                break;
            case R.id.btn_focal_zoom_sticker_done:
                this.bottomPanel.setVisibility(View.VISIBLE);
                this.adjustPanel.setVisibility(View.GONE);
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
                this.stickerView.setColorBitmap(this.stickerView.noneBitmap);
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
            this.frameHelper = new FrameHelper();
        }
        if (null == this.brushPanel) {
            this.brushPanel = new ToolPanel();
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
            this.frameHelper.restoreState(this.hostActivity, savedInstanceState, this.frameContainer, this.textContainerId, null);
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
        // Whenever the activity stops, a pending load task is passed cancel(true), not only when it is
        // destroyed.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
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
            hideWaterMark();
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
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .remove(FrameEditorActivity.getCutoutFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
            }

            @Override
            public void onApply(Bitmap result) {
                FrameEditorActivity.this.editorView.setBlurEraserBitmap(result);
                FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
                        .remove(FrameEditorActivity.getCutoutFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
                FrameEditorActivity.this.refreshEditor();
            }
        };
        // Raises the fragment container so the pip fragment draws above the canvas.
        findViewById(R.id.motion_fragment_container).bringToFront();
        // The fragment is looked up by its tag, so repeated calls reuse one instance instead of
        // stacking new ones.
        this.cutoutFragment = (PipFragment) getSupportFragmentManager().findFragmentByTag("pip_fragment");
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
            this.cutoutFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.motion_fragment_container, this.cutoutFragment, "pip_fragment").commit();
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
            this.toolbarLayout.setVisibility(View.GONE);
            this.titleView.setText(getString(R.string.transparent_photo));
        } else {
            this.toolbarLayout.setVisibility(View.VISIBLE);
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
        if (this.workingBitmap == null) {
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
        loadFrameAsync(item, index);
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
                // The saved matrix turns the canvas matrix into the decoration's placement on the
                // photo; that placement followed by baseMatrix is then set and stays in effect.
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
        this.eraserButton.setColorFilter(getResources().getColor(R.color.red_main));
        this.redrawButton.setColorFilter(getResources().getColor(R.color.main_default_tint_icon));
        this.cutButton.setColorFilter(getResources().getColor(R.color.main_default_tint_icon));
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
                if (currentTab == 9) {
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
        new Canvas(out).drawColor(Color.BLACK);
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
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, MENU_ICONS[previousIndex]), null, null);
            button.setTextColor(ContextCompat.getColor(this, R.color.main_default_tint_icon));
        }
        // The new index is checked against the length of MENU_ICONS_SELECTED; -1 or a larger value
        // highlights nothing but is still stored.
        if (selectedId >= 0 && selectedId < MENU_ICONS_SELECTED.length) {
            Button button = this.tabButtons[selectedId];
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, MENU_ICONS_SELECTED[selectedId]), null, null);
            button.setTextColor(ContextCompat.getColor(this, R.color.red_main));
        }
        this.selectedTabIndex = selectedId;
    }

    public final void initViews() {
        // Turning crop mode on here is what lets updatePipHeader act.
        this.isCropMode = true;
        this.progressHelper = new ProgressHelper(this);
        this.progressHelper.setVisible(false);
        this.scaleFactor = getResources().getDisplayMetrics().density * 140.0f;
        WindowManager windowManager = getWindowManager();
        // API 13 and later read the display size through getSize; older devices use the deprecated
        // width and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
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
        if (ImageUtils.isNetworkAvailable(this)) {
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
            getSupportFragmentManager().beginTransaction().show(this.childFragment).commit();
        }
        if (!show && this.childFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(this.childFragment).commit();
        }
        // The container is raised in both cases so it stays above the canvas.
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    // Re-applies the filter state and recreates the editor canvas for the new bitmap
    public final void refreshPipView(Bitmap bitmap) {
        // This runs first; workingBitmap is read just after it as the new source for
        // filterPanelFragment.
        setSourceBitmaps(bitmap);
        if (this.filterPanelFragment != null) {
            this.filterPanelFragment.setSourceBitmap(this.workingBitmap);
            // A stored parameter is re-applied only when a texture or overlay is selected, meaning
            // either index is non-zero.
            if (this.frameParameter.selectedTextureIndex != 0 || this.frameParameter.selectedOverlayIndex != 0) {
                this.filterPanelFragment.applyParameter(this.frameParameter);
            }
            this.filterPanelFragment.previewEffect(this.colorIndex, this.frameParameter);
            if (this.lastSize > 0) {
                this.filterPanelFragment.setInvertMaskWithLevel(this.filterPanelFragment.hasInvertMask(), this.lastSize);
                this.filterPanelFragment.startRender();
            }
        }
        // The old canvas view is replaced rather than reused. The new one is inserted at index 0
        // so it stays beneath the sticker and watermark layers.
        this.editorContainer.removeView(this.editorView);
        this.editorView = new EditorCanvasView(this.hostActivity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The previous opacity is carried over to the new canvas through pipAlpha.
        this.editorView.bitmapPaint.setAlpha(this.foregroundAlpha);
        this.editorContainer.addView(this.editorView, 0, layoutParams);
        refreshFrameSticker();
    }

    public final void refreshStickerViews() {
        // Only StickerView children are refreshed; other children are skipped.
        for (int i = 0; i < this.frameContainer.getChildCount(); i++) {
            View v = this.frameContainer.getChildAt(i);
            if (v instanceof StickerView) {
                ((StickerView) v).refresh();
            }
        }
    }

    /*
     * Hosts a photo frame editor in which a custom canvas view draws a working image through the
     * shared matrix photoMatrix. When activeLayer is set, the image is clipped to the shape of
     * originalBitmap and frameBitmap is drawn over it. Pan and rotation gestures edit photoMatrix;
     * each change is pushed to the sticker views through getCombinedMatrix(), and a sticker stores
     * that matrix when a touch on it ends. Background tasks render the blur/eraser bitmap and export
     * the composite. The save task then shows a toast and finishes the activity, sends the file
     * through a share intent, or reloads it, depending on the action code it receives. The canvas view
     * reads workingBitmap in its constructor, so the bitmaps must be assigned before the view is
     * created.
     */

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

    /**
     * Fills the frame list: packs (arrow true) open their frames, and a frame is applied over the
     * image.
     */
    public final void updateStickers(List<StickerGridItem> items, boolean arrow) {
        RecyclerView recyclerView = findViewById(R.id.rcv_frame_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        StickerGridAdapter adapter = new StickerGridAdapter(items, this, R.layout.iitem_overlay_pattern);
        adapter.setItemClickListener((item, position) -> {
            if (arrow) {
                backFrameView.setVisibility(View.VISIBLE);
                updateStickers(loadFrameItems(this.frameNames[position]), false);
            } else {
                adapter.setSelectedPosition(position);
                applyBitmap(loadAssetBitmap(item.getPathAssets()), position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public final void resetState() {}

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

    /**
     * Draws the edited image and handles its gestures. It reads and writes the activity's bitmaps
     * and matrices directly, so a change here moves state that other activity code also uses.
     */
    public class EditorCanvasView extends View {

        /**
         * Turns one-finger scrolls into translations of photoMatrix; rotation is handled
         * separately through rotationListener.
         * Pans with scroll events, which run for every touch because the detector sees events
         * before any activeLayer check.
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
                // A drag that starts inside cropRect with a layer active is moved by onTouchEvent.
                if (FrameEditorActivity.this.activeLayer != -1 && !EditorCanvasView.this.canZoom) {
                    return true;
                }
                // GestureDetector reports distance as previous position minus current position, so
                // the values are negated to make the image follow the finger. Example: a 10 px
                // move right gives distanceX -10 and postTranslate(10, 0).
                // Scroll distances are the previous position minus the current one, so they are
                // negated to move the image with the finger. For example, a 30-pixel drag to the
                // right gives distanceX -30 and a translation of +30.
                FrameEditorActivity.this.photoMatrix.postTranslate(-distanceX, -distanceY);
                // Refreshes the mapped image bounds and the sticker matrices before redrawing, so
                // stickers move together with the image.
                EditorCanvasView.updateTransform(EditorCanvasView.this);
                EditorCanvasView.this.invalidate();
                return true;
            }
        }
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
         * Passed to ImageUtils.calcThumbSize to choose the output width in renderEditedBitmap.
         */
        public int baseWidth = 1280;
        public RectF imageBounds = new RectF();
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
        public float zoomStep = 0.05F;
        public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] centerPoint = new float[2];
        public RectF clipRect = new RectF();
        /**
         * Set on every ACTION_DOWN. It is false when the touch lands inside cropRect, and that is
         * the only case in which ACTION_MOVE translates photoMatrix.
         */
        public boolean canZoom = true;
        public float[] matrixValues = new float[9];
        public Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] centerPoints = new float[2];
        public PointF imageCenter = new PointF();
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
                float degrees = EditorCanvasView.this.getRotationDegrees(FrameEditorActivity.this.photoMatrix);
                // Guide lines are shown while the image is close to a multiple of 90 degrees.
                if (degrees == 0F || degrees == 90F || degrees == 180F || degrees == -180F || degrees == -90F) {
                    if (Math.abs(EditorCanvasView.this.dragDistance - rotation) < EditorCanvasView.this.maxScale) {
                        EditorCanvasView.this.isDragging = true;
                        return;
                    }
                }

                EditorCanvasView.this.isDragging = false;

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
                }

                PointF center = EditorCanvasView.this.getCenterOfImage();
                // Applies only the change since the last event, about the current image centre.
                // Example: dragDistance 10 and rotation 15 give postRotate(-5) around
                // getCenterOfImage().
                FrameEditorActivity.this.photoMatrix.postRotate(EditorCanvasView.this.dragDistance - rotation, center.x, center.y);
                // Stored after the rotate so the next event computes its change from this reading.
                EditorCanvasView.this.dragDistance = rotation;
                EditorCanvasView.this.invalidate();
            }
        };
        public Paint borderPaint = new Paint();
        /**
         * Last radius applied by setBlurBitmap; a call with the same radius skips blurring again.
         */
        public int blurRadius = 0;
        public int eraserRadius = 0;
        public float pinchCenterX = 0.0F;
        public float pinchCenterY = 0.0F;
        public Matrix initialMatrix = new Matrix();
        public Path cropPath = new Path();
        public Path guidePath = new Path();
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
            // updateViewSize and fitImageToView run before the
            // detectors and image sizes are set up.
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
         * and the sticker placement in step with photoMatrix.
         */
        public final void updateMaskBounds() {
            this.imageBounds.set(0.0f, 0.0f, (float) FrameEditorActivity.this.workingBitmap.getWidth(), (float) FrameEditorActivity.this.workingBitmap.getHeight());
            // imageBounds becomes the on-screen rectangle of the transformed image, while
            // maskBounds below stays in bitmap coordinates.
            FrameEditorActivity.this.photoMatrix.mapRect(this.imageBounds);
            this.maskBounds.set(0.0f, 0.0f, (float) FrameEditorActivity.this.workingBitmap.getWidth(), (float) FrameEditorActivity.this.workingBitmap.getHeight());
            // Pushes the combined transform to the stickers so they keep their position relative
            // to the image.
            FrameEditorActivity.this.applyStickerMatrices(FrameEditorActivity.this.getCombinedMatrix());
        }

        public PointF getCenterOfImage() {
            // Lazily recreates the buffers, which are then reused on every call to avoid
            // allocating per rotation event.
            if (this.imageCenter == null) {
                this.imageCenter = new PointF();
            }

            if (this.centerPoints == null) {
                this.centerPoints = new float[2];
            }

            this.centerPoints[0] = this.imageWidth / 2.0F;
            this.centerPoints[1] = this.imageHeight / 2.0F;
            // Maps the bitmap centre into screen space. The returned PointF is the shared field,
            // so it is overwritten by the next call.
            FrameEditorActivity.this.photoMatrix.mapPoints(this.centerPoints);
            this.imageCenter.set(this.centerPoints[0], this.centerPoints[1]);
            return this.imageCenter;
        }

        public float[] getCenterOfMask() {
            // With no mask layer the frame area is fitted to the working image, as in fitImageToView.
            Bitmap maskSource = originalBitmap == null ? workingBitmap : originalBitmap;
            this.centerPoint[0] = (float) maskSource.getWidth() / 2.0F;
            this.centerPoint[1] = (float) maskSource.getHeight() / 2.0F;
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
                    int saveCount = canvas.saveLayer(this.clipRect, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(layerBitmap, FrameEditorActivity.this.inverseMatrix, this.overlayPaint);
                    if (FrameEditorActivity.this.workingBitmap != null && !FrameEditorActivity.this.workingBitmap.isRecycled()) {
                        if (FrameEditorActivity.this.editedBitmap != null && !FrameEditorActivity.this.editedBitmap.isRecycled()) {
                            int mode = FrameEditorActivity.this.blurMode;
                            // blurMode 0 or 2 shows the edited bitmap; other modes show the
                            // unedited working bitmap, both through photoMatrix and clipped by the
                            // mask.
                            if (mode == 0 || mode == 2) {
                                canvas.drawBitmap(FrameEditorActivity.this.editedBitmap, FrameEditorActivity.this.photoMatrix, this.maskPaint);
                            } else {
                                canvas.drawBitmap(FrameEditorActivity.this.workingBitmap, FrameEditorActivity.this.photoMatrix, this.maskPaint);
                            }
                        } else {
                            canvas.drawBitmap(FrameEditorActivity.this.workingBitmap, FrameEditorActivity.this.photoMatrix, this.maskPaint);
                        }
                    }

                    // Merges the masked layer back onto the canvas before the frame is drawn over
                    // it.
                    canvas.restoreToCount(saveCount);
                }

                // Every bitmap is checked for null and recycled state first, because drawing a
                // recycled bitmap throws at draw time.
                if (FrameEditorActivity.this.frameBitmap != null && !FrameEditorActivity.this.frameBitmap.isRecycled()) {
                    canvas.drawBitmap(FrameEditorActivity.this.frameBitmap, FrameEditorActivity.this.frameOverlayMatrix, this.bitmapPaint);
                }
            } else if (FrameEditorActivity.this.workingBitmap != null && !FrameEditorActivity.this.workingBitmap.isRecycled()) {
                drawBackground(canvas);
                if (FrameEditorActivity.this.editedBitmap != null && !FrameEditorActivity.this.editedBitmap.isRecycled()) {
                    layerBitmap = FrameEditorActivity.this.workingBitmap;
                    int mode = FrameEditorActivity.this.blurMode;
                    if (mode == 0 || mode == 2) {
                        layerBitmap = FrameEditorActivity.this.editedBitmap;
                    }

                    canvas.drawBitmap(layerBitmap, FrameEditorActivity.this.photoMatrix, this.bitmapPaint);
                } else {
                    layerBitmap = FrameEditorActivity.this.workingBitmap;
                    canvas.drawBitmap(layerBitmap, FrameEditorActivity.this.photoMatrix, this.bitmapPaint);
                }
            }

            // The paths are kept in image coordinates and transformed on each draw, so the dashed
            // guides follow every pan and rotation.
            if (this.isDragging) {
                this.cropPath.transform(FrameEditorActivity.this.photoMatrix, this.cropPathTransformed);
                this.guidePath.transform(FrameEditorActivity.this.photoMatrix, this.guidePathTransformed);
                canvas.drawPath(this.cropPathTransformed, this.borderPaint);
                canvas.drawPath(this.guidePathTransformed, this.borderPaint);
            }
        }

        /**
         * Draws the background layer with the background paint, scaled to cover the working image's
         * box and clipped to it.
         */
        public void drawBackground(Canvas canvas) {
            Bitmap background = backgroundBitmap;
            if (background == null || background.isRecycled()) {
                return;
            }
            float width = workingBitmap.getWidth();
            float height = workingBitmap.getHeight();
            float scale = Math.max(width / background.getWidth(), height / background.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((width - background.getWidth() * scale) / 2f, (height - background.getHeight() * scale) / 2f);
            int saveCount = canvas.save();
            canvas.concat(photoMatrix);
            canvas.clipRect(0f, 0f, width, height);
            canvas.drawBitmap(background, matrix, overlayPaint);
            canvas.restoreToCount(saveCount);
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
            float scale = this.targetWidth / (float) bitmap.getWidth();
            return this.baseScale >= (float) bitmap.getHeight() * scale;
        }

        public void resetMatrix() {
            // Restores the transform captured in initialMatrix, then refreshes the stickers and
            // redraws, as after a pan.
            FrameEditorActivity.this.photoMatrix.set(this.initialMatrix);
            this.updateMaskBounds();
            this.invalidate();
        }

        public void renderBitmap(Matrix matrix) {
            Bitmap source = FrameEditorActivity.this.workingBitmap;
            // Produces a new bitmap of the whole working image with matrix applied and filtering
            // on; the source bitmap is left unchanged.
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), FrameEditorActivity.this.workingBitmap.getHeight(), matrix, true);
            setBrushesBitmap(bitmap);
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
            // The export draws through the callbacks below: drawBefore repeats the on-screen
            // drawLayers output, and drawAfter adds the watermark text.
            return StickerRenderer.exportComposite(activity, thumbSize, activity.activeLayer, working, imageFits,
                    this.targetWidth, this.availableWidth, activity.viewWidth, this.baseScale, activity.viewHeight,
                    FrameEditorActivity.getScaleValue(activity), this.offsetX, this.offsetY, activity.frameBitmap, frameFits,
                    this.imageScale, this.availableHeight, activity.frameContainer, FrameEditorActivity.isDragging(activity),
                    FrameEditorActivity.this.getString(R.string.directory), new StickerRenderer.DrawCallback() {
                @Override
                public void drawBefore(Canvas canvas) {
                    EditorCanvasView.drawContent(EditorCanvasView.this, canvas);
                }

                @Override
                public void drawAfter(Canvas canvas) {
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
        public float imageScale;
        public float fitOffsetX;
        public float targetWidth;
        public float fitOffsetY;
        /**
         * Running total of quarter turns applied through setScaleMatrix, reset to 0 by
         * fitImageToView. For example, two right turns leave 180.
         */
        public int rotationDegrees = 0;

        @Override
        public void onDraw(Canvas canvas) {
            drawLayers(canvas);
        }

        /**
         * Rebuilds all placement matrices from the current bitmaps and view size. fitsHeight
         * chooses whether to fit by width or by height, the result is centred, photoMatrix is
         * built for the image, and frameOverlayMatrix and inverseMatrix are built for the frame area.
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

                if (photoMatrix == null) {
                    photoMatrix = new Matrix();
                }
                photoMatrix.reset();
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
                photoMatrix.postScale(currentScale, currentScale);
                photoMatrix.postTranslate(fitOffsetX, fitOffsetY);

            } else {
                if (photoMatrix == null) {
                    photoMatrix = new Matrix();
                }

                currentScale = imageScale;
                photoMatrix.reset();
                photoMatrix.postScale(fitScale, fitScale);

            }

            // Shift that centres the covering bitmap over the original's box. With the numbers
            // above this gives -(500*2 - 1000)/2 = 0 and -(500*2 - 800)/2 = -100.
            float offsetXAdjustment = -((workingBitmap.getWidth() * fitScale) - originalWidth) / 2;
            float offsetYAdjustment = -((workingBitmap.getHeight() * fitScale) - originalHeight) / 2;


            frameOverlayMatrix = new Matrix();
            frameOverlayMatrix.reset();
            frameOverlayMatrix.postScale(imageScale, imageScale);
            frameOverlayMatrix.postTranslate(offsetX, offsetY);

            inverseMatrix = new Matrix();
            inverseMatrix.reset();
            inverseMatrix.postScale(imageScale, imageScale);
            // This scale has to be appended before the translation below, or the offsets would be
            // multiplied by imageScale.
            if (activeLayer != -1)
                photoMatrix.postScale(imageScale, imageScale);
            inverseMatrix.postTranslate(offsetX, offsetY);
            if (activeLayer != -1) {
                photoMatrix.postTranslate(offsetX + offsetXAdjustment, offsetY + offsetYAdjustment);
                // Requires originalBitmap to be non-null whenever activeLayer is not -1.
                cropRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                inverseMatrix.mapRect(cropRect);
            }

            saveDisplayMatrix();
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
         * Refits the canvas to the current working bitmap, frame and mask.
         */
        public void reset() {
            imageWidth = workingBitmap.getWidth();
            imageHeight = workingBitmap.getHeight();
            setScaleMatrix(0);
        }

        /**
         * Fills the sticker page's list from the bundled and downloaded sticker sets the first
         * time that page opens.
         */
        public void prepareStickers() {
            if (stickerSetAdapter == null) {
                stickerSetAdapter = new FrameAdapter(FrameEditorActivity.this, FrameEditorActivity.this);
                RecyclerView list = FrameEditorActivity.this.findViewById(R.id.rcv_sticker_list);
                list.setLayoutManager(new LinearLayoutManager(FrameEditorActivity.this, LinearLayoutManager.HORIZONTAL, false));
                list.setAdapter(stickerSetAdapter);
            }
        }

        /**
         * Copies the current values, so later changes to photoMatrix leave the snapshot unchanged.
         */
        public void saveDisplayMatrix() {
            initialMatrix.set(photoMatrix);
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
            boolean eraserMode1 = getFromFrameType(FrameEditorActivity.this) == -6;

            float offsetXInternal = offsetX;
            float offsetYInternal = offsetY;

            float availableHeightInternal = availableHeight;
            float imageScaleInternal = imageScale;
            FrameLayout container = frameContainer;
            StickerRenderer.DrawCallback callback = new StickerRenderer.DrawCallback() {
                @Override
                public void drawBefore(Canvas canvas) {
                    EditorCanvasView.drawContent(EditorCanvasView.this, canvas);
                }

                @Override
                public void drawAfter(Canvas canvas) {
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
         * feeds rotationDetector and then handles single-pointer drags of photoMatrix while a
         * layer is active.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            if (isAlphaMode(FrameEditorActivity.this) && isEraserActive(FrameEditorActivity.this)) {
                if (event.getPointerCount() == 2) {
                    // Midpoint of the two fingers. For example, touches at x 100 and 300 give 200.
                    pinchCenterX = (event.getX(0) + event.getX(1)) / 2;
                    pinchCenterY = (event.getY(0) + event.getY(1)) / 2;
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
                        photoMatrix.postTranslate(moveX - lastTouchX, moveY - lastTouchY);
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
            if (getFilterPanelFragment(FrameEditorActivity.this) != null) {
                getFilterPanelFragment(FrameEditorActivity.this).setSourceBitmap(workingBitmap);
                // Parameters are applied again only when the texture or overlay index is non-zero.
                if (getFrameParameter(FrameEditorActivity.this).selectedTextureIndex != 0
                        || getFrameParameter(FrameEditorActivity.this).selectedOverlayIndex != 0)
                    getFilterPanelFragment(FrameEditorActivity.this).applyParameter(getFrameParameter(FrameEditorActivity.this));
                getFilterPanelFragment(FrameEditorActivity.this).previewEffect(getStickerPosition(FrameEditorActivity.this), getFrameParameter(FrameEditorActivity.this));
                if (getSelectedFrameResId(FrameEditorActivity.this) > 0) {
                    getFilterPanelFragment(FrameEditorActivity.this).setInvertMaskWithLevel(getFilterPanelFragment(FrameEditorActivity.this).hasInvertMask(), getSelectedFrameResId(FrameEditorActivity.this));
                    getFilterPanelFragment(FrameEditorActivity.this).startRender();
                }

            }
            editorView.bitmapPaint.setAlpha(getForegroundAlpha(FrameEditorActivity.this));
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
            getFilterPanelFragment(FrameEditorActivity.this).setSourceBitmap(workingBitmap);
            getFilterPanelFragment(FrameEditorActivity.this).startRender();
            imageHeight = workingBitmap.getHeight();
            imageWidth = workingBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setDispersionBitmap(Bitmap blurredBitmap) {
            workingBitmap = blurredBitmap;
            getFilterPanelFragment(FrameEditorActivity.this).setSourceBitmap(workingBitmap);
            getFilterPanelFragment(FrameEditorActivity.this).startRender();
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
            getFilterPanelFragment(FrameEditorActivity.this).setSourceBitmap(workingBitmap);


            imageHeight = workingBitmap.getHeight();
            imageWidth = workingBitmap.getWidth();
            setScaleMatrix(0);
        }

        /**
         * Dispatches on a code: 0 refits everything; 1 refits photoMatrix to cover the available
         * area at the original's size; 2 and 3 rotate the working bitmap by +90 and -90 degrees
         * about its centre; 4 and 5 mirror it horizontally and vertically. Any other code only
         * reapplies the sticker matrices and redraws.
         */
        public void setScaleMatrix(int rotationAngle) {
            getCenterOfImage();
            Matrix matrix = new Matrix();
            if (rotationAngle == 0) {
                if (getStickerView(FrameEditorActivity.this) != null)
                    getStickerView(FrameEditorActivity.this).rotate(-rotationDegrees);
                fitImageToView();
                if (getWaterMarkView(FrameEditorActivity.this) != null)
                    getWaterMarkView(FrameEditorActivity.this).invalidate();
            } else if (rotationAngle == 1) {
                fitMatrixToView(photoMatrix, originalBitmap.getWidth(), originalBitmap.getHeight());
            } else if (rotationAngle == 3) {
                rotationDegrees = rotationDegrees - 90;
                matrix.postRotate(-90f, workingBitmap.getWidth() / 2f, workingBitmap.getHeight() / 2f);
                renderBitmap(matrix);
                if (getStickerView(FrameEditorActivity.this) != null)
                    getStickerView(FrameEditorActivity.this).rotate(90);
            } else if (rotationAngle == 2) {
                rotationDegrees = rotationDegrees + 90;
                matrix.postRotate(90f, workingBitmap.getWidth() / 2f, workingBitmap.getHeight() / 2f);
                renderBitmap(matrix);
                if (getStickerView(FrameEditorActivity.this) != null)
                    getStickerView(FrameEditorActivity.this).rotate(-90);
            } else if (rotationAngle == 4) {
                matrix.postScale(-1, 1, workingBitmap.getWidth() / 2f, workingBitmap.getHeight() / 2f);
                renderBitmap(matrix);
                if (getStickerView(FrameEditorActivity.this) != null)
                    getStickerView(FrameEditorActivity.this).flip();
            } else if (rotationAngle == 5) {
                matrix.postScale(1, -1, workingBitmap.getWidth() / 2f, workingBitmap.getHeight() / 2f);
                renderBitmap(matrix);
                if (getStickerView(FrameEditorActivity.this) != null)
                    getStickerView(FrameEditorActivity.this).flip();
            }
            applyStickerMatrices(getCombinedMatrix());

            postInvalidate();
        }

        /**
         * In alpha eraser mode it scales photoMatrix about the point given by getTranslateX and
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
                    photoMatrix.postScale(scaleFactor, scaleFactor,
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
                    photoMatrix.postScale(scaleFactor, scaleFactor, center[0], center[1]);

                } else {
                    float[] center = getCenterOfMask();
                    scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    photoMatrix.postScale(scaleFactor, scaleFactor, center[0], center[1]);

                }
                EditorCanvasView.updateTransform(EditorCanvasView.this);
                invalidate();
                return true;
            }
        }


    }
    /*
     * Shows an editor screen where a custom view draws a working bitmap, optionally inside a frame
     * bitmap, and lets the user pan, pinch-zoom, crop, blur, rotate and flip it. The activity's public
     * fields hold the bitmaps, the view size and the placement matrices, and the inner view reads and
     * rewrites them directly: photoMatrix places the working image, while frameOverlayMatrix and
     * inverseMatrix place the frame area. Each geometry change ends by passing getCombinedMatrix() to
     * applyStickerMatrices and then redrawing. A hierarchy watcher gives decoration views added later
     * the same matrix when a touch on them ends. viewWidth and viewHeight must be set before any
     * fitting runs, because every offset is derived from them.
     */

}
