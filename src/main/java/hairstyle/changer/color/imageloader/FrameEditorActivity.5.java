/*
 * Drives a full-screen photo editor. onCreate builds the views and state through a fixed run of
 * setup calls. myClickHandler sends each toolbar click either to a page of the view flipper,
 * recording the button in selectedButtonId, or to an overlay fragment or direct editor action.
 * onActivityResult dispatches results from other activities by request code, and some clicks start
 * chains that come back here, such as 9 then 10 for cut stickers. onBackPressed closes one open
 * panel or fragment per press, in a fixed priority, before it falls back to the discard dialog.
 */
package hairstyle.changer.color.imageloader;

import analytics.Analytics;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.cutout.BlurEraserFragment;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.view.CircleSizePaint;
import com.bramerel.frame.async.MyAsyncTask;
import com.safedk.android.utils.Logger;
import cutout.CutoutEditor;
import editor.CutoutFragment;
import app.filter.EditorFragment;
import editor.EffectProcessor;
import editor.FrameHelper;
import effect.AdjustFragment;
import app.effect.EffectFragment;
import eraser.EraserController;
import frame.FrameAdapter;
import frameimage.FrameImageFragment;
import glitch.GlitchFragment;
import grid.StickerGridAdapter;
import hairstyes.color.changer.R;
import hairstyle.changer.color.support.scope.builder.TextViewToobarFont;
import hairstyle.changer.color.support.source.CutActivity;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;
import app.image.CropFragment;
import app.image.ImageUtils;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import app.sticker.callback.StickerListener;
import panels.BackgroundFragment;
import brushes.ui.BrushFragment;
import panels.FrameListAdapter;
import picker.PhotoPicker;
import app.util.TintHelper;
import tool.ToolPanel;

