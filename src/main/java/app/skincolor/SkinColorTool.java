/*
 * Lets the user recolor skin, or hair when the activity is in hair mode, by painting a recolored
 * layer over the photo, with undo/redo, transparency and a color picker. The constructor asks
 * ColorRenderer to prepare, and only its completion callback runs setupViews, which wires views,
 * builds the paints and stacks the original and an overlay bitmap in a LayerDrawable. Touch
 * strokes paint or erase on overlayCanvas, and each finished stroke saves a JPEG snapshot,
 * tool_N.jpg, on a background thread. Undo and redo reload those files through BitmapLoader into
 * onBitmapLoaded, which rebuilds the overlay. Done blends the overlay into originalBitmap, and
 * resetEditor tears everything down and hands listeners back to the activity.
 */
package app.skincolor;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdHelper;

import adapter.ColorAdapter;

import dialogs.DialogHelper;

import com.bramerel.editor.slimbody.ScaleImage;
import com.bramerel.editor.slimbody.StartPointSeekBar;

import matrixutil.BitmapLoader;

import palette.ColorPalette;

import hairstyes.color.changer.R;

import hairstyle.changer.color.dialogs.anim.ColorPickerView;
import hairstyle.changer.color.fragment.scene.SlimBodyActivity;

import java.io.OutputStream;

import brushes.ui.GridSpacingDecoration;

import app.image.ImageUtils;

import common.AppNameHolder;

import render.ColorRenderer;

public class SkinColorTool implements ScaleImage.TouchInterface, View.OnClickListener, BitmapLoader.BitmapCallback, SlimBodyActivity.EditorTool, ColorPickerView.OnColorChangedListener {
    /**
     * Passed unchanged to the renderer in both prepare and renderColor, so every render of this
     * tool uses the same value.
     */
    private final float fixedScale = 0.3f;
    /**
     * Longer side of the original in pixels, set in setupViews and used only to scale the brush
     * width in onTouchAction.
     */
    private int maxBitmapSize;
    /**
     * Index 0 wraps the untouched original and index 1 the painted overlay; only layer 1 has its
     * alpha changed, which is how transparency and the compare button work without touching the
     * photo.
     */
    private final BitmapDrawable[] bitmapDrawable = new BitmapDrawable[2];
    private ColorAdapter primaryAdapter;
    private ColorAdapter secondaryAdapter;
    /**
     * Skin-mode swatch handler: it picks from skinColors by position and ignores the color
     * argument.
     */
    private final ColorAdapter.OnColorClickListener primaryListener = new ColorAdapter.OnColorClickListener() {
        @Override
        public void onColorClick(int position, int color) {
            // Loading and busy are set here and are cleared only when the renderer's result
            // reaches drawResult.
            activity.loadingView.show();
            activity.busy = true;
            primaryAdapter.selectItem(position);
            // Unlike hair mode, skin recoloring goes through setColor rather than renderColor, and
            // its result still comes back through drawResult.
            renderer.setColor(ColorPalette.skinColors[position]);
            selectedColor = ColorPalette.skinColors[position];
        }

        @Override
        public void onPickerClick() {
            // The layout is made visible before the slide so the animation from its off-screen
            // translation is seen; the picker starts from the current selection.
            colorPickerLayout.setVisibility(View.VISIBLE);
            animateColorPicker(true);
            colorPicker.setSelectedColor(selectedColor);
        }
    };
    /**
     * Hair-mode swatch handler, reading from hairColors; renderColor shows the loading view and
     * starts the render.
     */
    private final ColorAdapter.OnColorClickListener secondaryListener = new ColorAdapter.OnColorClickListener() {
        @Override
        public void onColorClick(int position, int color) {
            renderColor(ColorPalette.hairColors[position]);
            selectedColor = ColorPalette.hairColors[position];
        }

        @Override
        public void onPickerClick() {
            colorPickerLayout.setVisibility(View.VISIBLE);
            animateColorPicker(true);
            colorPicker.setSelectedColor(selectedColor);
        }
    };
    private Paint drawPaint;
    private Paint erasePaint;
    private Paint maskPaint;
    private Paint alphaPaint;
    private Paint srcInPaint;
    /**
     * Used to draw the overlay at layerAlpha in applyToOriginal and to repaint the color bitmap in
     * onBitmapLoaded.
     */
    private final Paint blendPaint = new Paint();
    private ConstraintLayout bottomUtils;
    private ConstraintLayout pageLayout;
    private LinearLayout drawerLayout;
    private RelativeLayout seekbarLayout, seekbarWithIcons;
    private RelativeLayout skinColorLayout;
    private FrameLayout cancelButton;
    private FrameLayout doneButton;
    private GridLayoutManager gridManager;
    /**
     * Overlay opacity from 0 to 255, derived from the seekbar as progress times 2.55, so the hair
     * default of 75 gives 191 and 100 gives 255.
     */
    private int layerAlpha;
    private ImageView drawButton;
    private ImageView eraseButton;
    private ImageView colorButton;
    private ImageView closeButton;
    /**
     * True while the swatch panel is the open bottom panel, so a touch stroke hides and later
     * restores that panel instead of the drawer.
     */
    private boolean skinColorVisible;
    private Paint currentPaint;
    private float lastX;
    private float lastY;
    /**
     * Highest step with a saved snapshot; resetEditor deletes tool_0 to tool_lastStep and a new
     * stroke deletes every file above the new step.
     */
    private int lastStep;
    /**
     * Step the overlay currently shows; it is advanced by a stroke and moved by onBitmapLoaded,
     * and -1 after resetEditor marks the tool as torn down for any snapshot still being written.
     */
    private int currentStep;
    private StartPointSeekBar transparencySeekBar;
    public ScaleImage imageView;
    private RecyclerView skinColorList;
    private boolean isDrawing;
    public ColorRenderer renderer;
    public Canvas overlayCanvas;
    private Bitmap drawingBitmap;
    public Bitmap originalBitmap;
    private SlimBodyActivity activity;
    private boolean hasDrawn;
    /**
     * Step targeted by undo and redo; it moves before the file is loaded, and onBitmapLoaded puts
     * it back when the load yields no bitmap.
     */
    private int undoStep;
    public View overlayView;
    private View colorPickerLayout, colorBackButton, colorDoneButton;
    private ColorPickerView colorPicker;
    /**
     * Color shown in the picker and applied by its Done button; the swatches and onColorChanged
     * both keep it current.
     */
    private int selectedColor;
    /**
     * The views are not set up here: startRendering runs first, and setupViews waits for the
     * renderer's prepare callback, because drawPaint needs the renderer's color bitmap.
     */
    public SkinColorTool(Bitmap bitmap, SlimBodyActivity slimBodyActivity, ScaleImage scaleImage) {
        this.originalBitmap = bitmap;
        this.activity = slimBodyActivity;
        this.imageView = scaleImage;
        this.renderer = new ColorRenderer();
        // Registered before prepare starts, so any render result, from a swatch or the picker,
        // lands in drawResult.
        this.renderer.setOnResultListener(this::drawResult);
        startRendering();
    }


