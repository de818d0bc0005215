/*
 * Runs an in-canvas blur, color-splash or erase editor whose behaviour is picked by the "mode"
 * argument, with any value other than blur, colorSplash or eraser_sticker treated as an overlay
 * erase. onCreateView inflates the layout, binds views, builds the tool listeners and tabs, wires
 * the buttons, then scales the bitmaps to screen width and adds a BlurDrawView to the canvas
 * layout. The eraser and blur tool fragments report slider changes through listener objects that
 * forward them to the BlurDrawView and persist size and hardness in the "setting" preferences. The
 * image bitmap, plus the sticker view and translation in eraser_sticker mode, must be set before
 * the view is created; results leave through EditorListener.
 */
package app.cutout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.bramerel.editor.sticker.StickerView;

import app.blur.BlurDrawView;
import app.blur.UndoStateListener;
import blur.BlurFragment;
import app.image.ImageUtils;
import matrixutil.BitmapUtils;
import matrixutil.MatrixUtils;

import hairstyes.color.changer.R;
import hairstyle.changer.color.imageloader.FrameEditorActivity;

public class BlurEraserFragment extends Fragment {
    /**
     * Only built in eraser_sticker mode; the save handler inverts it to map the drawn mask back
     * into sticker coordinates.
     */
    public Matrix canvasMatrix = null;
    public Context context;
    public EditorListener listener;
    public FragmentActivity hostActivity;
    /**
     * Subtracted from the sticker's canvas matrix so the sticker is drawn in the image bitmap's
     * coordinate space.
     */
    public float translateX = 0.0f;
    public float translateY = 0.0f;
    public Bitmap imageBitmap;
    public Bitmap overlayBitmap;
    public String mode;
    public ImageView imageView;
    public View rootView;
    public RelativeLayout canvasLayout;
    public StickerView stickerView;
    /**
     * One-shot flags set when the blur tab is selected: the next size or hardness callback is
     * swallowed and clears its flag instead of changing the brush or showing a preview.
     */
    public boolean ignoreStrokeCallback = false;
    public boolean ignoreBlurCallback = false;
    public BlurFragment blurTool;
    public EraserFragment eraserTool;
    public EraserFragment activeTool;
    public EraserFragment.EraserController eraserListener;
    public BlurFragment.BlurListener blurListener;
    public BlurDrawView blurView;
    public TextView headerText;
    public FrameLayout contentFrame;
    public ImageButton backButton;
    public ImageButton saveButton;
    public TabLayout tabLayout;
    public LinearLayout toggleLayout;
    public boolean pendingRestore = false;