/**
 * Besides being the editor screen, the activity acts as the sticker callback target through
 * StickerListener, so sticker views report back to these fields.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements StickerListener {
    public AdjustFragment adjustFragment;
    public BrushFragment brushFragment;
    /**
     * editedBitmap is preferred over workingBitmap as a fragment source only while it is non-null,
     * not recycled and imageSource is 0 or 2.
     */
    public Bitmap editedBitmap;
    public EditorFragment blurFragment;
    public BlurEraserFragment blurFragment2;
    public TextView titleText;
    public FrameListAdapter frameAdapter;
    public SeekBar sizeSeekBar;
    public Matrix imageMatrix;
    public SeekBar hardnessSeekBar;
    public CircleSizePaint circleSizePaint;
    public LinearLayout bottomPanel;
    public EditorCanvasView editorView;
    public LinearLayout stickerPanel;
    public LinearLayout stickerOptionsPanel;
    public ImageButton actionButton;
    public Animation fadeAnimation;
    public ImageButton secondActionButton;
    public ToolPanel brushPanel;
    public ImageButton thirdActionButton;
    public EraserController eraserController;
    public int currentIndex;
    public FrameLayout frameContainer;
    public StickerView selectedSticker;
    public Bundle savedState;
    public RelativeLayout stickerLayout;
    public LinearLayoutManager horizontalLayoutManager;
    public LinearLayout footerLayout;
    public LinearLayoutManager gridLayoutManager;
    public FrameHelper frameHelper;
    public RelativeLayout mainLayout;
    public RecyclerView colorRecycler;
    public SeekBar opacitySeekBar;
    public View applyButton;
    public ViewFlipper viewFlipper;
    /**
     * frameSelected, colorActive, blurActive and the other boolean flags below are plain state
     * shared between the click, result and back handlers.
     */
    public boolean frameSelected;
    public SeekBar blurSeekBar;
    public boolean colorActive;
    public SeekBar alphaSeekBar;
    public boolean blurActive;
    public boolean hasMotionPanel;
    public PhotoPicker photoPicker;
    public View contentView;
    public Bitmap blurredBitmap;
    public String[] stickerFolders;
    public FrameAdapter frameAdapter2;
    public ImageView previewImage;
    public EffectProcessor childFragment;
    public ImageView backFrameView;
    public BackgroundFragment bgRemover;
    public StickerView activeSticker;
    public List<StickerGridItem> stickerItems;
    public CutoutEditor cutoutEditor;
    public View backgroundButton;
    public MyAsyncTask loadTask;
    public View addTextWatermarkView;
    public TextView stickerTitleText;
    public HorizontalScrollView footerScroll;
    public CropFragment cropFragment;
    /**
     * Holds the id of the toolbar button whose flipper page is showing, or -1 when none is, so
     * that a second tap on the same button can close its page.
     */
    public int selectedButtonId;
    public FrameImageFragment frameImageFragment;
    public GlitchFragment effectHelper;
    public EffectFragment effectFragment;
    public Bitmap workingBitmap;
    public CutoutFragment cutoutFragment;
    public final int cornerRadius;
    public final int borderWidth;
    public final int cropTabId;
    public final int blurTabId;
    public final int animationDuration;
    public final int requestCodeBase;
    public final int saveNormalCode;
    public final int maxStickerSize;
    public final int minStickerSize;
    public final int defaultTextSize;
    public final int defaultAlpha;
    public final String directoryPath;
    public String currentPath;
    public int imageOrientation;
    public final int thumbnailSize;
    public int saveIndex;
    public FragmentActivity hostActivity;
    /**
     * Chooses the preview source in openFrameImageFragment and openGlitchFragment: 0 and 2 pick
     * editedBitmap when it is usable, and any other value picks workingBitmap.
     */
    public int imageSource;
    public int stickerIndex;
    public int textStyle;
    public int previousStickerIndex;
    public CropFragment.Listener cropListener;
    public List<String> categoryNames;
    /**
     * The panel flags below are read by onBackPressed in a fixed order, and each press clears and
     * closes at most one of them.
     */
    public boolean isSelectionMode;
    public boolean editingSticker;
    public boolean isAdjusting;
    public boolean isPipActive;
    public boolean blurEnabled;
    public boolean glitchPanelOpen;
    public boolean blurPanelOpen;
    /**
     * When false, the save, cancel and back handlers force editingSticker to false, so the
     * sticker-edit branches run only in crop mode.
     */
    public boolean isCropMode;
    public List<StickerGridItem> allStickers;
    public List<StickerGridItem> recentStickers;
    public List<StickerGridItem> cutStickers;
    public List<StickerGridItem> frameStickers;
    public boolean stickersLoaded;
    public boolean blurApplied;
    public boolean motionApplied;
    public boolean glitchApplied;
    public ArrayList<View> toolButtons;

    /**
     * Dispatches toolbar clicks by view id. Buttons that show a flipper page store their id in
     * selectedButtonId, while one-shot actions reset it to -1 and usually return the flipper to
     * page 10, the page onBackPressed treats as the root.
     */
    public void myClickHandler(View view) {
        // Runs before any dispatch, so an open PiP editor is always closed before the clicked
        // action starts.
        closePipEditor(false);
        StickerView sticker = selectedSticker;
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
                // In crop mode the sticker bitmaps are reset through setStickerBitmaps(0, null,
                // null) before page 3 is shown.
                setStickerBitmaps(0, null, null);
            }
            switchTab(3);
            selectedButtonId = id;
            Analytics.logEvent(this, "Frame-Sticker");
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
            Analytics.logEvent(this, "Frame-Text");
        } else if (id == R.id.button_pip_adj) {
            switchTab(10);
            openAdjustmentFragment();
            selectedButtonId = -1;
            Analytics.logEvent(this, "Frame-Adjustment");
        } else if (id == R.id.button_pip) {
            switchTab(1);
            selectedButtonId = id;
            Analytics.logEvent(this, "Frame-FrameBtn");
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
                removeStickerViews2();
                finishWithBlur(true);
            } else {
                // saveIndex is passed boxed as an Integer.
                saveFrame(Integer.valueOf(saveIndex));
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
            Analytics.logEvent(this, "Frame-Tool");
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
            Analytics.logEvent(this, "Frame-Crop");
        } else if (id == R.id.button_pip_blur) {
            applyBlur();
        } else if (id == R.id.button_pip_brush) {
            showBrushFragment();
        } else if (id == R.id.btnFrameEditorBorderBitmap) {
            showBorderBitmapFragment();
        } else if (id == R.id.button_pip_blender) {
            switchTab(4);
            selectedButtonId = id;
        } else if (id == R.id.btn_sticker_shop) {
            // Request code 2311 comes back to the shop branch of onActivityResult, which refreshes
            // or extends frameAdapter2.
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
            // Ids not matched above go to childFragment only while its i0() returns true;
            // otherwise the click is ignored.
            if (childFragment != null && childFragment.i0()) {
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
            getWaterMarkView(FrameEditorActivity.this).setInteractive(false);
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
                // getFrameImageFragment goes through the manager's p(...).g() chain.
                getSupportFragmentManager().a().p(getFrameImageFragment(FrameEditorActivity.this)).g();
            }
        };
        FrameLayout frameLayout = findViewById(R.id.frame_image_fragment_container);
        // Raises the container above its siblings so the fragment is drawn over the editor.
        frameLayout.bringToFront();
        frameImageFragment = (FrameImageFragment) getSupportFragmentManager().d("frameImageFragment");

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
            // Only a newly created fragment receives the intent extras through x1; a reused one
            // keeps the extras it already has.
            frameImageFragment.x1(getIntent().getExtras());
            getSupportFragmentManager().a().c(R.id.frame_image_fragment_container, frameImageFragment, "frameImageFragment").h();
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

            refreshWatermark();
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
                // fragment from getFilterFragment is passed to p(...).g(), and the editor is
                // refreshed.
                editorView.setBlurEraserBitmap(bitmap);
                getSupportFragmentManager().a().p(getFilterFragment(FrameEditorActivity.this)).g();
                FrameEditorActivity.refreshEditor(FrameEditorActivity.this);
            }

            @Override
            public void onFinish(boolean isSuccess) {
                getSupportFragmentManager().a().p(getFilterFragment(FrameEditorActivity.this)).g();
            }
        };
        FrameLayout frameLayout = findViewById(R.id.motion_fragment_container);
        frameLayout.bringToFront();
        effectHelper = (GlitchFragment) getSupportFragmentManager().d("glitch_fragment");
        if (effectHelper == null) {
            effectHelper = new GlitchFragment();
            if(editedBitmap != null && !editedBitmap.isRecycled()) {
                if (imageSource == 0 || imageSource == 2) {
                    effectHelper.setSourceBitmap(editedBitmap);
                }else {
                    effectHelper.setSourceBitmap(workingBitmap);
                }
            }else {
                effectHelper.setSourceBitmap(workingBitmap);
            }
            effectHelper.setCallback(callback);
            // As with the frame image fragment, only a new instance receives the intent extras.
            effectHelper.x1(getIntent().getExtras());
            getSupportFragmentManager().a().c(R.id.motion_fragment_container, effectHelper, "glitch_fragment").h();
        } else {
            effectHelper.setCallback(callback);
            if(editedBitmap != null && !editedBitmap.isRecycled()) {
                if (imageSource == 0 || imageSource == 2) {
                    effectHelper.setSourceBitmap(editedBitmap);
                }else {
                    effectHelper.setSourceBitmap(workingBitmap);
                }
            }else {
                effectHelper.setSourceBitmap(workingBitmap);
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
                    if(frameAdapter2 != null) {
                        int selectionIndex = frameAdapter2.findItemIndex(selectionPath);
                        frameAdapter2.refresh();
                        frameAdapter2.selectItem(selectionIndex);
                    }
                } else {
                    if (selectionPath != null && !selectionPath.equals("")) {
                        if(frameAdapter2 != null) {
                            frameAdapter2.addItem(selectionPath);
                        }
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            // The orientation is read from the picked URI before the picker processes the result,
            // and the callback captures it to forward as "orientationImage".
            int orientation = readExifOrientation(data.getData());
            PhotoPicker imagePicker = new PhotoPicker(this);
            imagePicker.setCallback(new PhotoPicker.PhotoPickerCallback() {
                @Override
                public void onPhotoPicked() {
                    Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                    intent.putExtra("path", imagePicker.imagePath);
                    intent.putExtra("orientationImage", orientation);
                    // from -2 and request code 10 route the cut result back to the code 10 branch
                    // below.
                    intent.putExtra("from", -2);
                    startActivityForResultLogged(FrameEditorActivity.this, intent, 10);
                }

                @Override
                public void onPickStart() {
                    // Shows the helper from getFilterHelper while picking runs, and onPickEnd
                    // hides it again.
                    getFilterHelper(FrameEditorActivity.this).show();
                }

                @Override
                public void onPickEnd() {
                    getFilterHelper(FrameEditorActivity.this).hide();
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
                FileInputStream fis = openFileInput(fileName);
                Bitmap b = BitmapFactory.decodeStream(fis);
                addBitmapSticker(b, true);
            } catch (FileNotFoundException ex) {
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
            Bitmap tempBlurredBitmap = decodeIntentBitmap(data);
            saveBitmapCopies(tempBlurredBitmap);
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
                // The frame image fragment is looked up again and handled only while i0() returns
                // true. A completed download reloads its items before a non-empty path is applied.
                FrameImageFragment fragment = (FrameImageFragment) getSupportFragmentManager().d("frameImageFragment");
                frameImageFragment = fragment;
                if (fragment != null && fragment.i0()) {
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
                bgRemover.setBitmap(decodeIntentBitmap(data));
            }
        } else if (requestCode == 8228 && resultCode == RESULT_OK) {
            if (bgRemover != null) {
                bgRemover.applyTransform(decodeIntentBitmap(data), null);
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
                if(cutoutEditor != null)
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
            // Fragments are tried in this fixed order. The first whose i0() returns true gets its
            // close action and consumes the press, so with both crop and blur fragments up, only
            // crop is cancelled.
            if (cropFragment != null && cropFragment.i0()) {
                cropFragment.cancelCrop();
                return;
            }
            if (blurFragment != null && blurFragment.i0()) {
                blurFragment.confirm();
                return;
            }
            if (cutoutFragment != null && cutoutFragment.i0()) {
                cutoutFragment.hidePipDialog();
                return;
            }
            if (effectHelper != null && effectHelper.i0()) {
                effectHelper.dismiss();
                return;
            }
            if (frameImageFragment != null && frameImageFragment.i0()) {
                frameImageFragment.confirmFrame();
                return;
            }
            if (blurFragment2 != null && blurFragment2.i0()) {
                blurFragment2.notifyCloseRequested();
                return;
            }
            // A pending helper action swallows the press without calling anything else.
            if (frameHelper != null && frameHelper.hasPending(hostActivity)) {
                return;
            }
            if (effectFragment != null && effectFragment.i0()) {
                effectFragment.finishEditing();
                return;
            }
            if (adjustFragment != null && adjustFragment.i0()) {
                adjustFragment.onLoadingStarted();
                return;
            }
            if (brushFragment != null && brushFragment.i0()) {
                brushFragment.goBack();
                return;
            }
            if (bgRemover != null && bgRemover.i0()) {
                bgRemover.resetPreview();
                return;
            }
            if (childFragment != null && childFragment.i0()) {
                // When childFragment does not handle the press itself, the PiP effect fragment is
                // toggled off. Otherwise it is dismissed if i0() still returns true.
                if (!childFragment.handleBackPress()) {
                    togglePipEffectFragment(false);
                } else if (childFragment != null && childFragment.i0()) {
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
}