    /**
     * Receives a new recolored bitmap and applies it only where the user has already painted, so a
     * color change recolors the existing strokes without widening them.
     */
    private void drawResult(Bitmap bitmap) {
        this.activity.loadingView.hide();
        this.activity.busy = false;
        // SRC_IN keeps the overlay's alpha and takes the colors from the new bitmap, so
        // transparent, unpainted pixels stay transparent.
        this.overlayCanvas.drawBitmap(bitmap, 0.0f, 0.0f, this.srcInPaint);
        this.bitmapDrawable[1].invalidateSelf();
    }

    private void exitEditor() {
        this.activity.finish();
    }

    private void exitEditorAfterCancel() {
        this.activity.finish();
    }

    /**
     * Undoes setupViews: it deletes the snapshot files, frees the overlay and renderer, detaches
     * this tool's listeners and gives the undo, redo and compare controls back to the activity.
     * Nothing may draw on overlayCanvas after this, because its bitmap is recycled.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void resetEditor(boolean done) {
        // Removes every snapshot from tool_0 to tool_lastStep; when lastStep is 3, the files
        // tool_0.jpg to tool_3.jpg are deleted.
        for (int i = 0; i <= this.lastStep; i++) {
            this.activity.deleteFile("tool_" + i + ".jpg");
        }
        // A SaveSnapshotTask still running checks for -1 after writing its file and deletes it, so
        // no snapshot outlives the reset.
        this.currentStep = -1;
        this.drawingBitmap.recycle();
        this.renderer.release();
        this.drawerLayout.removeView(this.overlayView);
        ColorAdapter primary = this.primaryAdapter;
        if (primary != null) {
            primary.setListener(null);
        }
        ColorAdapter secondary = this.secondaryAdapter;
        if (secondary != null) {
            secondary.setListener(null);
        }
        this.imageView.setOnTouchInterface(null);
        this.activity.redoButton.setOnClickListener(this.activity);
        this.activity.undoButton.setOnClickListener(this.activity);
        this.cancelButton.setOnClickListener(null);
        this.doneButton.setOnClickListener(null);
        this.transparencySeekBar.setOnSeekBarChangeListener(null);
        // Returns the seekbar to a -50 to 50 range centered at 0, in place of the 0 to 100 range
        // this tool set.
        this.transparencySeekBar.setRange(-50.0d, 50.0d);
        this.transparencySeekBar.setProgress(0.0d);
        this.drawerLayout.setVisibility(View.GONE);
        this.skinColorLayout.setVisibility(View.GONE);
        this.activity.compareButton.setOnTouchListener(this.activity);
        this.imageView.setImageBitmap(this.originalBitmap);
        activity.optionsView.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.seekbarWithTwoIcon).setVisibility(View.GONE);
        activity.findViewById(R.id.SWTI_1).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.SWTI_2).setVisibility(View.VISIBLE);
        // Here done distinguishes closing with the check mark, which logs V, from closing with
        // the cross, which logs X.
        if (done) {
            this.activity.logEvent("Skin Color - V");
        } else {
            this.activity.logEvent("Tool - X");
            this.activity.logEvent("Skin Color - X");
        }
        this.activity.onToolClosed();
        // Decorations are removed because setupViews adds a new GridSpacingDecoration each time,
        // and spacing would otherwise pile up on the next open.
        while (this.skinColorList.getItemDecorationCount() > 0) {
            this.skinColorList.removeItemDecorationAt(0);
        }
    }

    /**
     * Runs once the renderer is prepared: it binds views for the current mode, builds the drawing
     * paints and overlay, installs the LayerDrawable and takes over the touch, undo, redo, cancel,
     * done and compare handlers from the activity.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupViews() {
        this.pageLayout = activity.findViewById(R.id.page);
        this.bottomUtils = activity.findViewById(R.id.mBottomUtils);
        this.cancelButton = activity.findViewById(R.id.mCancelButton);
        this.doneButton = activity.findViewById(R.id.mDoneButton);
        this.drawerLayout = activity.findViewById(R.id.ll_editor_skin_drawer);
        this.drawerLayout.setVisibility(View.VISIBLE);
        this.seekbarWithIcons = activity.findViewById(R.id.seekbarWithTwoIcon);
        this.colorPickerLayout = activity.findViewById(R.id.rlt_color_picker);
        // Parks the picker one panel height down so that animateColorPicker(true) can slide it up
        // to 0.
        this.colorPickerLayout.setTranslationY(this.colorPickerLayout.getHeight());
        this.colorPicker = activity.findViewById(R.id.colorPicker);
        this.colorPicker.setListener(this);
        this.colorBackButton = activity.findViewById(R.id.btn_back_picker);
        this.colorDoneButton = activity.findViewById(R.id.btn_done_picker);
        this.colorPickerLayout.setVisibility(View.GONE);
        animateColorPicker(false);
        this.colorBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateColorPicker(false);
            }
        });
        this.colorDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateColorPicker(false);
                if (activity.hairMode) {
                    renderColor(selectedColor);
                } else {
                    activity.loadingView.show();
                    activity.busy = true;
                    renderer.setPickedColor(selectedColor);
                }
            }
        });
        activity.findViewById(R.id.SWTI_1).setVisibility(View.GONE);
        activity.findViewById(R.id.SWTI_2).setVisibility(View.GONE);
        this.skinColorLayout = activity.findViewById(R.id.rlt_skin_color);
        // Hair mode uses the hair palette, a separate transparency seekbar starting at 75 percent
        // and keeps the options view; skin mode uses the skin palette at full opacity and hides
        // the options view. Both start with swatch 1 selected.
        if (activity.hairMode) {
            this.skinColorList = activity.findViewById(R.id.rcl_skin_color);
            this.secondaryAdapter = new ColorAdapter(this.activity, this.skinColorList, ColorPalette.hairColors);
            this.secondaryAdapter.setListener(this.secondaryListener);
            this.skinColorList.setClipToPadding(false);
            this.skinColorList.setClipChildren(false);
            this.skinColorList.setAdapter(this.secondaryAdapter);
            this.secondaryAdapter.setSelectedPosition(1);
            this.selectedColor = ColorPalette.hairColors[1];
            activity.optionsView.setVisibility(View.VISIBLE);
            this.transparencySeekBar = activity.findViewById(R.id.sps_slim_hair_color_transparent);
            // Matches the seekbar default: round(75 × 2.55) = 191.
            this.layerAlpha = 191;
            this.transparencySeekBar.setRange(0, 100);
            this.transparencySeekBar.setProgress(75);
            this.drawButton = activity.findViewById(R.id.btn_editor_skin_draw);
            this.eraseButton = activity.findViewById(R.id.btn_editor_skin_erase);
            this.colorButton = activity.findViewById(R.id.btn_editor_skin_color);
            this.closeButton = activity.findViewById(R.id.btn_skin_color_close);
        } else {
            this.skinColorList = activity.findViewById(R.id.rcl_skin_color);
            this.primaryAdapter = new ColorAdapter(this.activity, this.skinColorList, ColorPalette.skinColors);
            this.primaryAdapter.setListener(this.primaryListener);
            this.skinColorList.setClipToPadding(false);
            this.skinColorList.setPadding(10, 10, 10, 10);
            this.skinColorList.setClipChildren(false);
            this.skinColorList.setAdapter(this.primaryAdapter);
            this.primaryAdapter.setSelectedPosition(1);
            this.selectedColor = ColorPalette.skinColors[1];
            activity.optionsView.setVisibility(View.GONE);
            this.transparencySeekBar = activity.findViewById(R.id.SWTI_seekbar);
            this.layerAlpha = 255;
            this.transparencySeekBar.setRange(0, 100);
            this.transparencySeekBar.setProgress(100);
            this.drawButton = activity.findViewById(R.id.btn_editor_skin_draw);
            this.eraseButton = activity.findViewById(R.id.btn_editor_skin_erase);
            this.colorButton = activity.findViewById(R.id.btn_editor_skin_color);
            this.closeButton = activity.findViewById(R.id.btn_skin_color_close);
        }
        // In compact or hair mode the swatch panel is given the fixed minimum height from the
        // dimension resource.
        if (activity.compactMode || activity.hairMode) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.skinColorLayout.getLayoutParams();
            layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.height = (int) activity.getResources().getDimension(R.dimen.skin_color_min_height);
            this.skinColorLayout.setLayoutParams(layoutParams);
        }
        // Draw starts as the active mode, shown by full alpha on its button and 75 on the others.
        this.drawButton.setImageResource(R.drawable.iic_redraw);
        this.eraseButton.setImageResource(R.drawable.iic_erase);
        this.drawButton.setAlpha(255);
        this.eraseButton.setAlpha(75);
        this.colorButton.setImageResource(R.drawable.iic_color_slimbody);
        this.colorButton.setAlpha(75);
        this.drawButton.setOnClickListener(view -> onDrawClick(view));

        this.eraseButton.setOnClickListener(view -> onEraseClick(view));

        this.colorButton.setOnClickListener(view -> onColorClick(view));

        this.closeButton.setOnClickListener(view -> onCloseClick(view));

        // Each grid cell needs a swatch size plus an offset, and ImageUtils.calcSpanCount turns
        // that width into the number of columns.
        float cellWidth = activity.getResources().getDimension(R.dimen.item_color_size) + activity.getResources().getDimension(R.dimen.item_offset);
        this.gridManager = new GridLayoutManager(activity, ImageUtils.calcSpanCount(activity.getApplicationContext(), cellWidth));
        this.skinColorList.setLayoutManager(this.gridManager);
        this.skinColorList.addItemDecoration(new GridSpacingDecoration(this.gridManager.getSpanCount(), (int) activity.getResources().getDimension(R.dimen.item_offset), false));

        // Strokes paint pixels of the renderer's color bitmap at the same canvas coordinates,
        // tiled if it is smaller, so painting reveals the recolored image rather than a flat
        // color.
        this.drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.drawPaint.setShader(new BitmapShader(this.renderer.getColorBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        this.drawPaint.setStyle(Paint.Style.STROKE);
        this.drawPaint.setStrokeJoin(Paint.Join.ROUND);
        this.drawPaint.setStrokeCap(Paint.Cap.ROUND);


        // CLEAR makes stroked overlay pixels transparent, so the original below shows through in
        // the LayerDrawable.
        this.erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.erasePaint.setStyle(Paint.Style.STROKE);
        this.erasePaint.setStrokeJoin(Paint.Join.ROUND);
        this.erasePaint.setStrokeCap(Paint.Cap.ROUND);


        // Restores a saved snapshot: the color matrix sets RGB to 255 and takes alpha from the
        // snapshot's red channel, and DST_IN then keeps the overlay only in proportion to that
        // alpha.
        this.maskPaint = new Paint();
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.maskPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f})));


        // Prepares snapshots for JPEG, which has no alpha: the matrix copies each pixel's alpha
        // into R, G and B and makes it opaque, so the painted mask is stored as gray levels that
        // maskPaint reads back.
        this.alphaPaint = new Paint();
        this.alphaPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 255.0f})));


        // The overlay has the original's exact size, so touch coordinates, the snapshots and the
        // blend in applyToOriginal all line up pixel for pixel.
        this.currentPaint = this.drawPaint;
        this.drawingBitmap = Bitmap.createBitmap(this.originalBitmap.getWidth(), this.originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        this.maxBitmapSize = Math.max(this.originalBitmap.getWidth(), this.originalBitmap.getHeight());
        this.overlayCanvas = new Canvas(this.drawingBitmap);

        // Layer 0 is drawn first, so the overlay sits on top of the photo.
        this.bitmapDrawable[0] = new BitmapDrawable(activity.getResources(), this.originalBitmap);
        this.bitmapDrawable[1] = new BitmapDrawable(activity.getResources(), this.drawingBitmap);
        LayerDrawable layerDrawable = new LayerDrawable(this.bitmapDrawable);
        this.imageView.setImageDrawable(layerDrawable);
        this.imageView.setOnTouchInterface(this);


        this.activity.redoButton.setOnClickListener(this);

        this.activity.undoButton.setOnClickListener(this);

        this.activity.findViewById(R.id.fml_editor_skin_color_close).setOnClickListener(this);

        this.cancelButton.setOnClickListener(this);

        this.doneButton.setOnClickListener(this);

        this.seekbarLayout = activity.findViewById(R.id.seekbarWithTwoIcon);
        this.transparencySeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(StartPointSeekBar startPointSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar startPointSeekBar) {
            }

            @Override
            public void onProgressChanged(StartPointSeekBar startPointSeekBar, long progress) {
                // Progress 0 to 100 maps to 0 to 255; for example, 40 gives round(102.0) = 102.
                layerAlpha = Math.round(((float) progress) * 2.55f);
                bitmapDrawable[1].setAlpha(layerAlpha);
            }
        });

        // Hides the painted layer while the compare button is held
        this.activity.compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bitmapDrawable[1].setAlpha(0);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        bitmapDrawable[1].setAlpha(layerAlpha);
                        return true;
                    default:
                        return true;
                }
            }
        });
        // Applies the mode's starting opacity, 191 for hair or 255 for skin, before the first
        // stroke.
        this.bitmapDrawable[1].setAlpha(this.layerAlpha);
        // seekbarLayout is the shared two-icon seekbar row, which only skin mode shows; hair mode
        // uses its own transparency seekbar.
        if (activity.hairMode) {
            this.seekbarLayout.setVisibility(View.GONE);
        } else {
            this.seekbarLayout.setVisibility(View.VISIBLE);
        }
        // Clears the busy state set while the renderer was preparing.
        this.activity.busy = false;
        this.activity.loadingView.hide();
        ((TextView) activity.findViewById(R.id.nameOfTool)).setText(this.activity.getResources().getString(R.string.skin_color));
        this.activity.logEvent("Skin Color - open");
    }

    /**
     * Switches strokes to the color shader paint and hides the swatch panel. In single-tool mode,
     * the pendingHide flag makes the seekbar row shrink to 100 only on the first call after the
     * swatches were opened or closed.
     */
    private void onDrawClick(View view) {
        drawButton.setImageResource(R.drawable.iic_redraw);
        eraseButton.setImageResource(R.drawable.iic_erase);
        drawButton.setAlpha(255);
        eraseButton.setAlpha(75);
        colorButton.setImageResource(R.drawable.iic_color_slimbody);
        colorButton.setAlpha(75);
        currentPaint = drawPaint;
        skinColorLayout.setVisibility(View.INVISIBLE);
        skinColorVisible = false;
        if (activity.singleToolMode) {
            if (pendingHide) {
                ViewGroup.LayoutParams layoutParams = seekbarWithIcons.getLayoutParams();
                layoutParams.height = 100;
                seekbarWithIcons.setLayoutParams(layoutParams);
                seekbarWithIcons.requestLayout();
                pendingHide = true;
                pendingTabs = true;
            }
        }
        pendingHide = false;
    }