    /**
     * The mode travels in the arguments bundle and is read back in onCreate.
     */
    public static BlurEraserFragment newInstance(String mode) {
        BlurEraserFragment fragment = new BlurEraserFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Type 0 is size: values below 5 become 5, and a circle preview is built from it. Type 1 is
     * hardness: progress is halved, a result below 1 becomes 4, then 50 is added, and the mask is
     * sized from twice the stored size. For progress 40 this gives 20, then 70, stored as
     * (70-50)*2 = 40; progress 1 gives 0, then 4, then 54, stored as 8. The preview view is
     * removed first because addView throws if the view already has a parent.
     */
    public final void refreshBrushPreview(int type, int progress) {
        removeCanvasView(imageView);
        Bitmap bitmap;
        if (type == 0) {
            if (progress < 5) {
                progress = 5;
            }
            bitmap = BitmapUtils.createCircle(progress);
            saveSetting(0, progress);
        } else {
            int size = getSetting(0) * 2;
            int hardness = progress / 2;
            if (hardness < 1) {
                hardness = 4;
            }
            hardness += 50;
            bitmap = BitmapUtils.createRoundMask(hardness, size);
            saveSetting(1, (hardness - 50) * 2);
        }
        imageView.setImageBitmap(bitmap);
        addCanvasView(imageView);
    }

    public final void addCanvasView(View view) {
        canvasLayout.addView(view);
    }

    /**
     * Scans the canvas children so the preview is removed only when it is currently attached.
     */
    public final void removeImageIfPresent() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            if (canvasLayout.getChildAt(i) == imageView) {
                removeCanvasView(imageView);
            }
        }
    }

    public final void removeCanvasView(View view) {
        canvasLayout.removeView(view);
    }

    /**
     * Screen height minus tabs, tool panel, header and bitmap height, halved to give a vertical
     * centring offset; for 2000 - 150 - 300 - 100 - 1000 = 450 it returns 225, using integer
     * division.
     */
    public final float computeAvailableHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int totalHeight = metrics.heightPixels
                - tabLayout.getHeight()
                - contentFrame.getHeight()
                - rootView.findViewById(R.id.pip_header_cut).getHeight()
                - imageBitmap.getHeight();
        return totalHeight / 2;
    }

    /**
     * Scales both bitmaps to the screen width while keeping their aspect ratio; a 1000x500 image
     * on a 1080-pixel screen has ratio 2.0 and becomes 1080x540. It needs eraserTool, which
     * setupTabs creates in bindViews.
     */
    public final void scaleBitmaps() {
        double scale = (double) imageBitmap.getWidth() / imageBitmap.getHeight();
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int scaledHeight = (int) (screenWidth / scale);
        imageBitmap = Bitmap.createScaledBitmap(imageBitmap, screenWidth, scaledHeight, false);
        if (overlayBitmap != null) {
            double scale2 = (double) overlayBitmap.getWidth() / overlayBitmap.getHeight();
            int overlayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, overlayWidth, (int) (overlayWidth / scale2), false);
        }
        setupEditingView();
    }

    /**
     * Creates the BlurDrawView for the current mode; only colorSplash and the blur mode differ in
     * the boolean flag, and the option row is hidden in every mode except blur.
     */
    public final void setupEditingView() {
        if (mode.equals("blur")) {
            blurView = new BlurDrawView(getContext(), imageBitmap, true);
        } else if (mode.equals("colorSplash")) {
            headerText.setText("Color Splash");
            blurView = new BlurDrawView(getContext(), imageBitmap, false);
            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
        } else if (mode.equals("eraser_sticker")) {
            // Draws the sticker into a blank bitmap the size of the image, using the sticker's own
            // matrix shifted by the translation and then scaled by the photo matrix scale about
            // the point where the origin lands.
            Bitmap stickerBitmap = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), imageBitmap.getConfig());
            Canvas canvas = new Canvas(stickerBitmap);
            canvasMatrix = new Matrix();
            canvasMatrix.set(stickerView.getStickerData().getCanvasMatrix());
            canvasMatrix.postTranslate(-translateX, -translateY);
            float scale = MatrixUtils.getScale(((FrameEditorActivity) getActivity()).photoMatrix);
            float[] coords = {0.0f, 0.0f};
            canvasMatrix.mapPoints(coords);
            canvasMatrix.postScale(scale, scale, coords[0], coords[1]);
            canvas.setMatrix(canvasMatrix);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawBitmap(stickerView.getSavedStickerBitmap(), stickerView.stickerData.xPos, stickerView.stickerData.yPos, paint);
            blurView = new BlurDrawView(getContext(), imageBitmap, stickerBitmap);
            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
            blurView = new BlurDrawView(getContext(), imageBitmap, overlayBitmap);
        }
        // Links undo both ways: the draw view reports undo state to the eraser tool, and the
        // eraser tool gets the draw view's undo click handler.
        blurView.setOnUndoStateListener(eraserTool);
        blurView.setStrokeWidth(getSetting(0));
        blurView.setBlurRadius(getSetting(1));
        eraserTool.setUndoRedoListener(blurView.getOnUndoClick());
        addCanvasView(blurView);
    }

    /**
     * Type 0 reads "size", any other type reads "hardness"; both default to 50 when never saved.
     */
    public final int getSetting(int type) {
        SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return type == 0 ? prefs.getInt("size", 50) : prefs.getInt("hardness", 50);
    }

    public final void setupClickListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap resultBitmap;
                // In eraser_sticker mode the mask is drawn through the inverted canvas matrix into
                // a bitmap the size of the sticker, then the sticker is drawn over it with SRC_IN,
                // so sticker pixels survive only where the mask has alpha.
                if (mode.equals("eraser_sticker")) {
                    Bitmap maskBitmap = blurView.getMaskBitmap();
                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
                    Matrix inverseMatrix = new Matrix();
                    canvasMatrix.invert(inverseMatrix);
                    Bitmap cropped = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
                    Canvas canvas = new Canvas(cropped);
                    canvas.setMatrix(inverseMatrix);
                    canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, null);
                    resultBitmap = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), cropped.getConfig());
                    Canvas resultCanvas = new Canvas(resultBitmap);
                    resultCanvas.drawBitmap(cropped, 0.0f, 0.0f, null);
                    Paint xferPaint = new Paint();
                    xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    xferPaint.setAntiAlias(true);
                    resultCanvas.drawBitmap(stickerView.getSavedStickerBitmap(), 0.0f, 0.0f, xferPaint);
                    cropped.recycle();
                } else {
                    // Other modes hand back the draw view's bitmap as the result.
                    resultBitmap = blurView.getOriginalBitmap();
                }
                listener.onImageReady(resultBitmap);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseRequested(false);
                }
            }
        });
        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the draw view between modes 1 and 2 and broadcasts isToggle true when
                // switching to 2; the broadcast is sent only when a host activity is known.
                Intent intent = new Intent("toggle-broadcastintent");
                intent.setAction("toggle-broadcastintent");
                if (blurView.getMode() == 1) {
                    blurView.setMode(2);
                    intent.putExtra("isToggle", true);
                } else {
                    blurView.setMode(1);
                    intent.putExtra("isToggle", false);
                }
                if (hostActivity != null) {
                    LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Must run before setupTabs, which hands eraserListener to the eraser tool; every callback
     * acts on blurView, so none may fire before scaleBitmaps has created it.
     */
    public final void setupListeners() {
        eraserListener = new EraserFragment.EraserController() {
            @Override
            public void setHardness(int level) {
                if (!ignoreBlurCallback) {
                    blurView.setBlurRadius(level);
                    saveSetting(1, level);
                    refreshBrushPreview(1, level);
                } else {
                    ignoreBlurCallback = false;
                }
            }

            @Override
            public void setSize(int width) {
                if (!ignoreStrokeCallback) {
                    blurView.setStrokeWidth(width);
                    saveSetting(0, width);
                    refreshBrushPreview(0, width);
                } else {
                    ignoreStrokeCallback = false;
                }
            }

            // Redraw turns restore on in the draw view; the eraser choice turns it off.
            @Override
            public void selectRedraw() {
                blurView.setRestore(true);
            }

            @Override
            public void selectEraser() {
                blurView.setRestore(false);
            }

            @Override
            public void setToolIconsEnabled(boolean enabled) {
                blurView.setStateZoom(enabled);
            }

            @Override
            public void attachView(UndoStateListener state) {
            }

            // Releasing either slider hides the brush preview shown while dragging.
            @Override
            public void onSizeTouchEnd() {
                removeCanvasView(imageView);
            }

            @Override
            public void onHardnessTouchEnd() {
                removeCanvasView(imageView);
            }
        };
        // The blur slider value is passed straight to the draw view as the blur level.
        blurListener = new BlurFragment.BlurListener() {
            @Override
            public void onBlurChanged(int progress) {
                blurView.setBlurBitmap(progress);
            }
        };
    }

    /**
     * Heights are only known after layout, so the fit is computed in a global layout listener that
     * removes itself on its first call. When the image is taller than the free space it is scaled
     * down and centred horizontally: a 1500-pixel image in 1200 pixels of space gets 0.8, and on a
     * 1080-wide screen a 1080-wide image is shifted (1080 - 864) / 2 = 108. Otherwise the vertical
     * offset from computeAvailableHeight is used.
     */
    public final void bindViews() {
        headerText = rootView.findViewById(R.id.textView_header);
        contentFrame = rootView.findViewById(R.id.content);
        backButton = rootView.findViewById(R.id.btnBack);
        saveButton = rootView.findViewById(R.id.btnSave);
        canvasLayout = rootView.findViewById(R.id.linear);
        imageView = rootView.findViewById(R.id.copedImage);
        tabLayout = rootView.findViewById(R.id.tablayout_cut);
        toggleLayout = rootView.findViewById(R.id.btn_toggle);
        ImageUtils.applyTabFont(tabLayout, context);
        setupListeners();
        setupTabs(tabLayout);
        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    contentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight()
                        - contentFrame.getHeight()
                        - tabLayout.getHeight()
                        - headerText.getHeight();
                int imageHeight = imageBitmap.getHeight();
                if (imageHeight > screenHeight) {
                    float scaleFactor = (float) screenHeight / imageHeight;
                    blurView.setScale(scaleFactor);
                    blurView.setTranslate((screenWidth - imageBitmap.getWidth() * scaleFactor) / 2.0f);
                } else {
                    blurView.setCavasMatrix(computeAvailableHeight());
                }
            }
        });
        // The second tab, the blur slider, is kept only in blur mode.
        if (!mode.equals("blur")) {
            tabLayout.removeTabAt(1);
        }
    }

    /**
     * Replaces whatever tool fragment is in the content frame, so only one tool panel is shown at
     * a time.
     */
    public void showFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.content, fragment, "fragmentBlur").commit();
    }

    public void notifyCloseRequested() {
        if (listener != null) {
            listener.onCloseRequested(true);
        }
    }

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
    }

    /**
     * Type 0 writes "size", any other type writes "hardness"; apply writes asynchronously.
     */
    public final void saveSetting(int type, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        if (type == 0) {
            editor.putInt("size", value);
        } else {
            editor.putInt("hardness", value);
        }
        editor.apply();
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (getArguments() != null) {
            // A missing key yields the string "null"; without arguments mode stays null.
            mode = getArguments().getString("mode", "null");
        }
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
    }

    public void setListener(EditorListener listener) {
        this.listener = listener;
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        overlayBitmap = bitmap;
    }

    public void setTranslation(float x, float y) {
        translateX = x;
        translateY = y;
    }

    public void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    /**
     * The order matters: context must be set before bindViews because getSetting reads preferences
     * through it, and scaleBitmaps runs last because it needs the tool fragments and views bound
     * earlier.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        rootView = inflater.inflate(R.layout.ifragment_blur_eraser, container, false);
        context = container.getContext();
        bindViews();
        setupClickListeners();
        scaleBitmaps();
        return rootView;
    }

    public final void setupTabs(TabLayout tabLayout) {
        // The eraser tool starts from the stored size and hardness, and the blur slider is capped
        // at 100.
        eraserTool = EraserFragment.newInstance(getSetting(0), getSetting(1));
        eraserTool.setController(eraserListener);
        activeTool = eraserTool;
        blurTool = new BlurFragment();
        blurTool.setMaxValue(100);
        blurTool.setBlurListener(blurListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the eraser and resets the draw view to erase; any other tab shows
                // the blur tool and arms both ignore flags. Either way the brush preview is
                // removed.
                if (tab.getPosition() == 0) {
                    blurView.setRestore(false);
                    showFragment(eraserTool);
                } else {
                    showFragment(blurTool);
                    ignoreStrokeCallback = true;
                    ignoreBlurCallback = true;
                }
                removeImageIfPresent();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showFragment(eraserTool);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
        rootView = null;
        // Clears the listener and root view and notifies the draw view that the editor view is
        // gone.
        blurView.onStateChanged();
    }

    /**
     * The back button sends onCloseRequested(false) and notifyCloseRequested sends true.
     */
    public interface EditorListener {
        void onImageReady(Bitmap bitmap);

        void onCloseRequested(boolean isByUser);
    }
}
