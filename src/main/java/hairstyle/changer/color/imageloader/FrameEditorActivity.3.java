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
package hairstyle.changer.color.imageloader;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.frame.collageFunction.helper.Parameter;

import adapter.FrameAdapter;
import app.cutout.BlurEraserFragment;
import app.effect.BorderBitmapFragment;
import brushes.ui.BrushFragment;
import app.sticker.data.StickerRegistry;
import app.blur.EraserView;
import app.filter.EditorFragment;
import filter.EffectProcessor;
import app.filter.FilterFragment;
import filter.StickerGridAdapter;
import frame.FrameImageFragment;
import hairstyes.color.changer.R;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;
import app.image.ImageUtils;
import app.sticker.callback.StickerListener;
import settings.AppNameHolder;
import util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Activity that also acts as a StickerListener; nearly all of its state sits in public fields that
 * the methods below read and change in a set order.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements StickerListener {
    public static final int[] tabIconsNormal;
    public static final int[] frameResIds;
    public int activeIndex;
    public BorderBitmapFragment adjustFragment;
    public Bitmap deleteIcon;
    public BrushFragment brushFragment;
    /**
     * Effect, motion and brush tools use this bitmap only when it is non-null, not recycled, and
     * imageSource is 0 or 2; otherwise they fall back to workingBitmap.
     */
    public Bitmap editedBitmap;
    public EditorFragment blurFragment;
    public LinearLayout footerLayout;
    public Parameter frameParameter;
    /**
     * Launch mode taken from the fromFrame extra, 0 by default; -3 and -6 make loadEditorBitmap
     * read a stored file instead of decoding currentFrameName, and -3 also schedules
     * onPipButtonClicked.
     */
    public int fromFrameType;
    public BlurEraserFragment blurFragment2;
    /**
     * getCombinedMatrix copies this matrix into baseMatrix.
     */
    public Matrix baseMatrix2;
    public SeekBar sizeSeekBar;
    public Matrix baseMatrix3;
    public SeekBar hardnessSeekBar;
    public EditorCanvasView editorView;
    public LinearLayout blurToolsLayout;
    public RelativeLayout eraserEditLayout;
    public LinearLayout redrawLayout;
    public LinearLayout effectLayout;
    public ImageButton confirmButton2;
    public Animation animation;
    public ImageButton backButton;
    public SeekBar opacitySeekBar;
    public ImageButton confirmButton;
    public EraserView eraserController;
    public int imageOrientation;
    public FrameLayout frameContainer;
    public StickerView stickerView;
    /**
     * Holds the launching Intent's extras once readIntentArguments has run; it is still null
     * before that call.
     */
    public Bundle savedState;
    public FrameLayout watermarkContainer;
    public RelativeLayout eraserPanel;
    public LinearLayoutManager horizontalLayoutManager;
    public LinearLayout blurLayout;
    public SeekBar blurSeekBar;
    /**
     * Set from hasCutAssets at the start of loadEditorBitmap; on the -3 and -6 paths it decides
     * whether the pip button is visible.
     */
    public boolean hasMotionPanel;
    public boolean isBlurActive;
    public boolean colorActive;
    public View backgroundButton;
    public Bitmap blurredBitmap;
    public GPUImage gpuImage;
    public String[] frameNames;
    public FrameAdapter frameAdapter2;
    public ImageView previewImage;
    public EffectProcessor childFragment;
    public ImageView backFrameView;
    public FilterFragment adjustFragment2;
    public boolean blurPanelOpen;
    public boolean keepOriginal;
    public StickerGridAdapter frameAdapter3;
    public StickerGridAdapter stickerAdapter;
    public TextView sizeText;
    public HorizontalScrollView footerScroll;
    public TextView hardnessText;
    /**
     * Comes from the selectedImagePath extra; it is decoded only when fromFrameType is neither -3
     * nor -6.
     */
    public String currentFrameName;
    public boolean fromFile;
    public int frameMode;
    public int selectedButtonId;
    public FrameImageFragment frameImageFragment;
    /**
     * The main image handed to every tool when editedBitmap is not usable.
     */
    public Bitmap workingBitmap;
    public final int requestCodeBackground;
    public final int requestCodeSticker;
    public final int requestCodeFrame;
    public final int requestCodePip;
    public final int requestCodeGallery;
    public final int requestCodeCamera;
    public final int requestCodeCrop;
    public String currentPath;
    public int currentIndex;
    public final int requestCodeText;
    public Context appContext;
    public int imageSource;
    /**
     * The same object is returned by every getCombinedMatrix call, so each call overwrites what
     * earlier callers hold.
     */
    public Matrix baseMatrix;
    public Matrix overlayMatrix;
    public SeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * selectCategory treats this list and allStickers as parallel lists: a match at index i takes
     * its type from allStickers at index i.
     */
    public List<String> categoryNames;
    public boolean glitchPanelOpen;
    public boolean isDragging;
    public boolean editingSticker;
    public boolean overlayVisible;
    /**
     * readIntentArguments sets this true; loadEditorBitmap clears it when cut assets exist on the
     * -3 or -6 path; while it stays true, applyIntentState sets all toolbar margins to zero.
     */
    public boolean isCropMode;
    public List<StickerGridItem> allStickers;
    public List<StickerGridItem> filteredStickers;
    public boolean isAdjusting;
    public boolean eraserMode;
    public boolean glowEnabled;
    public ArrayList<View> tabViews;
    public int lastSize;
    /**
     * Set true only when fromFrameType is -6 and the stored bitmap is kept directly.
     */
    public boolean isLoading;
    public EraserView.UndoRedoListener eraserListener;
    public StickerView.ActionListener stickerListener;
    public EditorFragment.EditCallback effectListener;
    public BlurEraserFragment.EditorListener blurListener;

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
                            (int) percentToValue(progress, 0.0F, FrameEditorActivity.getMainSticker(FrameEditorActivity.this).stickerLayer.getWidth() / 5));
                    FrameEditorActivity.getSizeText(FrameEditorActivity.this).setText(progress + "");
                    // The preview ring gets the raw progress, not the scaled value sent to the
                    // eraser.
                    FrameEditorActivity.getCirclePaint(FrameEditorActivity.this).setSize(progress);
                    // Saved under this key so a later session can restore the slider position.
                    AppUtils.saveInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    // The ring is shown with the eraser's current hardness and size, so it is
                    // correct before the first progress event arrives.
                    FrameEditorActivity.getCirclePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getCirclePaint(FrameEditorActivity.this).setHardness(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getCirclePaint(FrameEditorActivity.this).setSize(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The ring is hidden whether or not an eraser view exists.
                FrameEditorActivity.getCirclePaint(FrameEditorActivity.this).setShow(false);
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
                    FrameEditorActivity.getCirclePaint(FrameEditorActivity.this).setHardness(progress);
                    AppUtils.saveInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getCirclePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getCirclePaint(FrameEditorActivity.this).setHardness(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getCirclePaint(FrameEditorActivity.this).setSize(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.getCirclePaint(FrameEditorActivity.this).setShow(false);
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
                saveBitmapCopies(bgBitmap);
                isCropMode = false;
                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }
            colorActive = true;
            try {
                // Reads the app-private file through openFileInput; if the file is missing, only
                // the stack trace is printed and workingBitmap keeps its earlier value.
                Bitmap bitmap = BitmapFactory.decodeStream(openFileInput("tmp191119"));
                // Mode -6 keeps the bitmap synchronously, while -3 posts the preview to the
                // current thread's Handler so it runs after the current message has finished.
                if (fromFrameType == -6) {
                    workingBitmap = bitmap;
                    isLoading = true;
                } else {
                    (new Handler()).post(() -> showPreviewBitmap(bitmap));
                }
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            }
        } else {
            try {
                workingBitmap = decodeSourceBitmap(currentFrameName, imageOrientation, fromFile);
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
     * baseMatrix2.
     */
    public Matrix getCombinedMatrix() {
        baseMatrix.reset();
        overlayMatrix.reset();
        baseMatrix.set(baseMatrix2);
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
                for (String name : new File("/data/data/hairstyes.color.changer/files/bg/" + categoryPath).list()) {
                    // Entries whose name contains ".io" are left out of the grid.
                    if (!name.contains(".io")) {
                        StickerGridItem item = new StickerGridItem(-1, "/data/data/hairstyes.color.changer/files/bg/" + categoryPath + "/" + name);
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
                (new Handler()).postDelayed(() -> initTextFromPackage(), 0L);
            } else if (type.equals("frame")) {
                // An existing frame fragment is looked up by its tag and opened again only when it
                // is absent or its i0() returns false.
                frameImageFragment = (FrameImageFragment) getSupportFragmentManager().d("frameImageFragment");
                if (frameImageFragment == null || !frameImageFragment.i0()) {
                    openFrameImageFragment();
                }
                // restoreFrameFragment runs 100 ms later; openSubMenu then stops the glow branch
                // from also showing the pip menu.
                new Handler().postDelayed(() -> restoreFrameFragment(), 100L);
                openSubMenu = true;
            } else if (type.equals("sticker")) {
                // Setting eraserMode here later stops the isBlurActive branch from opening the
                // frame fragment.
                eraserMode = true;
                new Handler().postDelayed(() -> initStickersFromPackage(), 50L);
            }
        }

        if (fromFrameType == -3) {
            new Handler().postDelayed(() -> onPipButtonClicked(), 100L);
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
                if (frameAdapter3 != null) {
                    switchTab(8);
                    int pos = savedState.getInt("selectedStickerPos", -1);
                    // The saved position must be a valid registry index: with 3 stickers, pos 2 is
                    // applied and pos 3 is skipped.
                    if (pos >= 0 && StickerRegistry.stickers != null && StickerRegistry.stickers.size() > pos) {
                        StickerGridItem item = StickerRegistry.stickers.get(pos);
                        // The registry item's resId is what gets passed as the mask level before
                        // rendering starts.
                        adjustFragment2.setInvertMaskWithLevel(true, item.resId);
                        adjustFragment2.startRender();
                        frameAdapter3.setSelectedPosition(pos);
                        if (horizontalLayoutManager != null) {
                            horizontalLayoutManager.y1(pos);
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
            LinearLayout innerLayout = (LinearLayout) findViewById(R.id.square_footer_inner_container);
            footerScroll.postDelayed(() -> scrollToChild(innerLayout), 500);
            footerScroll.postDelayed(() -> scrollToEnd(), 1500);
        }
    }

    /**
     * Brings the container to the front and reuses any fragment tagged "blur_fragment"; when one
     * already exists, the type, bitmap and bitmap2 arguments are not used, and the image follows
     * the editedBitmap rule instead.
     */
    public void showEffectFragment(String type, Bitmap bitmap, Bitmap bitmap2) {
        ((FrameLayout) findViewById(R.id.blur_fragment_container)).bringToFront();
        blurFragment2 = (BlurEraserFragment) getSupportFragmentManager().d("blur_fragment");
        if (blurFragment2 == null) {
            blurFragment2 = BlurEraserFragment.newInstance(type);
            blurFragment2.setListener(blurListener);

            // The check ignores case, and in this mode the sticker view and the editor's offsets
            // are also passed to the fragment.
            if (type.equalsIgnoreCase("eraser_sticker")) {
                blurFragment2.setStickerView(stickerView);
                blurFragment2.setTranslation(editorView.getOffsetX(), editorView.getOffsetY());
                // This listener replaces the blurListener set just above, so blurListener is not
                // used in the eraser_sticker mode.
                blurFragment2.setListener(new BlurEraserFragment.EditorListener() {
                    @Override
                    public void onImageReady(Bitmap bitmap) {
                        // When the image is ready, the pip flag is cleared, the pip sticker gets
                        // the new bitmap, and the scroll helper's image is cleared before the
                        // helper is passed to a committed fragment transaction.
                        FrameEditorActivity.setPipActive(FrameEditorActivity.this, false);
                        getPipSticker(FrameEditorActivity.this).setBitmapSticker(bitmap);
                        getScrollHelper(FrameEditorActivity.this).setImageBitmap(null);
                        getSupportFragmentManager().a().p(getScrollHelper(FrameEditorActivity.this)).g();
                    }

                    @Override
                    public void onCloseRequested(boolean clearData) {
                        getScrollHelper(FrameEditorActivity.this).setImageBitmap(null);
                        getSupportFragmentManager().a().p(getScrollHelper(FrameEditorActivity.this)).g();
                    }
                });
            }
            // The overlay is set before the main image, and only when a second bitmap was given.
            if (bitmap2 != null) {
                blurFragment2.setOverlayBitmap(bitmap2);
            }
            blurFragment2.setImageBitmap(bitmap);
            getSupportFragmentManager().a().c(R.id.blur_fragment_container, blurFragment2, "blur_fragment").h();
        } else {
            blurFragment2.setListener(blurListener);
            if (editedBitmap != null && !editedBitmap.isRecycled() && (imageSource == 0 || imageSource == 2)) {
                blurFragment2.setImageBitmap(editedBitmap);
            } else {
                blurFragment2.setImageBitmap(workingBitmap);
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
            InputStream is = getAssets().open("cut/" + folders[0] + "/" + filename);
            return BitmapFactory.decodeStream(is);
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
        adjustFragment = (BorderBitmapFragment) getSupportFragmentManager().d("borderBitmapFragment");
        if (adjustFragment == null) {
            adjustFragment = BorderBitmapFragment.newInstance();
        }
        adjustFragment.onTaskAttached(new BorderBitmapFragment.BorderCallback() {
        });

        if (editedBitmap != null && !editedBitmap.isRecycled() && (imageSource == 0 || imageSource == 2)) {
            adjustFragment.onBitmapReady(editedBitmap);
        } else {
            adjustFragment.onBitmapReady(workingBitmap);
        }


        // The launching extras are passed on through x1 before the fragment is added.
        adjustFragment.x1(getIntent().getExtras());
        getSupportFragmentManager().a().c(R.id.motion_fragment_container, adjustFragment, "borderBitmapFragment").h();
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
        brushFragment = (BrushFragment) getSupportFragmentManager().d("brushFragment");
        if (brushFragment == null) {
            brushFragment = BrushFragment.newInstance();
        }
        // Saving puts the brush result onto the editor view, dismisses the fragment, and then
        // refreshes the editor; going back only dismisses it.
        brushFragment.setCallback(new BrushFragment.Callback() {
            @Override
            public void onSave(Bitmap bitmap) {
                editorView.setBlurEraserBitmap(bitmap);
                getSupportFragmentManager().a().p(brushFragment).g();
                refreshEditor(FrameEditorActivity.this);
            }

            @Override
            public void onBack() {
                getSupportFragmentManager().a().p(brushFragment).g();
            }
        });


        if (editedBitmap != null && !editedBitmap.isRecycled() && (imageSource == 0 || imageSource == 2)) {
            brushFragment.setSourceBitmap(editedBitmap);
        } else {
            brushFragment.setSourceBitmap(workingBitmap);
        }

        brushFragment.x1(getIntent().getExtras());
        getSupportFragmentManager().a().c(R.id.motion_fragment_container, brushFragment, "brushFragmemt").h();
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

}