    /**
     * Same as onDrawClick but selects the erase paint; in single-tool mode, a shrink here re-arms
     * pendingShow.
     */
    private void onEraseClick(View view) {
        drawButton.setImageResource(R.drawable.iic_redraw);
        eraseButton.setImageResource(R.drawable.iic_erase);
        drawButton.setAlpha(75);
        eraseButton.setAlpha(255);
        colorButton.setImageResource(R.drawable.iic_color_slimbody);
        colorButton.setAlpha(75);
        currentPaint = erasePaint;
        skinColorLayout.setVisibility(View.INVISIBLE);
        skinColorVisible = false;
        if (activity.singleToolMode) {
            if (pendingHide) {
                ViewGroup.LayoutParams layoutParams = seekbarWithIcons.getLayoutParams();
                layoutParams.height = 100;
                seekbarWithIcons.setLayoutParams(layoutParams);
                seekbarWithIcons.requestLayout();
                pendingShow = true;
                pendingTabs = true;
            }
        }
        pendingHide = false;
    }

    /**
     * Opens the swatch panel; in single-tool mode, the first call after pendingTabs is armed grows
     * the seekbar row and the panel to 250 and re-arms the shrink flags that draw and erase check.
     */
    private void onColorClick(View view) {
        skinColorVisible = true;
        colorButton.setImageResource(R.drawable.iic_color_slimbody);
        colorButton.setAlpha(225);
        drawButton.setImageResource(R.drawable.iic_redraw);
        eraseButton.setImageResource(R.drawable.iic_erase);
        drawButton.setAlpha(75);
        eraseButton.setAlpha(75);
        skinColorLayout.setVisibility(View.VISIBLE);
        if (activity.singleToolMode) {
            if (pendingTabs) {
                ViewGroup.LayoutParams layoutParams = seekbarWithIcons.getLayoutParams();
                layoutParams.height = 250;
                seekbarWithIcons.setLayoutParams(layoutParams);
                seekbarWithIcons.requestLayout();
                ViewGroup.LayoutParams swatchParams = skinColorLayout.getLayoutParams();
                swatchParams.height = 250;
                skinColorLayout.setLayoutParams(swatchParams);
                skinColorLayout.requestLayout();
                pendingShow = true;
                pendingHide = true;
            }
        }
        pendingTabs = false;
    }

    /**
     * Hides the swatches and, in single-tool mode, shrinks the seekbar row and re-arms all three
     * flags so the next draw, erase or color click resizes again.
     */
    private void onCloseClick(View view) {
        skinColorLayout.setVisibility(View.INVISIBLE);
        skinColorVisible = false;
        if (activity.singleToolMode) {
            ViewGroup.LayoutParams layoutParams = seekbarWithIcons.getLayoutParams();
            layoutParams.height = 100;
            seekbarWithIcons.setLayoutParams(layoutParams);
            seekbarWithIcons.requestLayout();
            pendingShow = true;
            pendingHide = true;
            pendingTabs = true;
        }
    }

    /**
     * Exits through an interstitial ad callback, so the activity finishes only after AdHelper runs
     * the callback.
     */
    private void onDiscardConfirmed(DialogInterface dialogInterface, int i) {
        AdHelper.showInterstitial(this.activity, () -> exitEditor());
    }

    private void onCancelConfirmed(DialogInterface dialogInterface, int i) {
        AdHelper.showInterstitial(this.activity, () -> exitEditorAfterCancel());
    }

    /**
     * Marks the activity busy until drawResult receives the rendered bitmap.
     */
    public final void renderColor(int color) {
        activity.loadingView.show();
        activity.busy = true;
        renderer.renderColor(activity, color, fixedScale);
    }

    /**
     * Starts the renderer with the original, the mode and the first swatch of each palette;
     * onLoaded, and so setupViews, runs only when prepare calls back.
     */
    public final void startRendering() {
        this.activity.loadingView.show();
        this.srcInPaint = new Paint();
        // Built here rather than in setupViews because drawResult uses it, and a render result may
        // arrive only after prepare.
        this.srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.renderer.prepare(this.activity, this.originalBitmap, this.activity.hairMode, ColorPalette.hairColors[0], ColorPalette.skinColors[0], this.fixedScale, () -> onLoaded());
    }

    private void onLoaded() {
        this.activity.loadingView.hide();
        this.activity.busy = false;
        setupViews();
    }

    /**
     * Writes the overlay into originalBitmap itself at the current transparency, so the change is
     * permanent and undo only affects the overlay; the activity is then asked to refresh.
     */
    public void applyToOriginal() {
        this.blendPaint.setAlpha(this.layerAlpha);
        new Canvas(this.originalBitmap).drawBitmap(this.drawingBitmap, 0.0f, 0.0f, this.blendPaint);
        this.blendPaint.setAlpha(255);
        this.activity.refreshImage();
    }

    /**
     * Slides the picker from wherever it is now, to 0 when showing or to its own height when
     * hiding, over 500 ms; starting from the current translation keeps a reversal mid-slide
     * smooth.
     */
    public final void animateColorPicker(boolean show) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (show) {
            animatorSet.playTogether(ObjectAnimator.ofFloat(this.colorPickerLayout, "translationY", this.colorPickerLayout.getTranslationY(), 0.0f));
        } else {
            animatorSet.playTogether(ObjectAnimator.ofFloat(this.colorPickerLayout, "translationY", this.colorPickerLayout.getTranslationY(), this.colorPickerLayout.getHeight()));
        }
        animatorSet.setDuration(500L);
        animatorSet.start();
    }

    /**
     * In single-tool mode closing leads straight out of the activity after a confirm dialog;
     * otherwise the tool is torn down and done is passed on only for logging.
     */
    @Override
    public void close(boolean done) {
        if (this.activity.singleToolMode) {
            DialogHelper.show(this.activity, null, this.activity.getString(R.string.discard_unsave_change), this.activity.getString(R.string.discard), true, true, (dialogInterface, i) -> this.onDiscardConfirmed(dialogInterface, i));
        } else {
            resetEditor(done);
        }
    }

    /**
     * All three flags start armed, so the first mode click in single-tool mode always resizes the
     * panels.
     */
    private boolean pendingShow = true;
    private boolean pendingHide = true;
    private boolean pendingTabs = true;

    // action: 0 = press, 1 = drag, 2 = release
    @Override
    public void onTouchAction(int action, float x, float y, float touchSize) {
        // Brush width on press is the image's longer side divided by twenty times touchSize; for a
        // 2000 px side and touchSize 4 that is 2000 / 80 = 25 px, with a SOLID blur of 12.5 px.
        switch (action) {
            case 0:
                float momentSize = ((float) this.maxBitmapSize) / (touchSize * 20.0f);
                if (momentSize != this.currentPaint.getStrokeWidth()) {
                    this.currentPaint.setStrokeWidth(momentSize);
                    this.currentPaint.setMaskFilter(new BlurMaskFilter(momentSize / 2.0f, BlurMaskFilter.Blur.SOLID));
                }
                // Hides whichever bottom panel is open, and the bottom utilities, while the finger
                // is down so nothing covers the image.
                if (skinColorVisible) {
                    skinColorLayout.setVisibility(View.GONE);
                } else {
                    drawerLayout.setVisibility(View.GONE);
                }
                bottomUtils.setVisibility(View.INVISIBLE);
                this.lastX = x;
                this.lastY = y;
                this.isDrawing = true;
                this.hasDrawn = false;
                return;
            case 1:
                // Dragging only draws after a press, and each segment starts from the previous
                // point, so fast moves still give a continuous line.
                if (this.isDrawing) {
                    this.hasDrawn = true;
                    this.overlayCanvas.drawLine(this.lastX, this.lastY, x, y, this.currentPaint);
                    this.lastX = x;
                    this.lastY = y;
                    this.bitmapDrawable[1].invalidateSelf();
                    return;
                }
                return;
            case 2:
                // A tap with no drag creates no undo step.
                if (this.hasDrawn) {
                    // Everything above the new step is a redo history the new stroke replaces;
                    // with lastStep 5 after undoing to 3, the new step is 4 and tool_4 and tool_5
                    // are deleted before tool_4 is saved again.
                    int i = this.currentStep + 1;
                    this.currentStep = i;
                    while (i <= this.lastStep) {
                        this.activity.deleteFile("tool_" + i + ".jpg");
                        i++;
                    }
                    // After a new stroke nothing lies ahead to redo, so undo, current and last
                    // step all match.
                    this.undoStep = this.lastStep = this.currentStep;
                    // A new bitmap; the overlay is copied into it through alphaPaint here, before
                    // the next stroke can change the overlay.
                    Bitmap snapshot = Bitmap.createBitmap(this.originalBitmap.getWidth(), this.originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    new Canvas(snapshot).drawBitmap(this.drawingBitmap, 0.0f, 0.0f, this.alphaPaint);
                    StringBuilder sb = new StringBuilder();
                    sb.append("tool_");
                    sb.append(this.currentStep);
                    sb.append(".jpg");
                    // Created on the calling thread, so the snapshot is recycled back on this
                    // thread after the file is written.
                    Handler handler = new Handler();
                    new Thread(new SaveSnapshotTask(handler, snapshot, sb)).start();
                }
                // Restores the panel hidden on press and ends the stroke so later drags are
                // ignored.
                if (skinColorVisible) {
                    skinColorLayout.setVisibility(View.VISIBLE);
                } else {
                    drawerLayout.setVisibility(View.VISIBLE);
                }
                bottomUtils.setVisibility(View.VISIBLE);
                this.isDrawing = false;
                return;
            default:
                return;
        }
    }

    /**
     * Callback for undo and redo loads, where fromStep is the step being left and toStep the
     * step being loaded; a missing bitmap rolls undoStep back to fromStep.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, int fromStep, int toStep) {
        if (bitmap == null) {
            this.undoStep = fromStep;
            return;
        }
        // Applies the snapshot only when it moves currentStep in the requested direction: redo
        // needs currentStep below toStep and undo needs toStep below currentStep, so a stale or
        // repeated result is dropped. Undo from 3 gives fromStep = 3 and toStep = 2, and since 2
        // is below 3 it is applied.
        if ((toStep > fromStep && this.currentStep < toStep) || (toStep < fromStep && toStep < this.currentStep)) {
            // The overlay is first refilled with the color bitmap, then cut down by the snapshot,
            // so the restored strokes carry the current color.
            this.overlayCanvas.drawBitmap(this.renderer.getColorBitmap(), (float) 0, (float) 0, this.blendPaint);
            this.overlayCanvas.drawBitmap(bitmap, (float) 0, (float) 0, this.maskPaint);
            this.bitmapDrawable[1].invalidateSelf();
            this.undoStep = toStep;
            this.currentStep = toStep;
        }
        // The loaded bitmap is always recycled, whether it was applied or not.
        bitmap.recycle();
    }

    // Writes the current mask to a file as an undo step
    private class SaveSnapshotTask implements Runnable {
        /**
         * Holds tool_N.jpg, built by the caller from the step number current at release time.
         */
        final StringBuilder fileName;
        final Handler handler;
        final Bitmap snapshot;

        SaveSnapshotTask(Handler handler, Bitmap bitmap, StringBuilder sb) {
            this.handler = handler;
            this.snapshot = bitmap;
            this.fileName = sb;

        }

        @Override
        public void run() {
            // Runs off the main thread: it writes the gray mask copied at release time to
            // app-private storage at JPEG quality 100.
            try {
                // MODE_PRIVATE opens a private file that replaces any earlier file of the same name.
                OutputStream fileOutputStream = activity.openFileOutput(this.fileName.toString(), Context.MODE_PRIVATE);
                this.snapshot.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
                // If resetEditor ran while this file was being written, the new file would escape
                // its cleanup, so it is deleted here.
                if (currentStep == -1) {
                    activity.deleteFile(this.fileName.toString());
                }
            } catch (Exception e) {
                Log.d("My", "Error (save Bitmap): " + e.getMessage());
            }
            // The recycle is posted whether saving failed or not, so the snapshot bitmap is always
            // released.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    snapshot.recycle();
                }
            });
        }
    }

    /**
     * Only remembers the picker's color; nothing is rendered until the picker's Done button is
     * pressed.
     */
    @Override
    public void onColorChanged(int color) {
        this.selectedColor = color;
    }


    /**
     * Handles the shared buttons, including the activity's undo and redo, which setupViews pointed
     * at this tool.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel in single-tool mode asks for confirmation and leaves the activity; otherwise it
        // tears down the tool as a discard.
        if (id == R.id.mCancelButton) {
            if (this.activity.singleToolMode) {
                DialogHelper.show(this.activity, null, this.activity.getString(R.string.discard_unsave_change), this.activity.getString(R.string.discard), true, true, (dialogInterface, i) -> this.onCancelConfirmed(dialogInterface, i));
                return;
            }
            this.resetEditor(false);
        } else if (id == R.id.mDoneButton) {
            // Done in single-tool mode blends the overlay into the photo, saves it and counts
            // saves in preferences; otherwise it only blends the overlay.
            if (this.activity.singleToolMode) {
                applyToOriginal();
                AppNameHolder.onPhotoSaved(this.activity);
                // In hair mode, if the activity's current tool is another SkinColorTool,
                // applyToOriginal is also called on it.
                if (this.activity.hairMode) {
                    SlimBodyActivity.EditorTool listener = this.activity.currentTool;
                    if (listener instanceof SkinColorTool && listener != this) {
                        ((SkinColorTool) listener).applyToOriginal();
                    }
                }
                this.activity.logEvent("Photo saved");
                // The counter is read and written in the preferences file named after the package;
                // the edit is applied after savePhoto returns.
                SharedPreferences sharedPreferences = this.activity.getSharedPreferences(this.activity.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                this.activity.savePhoto();
                edit.putInt("numberOfSavedPhoto", sharedPreferences.getInt("numberOfSavedPhoto", 0) + 1);
                edit.apply();
                return;
            }
            applyToOriginal();
        } else if (id == R.id.fml_editor_skin_color_close) {
            skinColorLayout.setVisibility(View.GONE);
            drawerLayout.setVisibility(View.VISIBLE);
            skinColorVisible = false;
        } else if (id == R.id.mRedoButton) {
            // Redo is only possible below lastStep; it loads the next snapshot, and onBitmapLoaded
            // receives the step left and the step loaded.
            int step = this.undoStep;
            if (step < this.lastStep) {
                this.undoStep = step + 1;
                BitmapLoader.loadBitmapAsync(step, this.undoStep, "tool_" + this.undoStep + ".jpg", this, this.activity);
                this.activity.logEvent("Tool - Forward");
                this.activity.logEvent("Skin Color - Forward");
            }
        } else if (id == R.id.mUndoButton) {
            // Step 1 is the first saved stroke and no tool_0 is ever written, so undo to 0 clears
            // the overlay directly instead of loading a file.
            int step = this.undoStep;
            if (step >= 1) {
                this.activity.logEvent("Tool - Back");
                this.activity.logEvent("Skin Color- Back");
                if (step > 1) {
                    this.undoStep = step - 1;
                    BitmapLoader.loadBitmapAsync(step, this.undoStep, "tool_" + this.undoStep + ".jpg", this, this.activity);
                    return;
                }
                this.undoStep = 0;
                this.currentStep = 0;
                // Wipes the overlay to fully transparent, which leaves only the original visible.
                this.overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                this.bitmapDrawable[1].invalidateSelf();
            }
        }
    }
}
