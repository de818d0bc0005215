/*
 * Hosts an editing screen where the user paints over a bitmap with textured brushes, solid strokes
 * or an eraser, then hands the result back through a callback. onCreateView wires everything in a
 * fixed order: bindViews finds the views and installs the tab, eraser and layout listeners,
 * createListeners builds the seek bar and color handlers, and createBrushView scales the source
 * bitmap and adds the BrushView. After that the color list and the brush list are built. The
 * selected tab decides the BrushView mode and which pair of handlers drives the shared size and
 * alpha seek bars. Brush textures come from asset subfolders under "brushes", and stroke sizes are
 * kept in shared preferences.
 */
package brushes.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.tabs.TabLayout;
import com.bramerel.editor.view.CircleSizePaint;

import app.brush.BrushView;

import hairstyes.color.changer.R;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.colors.ColorListAdapter;
import app.listener.OnColorClickListener;

import app.image.ImageUtils;

import app.filter.StickerGridAdapter;
import app.filter.ColorItem;


import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import app.tabs.BrushTabHelper;

/**
 * Keeps its state in public fields that the listeners read and write. createBrushView reads
 * sourceBitmap, and the save and back buttons call callback without a null check, so both setters
 * need to run before the view is created.
 */
public class BrushFragment extends Fragment {
    public RelativeLayout brushContainer;
    public TabLayout tabLayout;
    public RecyclerView brushList;
    public LinearLayout customBrushesPanel;
    public LinearLayout eraserPanel;
    public ImageButton backButton;
    public ImageButton saveButton;
    public TextView eraserSizeText, alphaText, sizeText;
    public ImageView circleImage;
    public BrushView brushView;
    public Bitmap sourceBitmap;
    public SeekBar sizeSeekBar, eraserSeekBar, alphaSeekBar;

    /**
     * Names of the asset subfolders under "brushes", filled by loadBrushFolders. A brush list
     * position is used as an index into this array to find the folder whose files become the
     * textures.
     */
    public String[] brushFolders;

    /**
     * Icon resource arrays indexed by the logical position that getTabPosition returns, so index 0
     * stays the brush tab's entry even after that tab is removed.
     */
    public int[] tabIconsNormal;
    public int[] tabIconsSelected;

    public ArrayList<StickerGridItem> stickerItems;

    public StickerGridAdapter brushAdapter;
    /**
     * True when at least one brush folder produced a thumbnail. When false, setupBrushList removes
     * the brush tab and getTabPosition shifts positions by one.
     */
    public boolean hasBrushes;
    public Callback callback;
    /**
     * Passed as the first StickerGridItem argument for every asset-backed item built here.
     */
    public final int unset = -1;
    public CircleSizePaint circleSizePaint;
    public int screenWidth;
    public int screenHeight;
    /**
     * Filled by the global layout listener in bindViews. It holds the screen height left after the
     * header, brush list and tab bar, and it feeds scale and translateY.
     */
    public int availableHeight;
    /**
     * Size of the source bitmap after createBrushView scales it to the screen.
     */
    public int bitmapWidth;
    public int bitmapHeight;
    public float scale;
    public float translateX;
    public float translateY;
    public int maxSize = 1000;
    public FrameLayout headerFrame;
    public List<ColorItem> colorItems;
    public ColorListAdapter colorAdapter;

    /**
     * Receives the painted bitmap on save and the back request. onDetach clears it.
     */
    public interface Callback {
        void onSave(Bitmap bitmap);

        void onBack();
    }


    /**
     * Takes both icon arrays from BrushTabHelper at construction, so they exist before bindViews
     * indexes them.
     */
    public BrushFragment() {
        tabIconsSelected = BrushTabHelper.selectedIcons;
        tabIconsNormal = BrushTabHelper.normalIcons;
    }

    /**
     * Attaches an empty arguments bundle. The bitmap and the callback are supplied afterwards
     * through the setters.
     */
    public static BrushFragment newInstance() {
        BrushFragment fragment = new BrushFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Marks the first folder as selected in the adapter and loads every file in it as a brush
     * texture. Besides the textures, it restores the stroke width from the "size" preference and
     * the texture size from the "width" preference. setBitmaps runs only after the loop, so an
     * IOException leaves the brush view unchanged. It needs brushAdapter and brushFolders from
     * setupBrushList and loadBrushFolders.
     */
    public final void loadDefaultBrushes() {
        brushAdapter.setSelectedPosition(0);
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
            String[] files = getActivity().getAssets().list("brushes/" + brushFolders[0]);
            for (int i = 0; i < files.length; i++){
                StickerGridItem item = new StickerGridItem(unset, "brushes/" + brushFolders[0] + "/" + files[i]);
                Bitmap small = app.filter.ImageUtils.loadAssetBitmap(getContext(), item.pathAssets);
                bitmaps.add(small);
            }
            brushView.setBitmaps(bitmaps);
            brushView.setStrokeWidth(getSizePreference());
            brushView.setSizeBitmap(getWidthPreference());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Without the brush tab the remaining tabs are shifted by one.
    public final int getTabPosition(TabLayout.Tab tab) {
        return !hasBrushes ? tab.getPosition() + 1 : tab.getPosition();
    }

    /**
     * Colors the tab's text1 view. A tab without a custom view, or a custom view lacking that id,
     * is left untouched.
     */
    public final void setTabTextColor(TabLayout.Tab tab, int colorResId) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
            TextView textView = tabView.findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
            }
        }
    }

    /**
     * Opens a color wheel dialog that starts at white. Only the OK button applies the chosen color
     * to the brush view. The live selection listener and Cancel do nothing, so dismissing keeps
     * the previous color.
     */
    public void showColorPicker() {
        ColorPickerDialogBuilder.with(getContext())
                .setTitle("Choose color")
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(BrushFragment::onColorSelected)
                .setPositiveButton("OK", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        brushView.setColor(selectedColor);
                    }

                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Shows the brush list and its custom panel, hides the eraser panel and turns eraser mode off.
     * The tab listener uses this for every tab except the eraser tab.
     */
    public void showBrushPanel() {
        brushList.setVisibility(View.VISIBLE);
        customBrushesPanel.setVisibility(View.VISIBLE);
        eraserPanel.setVisibility(View.INVISIBLE);
        brushView.setEraserMode(false);
    }

    /**
     * Syncs the eraser label and seek bar to the stored "size" value before showing the eraser
     * panel. The caller in the tab listener switches eraser mode on.
     */
    public void showEraserPanel() {
        eraserSizeText.setText(getSizePreference() + "");
        eraserSeekBar.setProgress(getSizePreference());
        brushList.setVisibility(View.INVISIBLE);
        customBrushesPanel.setVisibility(View.INVISIBLE);
        eraserPanel.setVisibility(View.VISIBLE);
    }

    private void onCustomColorClick() {
        showColorPicker();
    }

    /**
     * Empty handler given to the dialog builder as its live selection listener.
     */
    public static void onColorSelected(int i) {
    }

    /**
     * Builds the horizontal brush strip from the asset folders. With folders present, it creates
     * the adapter, makes each item click load that folder's textures, and loads the first folder
     * at once. With none, brushAdapter stays null, tab 0 is removed and index 1 is selected. After
     * the removal, index 1 is the tab that was third, which getTabPosition maps to 2, so the tab
     * listener runs case 2.
     */
    public void setupBrushList() {
        List<StickerGridItem> items = loadBrushFolders();
        hasBrushes = items.size() > 0;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushList.setLayoutManager(layoutManager);
        brushList.setItemAnimator(new DefaultItemAnimator());

        if (hasBrushes) {
            brushAdapter = new StickerGridAdapter(items, getContext(), R.layout.iitem_brush);
            brushAdapter.setShowBackground(false);
            brushAdapter.setItemClickListener((item, position) -> loadBrushBitmaps(item, position));
            brushList.setAdapter(brushAdapter);
            loadDefaultBrushes();

        } else {
            tabLayout.removeTab(tabLayout.getTabAt(0));
            tabLayout.getTabAt(1).select();
        }
    }

    /**
     * Loads the folder at pos the same way loadDefaultBrushes loads the first one. Here the
     * texture size follows the current size seek bar instead of the stored preference, and the
     * stroke width is left as it is. pos is used directly as an index into brushFolders.
     */
    private void loadBrushBitmaps(StickerGridItem item, int pos) {
        brushAdapter.setSelectedPosition(pos);
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
            String[] files = getActivity().getAssets().list("brushes/" + brushFolders[pos]);
            for (int i = 0; i < files.length; i++){
                StickerGridItem stickerItem = new StickerGridItem(unset, "brushes/" + brushFolders[pos] + "/" + files[i]);
                Bitmap small = app.filter.ImageUtils.loadAssetBitmap(getContext(), stickerItem.pathAssets);
                bitmaps.add(small);
            }
            brushView.setBitmaps(bitmaps);
            brushView.setSizeBitmap(sizeSeekBar.getProgress());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the source bitmap to the screen size and records its final dimensions for the layout
     * math. It then adds a new BrushView to the container. It needs brushListener from
     * createListeners and the screen size from bindViews. updateMatrix later refills the same
     * Matrix instance that is passed here.
     */
    public final void createBrushView() {
        this.sourceBitmap = app.filter.ImageUtils.scaleBitmap(this.sourceBitmap, screenWidth, screenHeight);
        this.bitmapWidth = sourceBitmap.getWidth();
        this.bitmapHeight = sourceBitmap.getHeight();

        this.brushView = new BrushView(getContext(), this.sourceBitmap);
        brushView.setOnBrushListener(brushListener);
        brushView.setMatrix(matrix);
        this.brushContainer.addView(brushView);

    }

    /**
     * Appends one unselected item per color code in list_colors, then inserts a "colorPicker"
     * entry at index 0, so for i above 0 item i holds colors[i - 1]. The brush color starts as the
     * first code; with an empty array it is left alone. Each call adds to the list that bindViews
     * created, so a second call would duplicate the entries.
     */
    public final List<ColorItem> buildColorList() {
        String[] colors = getResources().getStringArray(R.array.list_colors);
        for (int i = 0; i < colors.length; i++) {
            this.colorItems.add(new ColorItem(colors[i], false));
        }
        this.colorItems.add(0, new ColorItem("colorPicker", false));
        if (colors.length > 0) {
            brushView.setColor(Color.parseColor(colors[0]));
        }
        return this.colorItems;
    }

    /**
     * Lists the folders under "brushes" and makes one grid item per folder, using its first file
     * as the thumbnail and type 3. A folder whose listing throws IOException is printed and
     * skipped. Any other exception, such as an empty folder having no first file, reaches the
     * outer catch. That ends the scan and returns the items gathered so far.
     */
    public final List<StickerGridItem> loadBrushFolders() {
        stickerItems = new ArrayList<>();
        try {
            brushFolders = getActivity().getAssets().list("brushes");

            if (brushFolders != null && brushFolders.length > 0) {
                for (int i = 0; i < brushFolders.length; i++) {
                    try {
                        String[] files = getActivity().getAssets().list("brushes/" + brushFolders[i]);
                        StickerGridItem stickerItem = new StickerGridItem(unset, "brushes/" + brushFolders[i] + "/" + files[0]);
                        stickerItem.setType(3);
                        stickerItems.add(stickerItem);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {

        }
        return stickerItems;
    }

    /**
     * Stroke size shared by the brush and eraser, read from the "setting" file. It is 50 when
     * never saved.
     */
    public final int getSizePreference() {
        return getContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("size", 50);
    }

    /**
     * apply writes to disk in the background, and a read made right after it still sees the new
     * value from memory.
     */
    public final void saveSizePreference(int size) {
        Editor editor = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        editor.putInt("size", size);
        editor.apply();
    }

    /**
     * Kept apart from the size value, in its own "alpha" preferences file.
     */
    public final void saveAlphaPreference(int alpha) {
        Editor editor = getContext().getSharedPreferences("alpha", Context.MODE_PRIVATE).edit();
        editor.putInt("alpha", alpha);
        editor.apply();
    }

    /**
     * Texture size read from the "brush" file, 50 when absent.
     */
    public final int getWidthPreference() {
        return getContext().getSharedPreferences("brush", Context.MODE_PRIVATE).getInt("width", 50);
    }

    /**
     * Save passes the brush view's bitmap to the callback, and back asks the callback to leave.
     * Both read callback at click time, and onDetach sets it to null.
     */
    public final void setupButtons() {
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap complete = brushView.getSourceBitmap();
                callback.onSave(complete);
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onBack();
            }
        });
    }

    /**
     * The list from buildColorList is the ArrayList created in bindViews, so the cast holds.
     * Tapping the picker entry opens the color dialog.
     */
    public final void setupColorAdapter() {
        colorAdapter = new ColorListAdapter((ArrayList<ColorItem>) buildColorList(), getContext(), colorListener);
        colorAdapter.setOnColorPickerClickListener(this::onCustomColorClick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ifragment_brushes, container, false);

        bindViews(view);
        createListeners();
        createBrushView();
        setupColorAdapter();
        setupBrushList();
        setupButtons();

        brushView.setMode(1);
        sizeSeekBar.setOnSeekBarChangeListener(sizeListener);
        alphaSeekBar.setOnSeekBarChangeListener(alphaListener);
        sizeText.setText(brushView.getSizeBitmap() + "");
        alphaText.setText(brushView.getAlphaPaint() + "");

        sizeSeekBar.setProgress(brushView.getSizeBitmap());
        alphaSeekBar.setProgress(brushView.getAlphaPaint());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the stored alpha to 255 whenever the fragment is destroyed.
        saveAlphaPreference(255);
    }

    /**
     * Handler fields built in createListeners. The size and alpha seek bars are shared, so
     * selecting a tab swaps which pair is attached to them.
     */
    public BrushView.OnBrushListener brushListener;
    public OnColorClickListener colorListener;

    public OnSeekBarChangeListener sizeListener;
    public OnSeekBarChangeListener alphaListener;
    public OnSeekBarChangeListener strokeSizeListener;
    public OnSeekBarChangeListener strokeAlphaListener;
    public OnSeekBarChangeListener strokeSizeListenerSolid;
    public OnSeekBarChangeListener strokeAlphaListenerSolid;
    public OnSeekBarChangeListener eraserSizeListener;
    public OnSeekBarChangeListener eraserAlphaListener;

    /**
     * Creates the handlers; onCreateView and the tab listener attach them. Every seek bar handler
     * here checks fromUser, so setProgress calls made while switching tabs don't change the brush.
     * Each handler shows the size preview circle while dragging and hides it on release.
     */
    public final void createListeners() {
        this.brushListener = new BrushView.OnBrushListener() {
            @Override
            public void onBrushTouch() {
            }
        };

        this.colorListener = new OnColorClickListener() {
            @Override
            public void onColorClick(int color) {
                BrushFragment.this.showBrushPanel();
                // The clicked position indexes colorItems directly. Entry 0 of that list is the
                // picker placeholder added by buildColorList.
                int colors = Color.parseColor(colorItems.get(color).getColorCode());
                brushView.setColor(colors);
            }
        };

        // Texture mode: progress sets the texture size directly and is mirrored on the label and
        // the preview circle.
        this.sizeListener = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    BrushFragment.this.sizeText.setText(progress + "");
                    brushView.setSizeBitmap(progress);
                    circleSizePaint.setShow(true);
                    circleSizePaint.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        };

        this.alphaListener = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Scales progress by 2.55 for the paint alpha, so 40 gives 102.0 and 100 gives
                    // 255. The label shows the raw progress.
                    brushView.setAlphaPaint(progress * 2.55f);
                    BrushFragment.this.alphaText.setText(progress + "");
                    circleSizePaint.setShow(true);
                    circleSizePaint.setAlphaPaint((int) (progress * 2.55f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        };

        // Mode 2 size handler. It sets the solid stroke width, as strokeSizeListenerSolid does in
        // mode 3.
        this.strokeSizeListener = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    BrushFragment.this.sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    circleSizePaint.setShow(true);
                    circleSizePaint.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        };

        // Mode 2 alpha handler, with the same 2.55 scaling as alphaListener.
        this.strokeAlphaListener = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    circleSizePaint.setShow(true);
                    BrushFragment.this.brushView.setAlphaPaint(progress * 2.55f);
                    circleSizePaint.setAlphaPaint((int) (progress * 2.55f));
                    BrushFragment.this.alphaText.setText(progress + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        };
        this.strokeSizeListenerSolid = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    BrushFragment.this.sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    circleSizePaint.setShow(true);
                    circleSizePaint.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        };

        this.strokeAlphaListenerSolid = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    circleSizePaint.setShow(true);
                    brushView.setAlphaPaint(progress * 2.55f);
                    BrushFragment.this.alphaText.setText(progress + "");
                    circleSizePaint.setAlphaPaint((int) (progress * 2.55f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        };
        // Mode 4 size handler. It drives the solid stroke width and the shared size label, not the
        // separate eraser seek bar.
        this.eraserSizeListener = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    BrushFragment.this.sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    circleSizePaint.setShow(true);
                    circleSizePaint.setSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        };
        this.eraserAlphaListener = new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    circleSizePaint.setShow(true);
                    // In mode 4 the alpha bar sets the light blur radius from the raw progress,
                    // while the preview circle still gets progress times 2.55. For example, 20
                    // gives radius 20 and preview alpha 51.
                    brushView.setBlurRadiusLight(progress);
                    BrushFragment.this.alphaText.setText(progress + "");
                    circleSizePaint.setAlphaPaint((int) (progress * 2.55f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        };
    }

    /**
     * Finds the views, reads the screen size, creates colorItems and installs the tab, eraser and
     * layout listeners. It has to run before createBrushView, which uses the screen size, and
     * before buildColorList, which fills colorItems.
     */
    public void bindViews(View view) {
        this.brushContainer = view.findViewById(R.id.linear_brushes);
        this.tabLayout = view.findViewById(R.id.tablayout_brushes);
        this.brushList = view.findViewById(R.id.listBrushes);
        this.customBrushesPanel = view.findViewById(R.id.custom_brushes);
        this.eraserPanel = view.findViewById(R.id.eraser_brushes);
        this.backButton = view.findViewById(R.id.btnBack_brush);
        this.headerFrame = view.findViewById(R.id.pip_header_cut);
        this.sizeSeekBar = view.findViewById(R.id.sizeBitmap);
        this.eraserSeekBar = view.findViewById(R.id.sizeEraser);
        this.alphaSeekBar = view.findViewById(R.id.alphaBitmap);
        this.eraserSizeText = view.findViewById(R.id.txtEraser);
        this.alphaText = view.findViewById(R.id.txtAlpha);
        this.sizeText = view.findViewById(R.id.txtSizeBitmap);

        // The eraser listener is attached further down, so this first setProgress neither saves
        // the value nor shows the preview.
        eraserSizeText.setText(getSizePreference() + "");
        eraserSeekBar.setProgress(getSizePreference());

        this.saveButton = view.findViewById(R.id.btnSave_brush);
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;
        this.circleImage = view.findViewById(R.id.imvCircle);

        this.colorItems = new ArrayList();
        this.circleSizePaint = view.findViewById(R.id.circleSize);
        circleSizePaint.setShow(false);

        ImageUtils.applyTabFont(tabLayout, getActivity());

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Icons and the switch below use the logical position. With the brush tab removed,
                // the tab at index 0 uses icon 1 and case 1.
                tab.setIcon(tabIconsSelected[getTabPosition(tab)]);
                setTabTextColor(tab, R.color.red_main);
                // Case 0 is textures, case 1 is the eraser, and cases 2 to 4 select modes 2 to 4,
                // which share the color list. Each case attaches its handlers before syncing
                // progress, so the sync passes through handlers that ignore changes not made by
                // the user.
                switch (getTabPosition(tab)) {
                    case 0:
                        showBrushPanel();
                        if (brushView != null) {
                            brushView.setEraserMode(false);
                        }
                        brushList.setAdapter(brushAdapter);
                        brushView.setMode(1);
                        sizeSeekBar.setOnSeekBarChangeListener(sizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(alphaListener);
                        sizeSeekBar.setProgress(brushView.getSizeBitmap());
                        BrushFragment.this.sizeText.setText(brushView.getSizeBitmap() + "");
                        BrushFragment.this.alphaText.setText(brushView.getAlphaPaint() + "");
                        break;
                    case 1:
                        showEraserPanel();
                        brushView.setEraserMode(true);

                        break;
                    case 2:
                        showBrushPanel();
                        brushView.setMode(2);
                        brushView.setEraserMode(false);

                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(strokeSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(strokeAlphaListener);
                        sizeText.setText(((int) brushView.getStrokeWidthSolid()) + "");
                        alphaText.setText(brushView.getAlphaPaint() + "");

                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    case 3:
                        showBrushPanel();
                        brushView.setMode(3);
                        brushView.setEraserMode(false);

                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(strokeSizeListenerSolid);
                        alphaSeekBar.setOnSeekBarChangeListener(strokeAlphaListenerSolid);
                        BrushFragment.this.sizeText.setText(((int) brushView.getStrokeWidthSolid()) + "");
                        BrushFragment.this.alphaText.setText(brushView.getAlphaPaint() + "");

                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());

                        break;
                    case 4:
                        showBrushPanel();
                        brushView.setMode(4);
                        brushView.setEraserMode(false);

                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(eraserSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(eraserAlphaListener);
                        BrushFragment.this.sizeText.setText(((int) brushView.getStrokeWidthSolid()) + "");
                        BrushFragment.this.alphaText.setText(brushView.getAlphaPaint() + "");

                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the normal icon and the default text color of the tab being left, using
                // its logical position to index tabIconsNormal.
                int startPos = !hasBrushes ? 1 : 0;
                if (getTabPosition(tab) >= startPos) {
                    tab.setIcon(tabIconsNormal[getTabPosition(tab)]);
                    setTabTextColor(tab, R.color.main_default_tint_icon);
                }
            }

        });

        // Icons are set by index for five tabs, so the layout must hold five tabs at this point.
        // The brush tab is removed only later, by setupBrushList.
        BrushTabHelper.setupTabs(tabIconsNormal, tabIconsSelected, tabLayout);
        tabLayout.getTabAt(0).setIcon(tabIconsSelected[0]);
        tabLayout.getTabAt(1).setIcon(tabIconsNormal[1]);
        tabLayout.getTabAt(2).setIcon(tabIconsNormal[2]);
        tabLayout.getTabAt(3).setIcon(tabIconsNormal[3]);
        tabLayout.getTabAt(4).setIcon(tabIconsNormal[4]);
        setTabTextColor(tabLayout.getTabAt(0), R.color.red_main);

        // Unlike the shared bars, this handler has no fromUser check, so a setProgress from
        // showEraserPanel that changes the value also runs it. Each change sets the eraser stroke
        // width, saves it as the "size" preference and shows the preview at full alpha.
        eraserSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BrushFragment.this.eraserSizeText.setText(progress + "");
                brushView.setStrokeWidth(progress);
                saveSizePreference(progress);

                if (firstSizeChange) {

                    firstSizeChange = false;
                }
                circleSizePaint.setShow(true);
                circleSizePaint.setSize(progress);
                circleSizePaint.setAlphaPaint(255);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);

            }
        });
        // Once the layout is measured, compute how the bitmap fits into the free area.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The fit runs on the first layout pass only; later passes leave the matrix as it
                // is.
                if (layoutPending) {
                    // Example: a 1080x1920 screen with a 150 header, a 200 list and 170 tabs
                    // leaves 1400. A 1080x1600 bitmap then gives scale 0.875 and translateX (1080
                    // - 945) / 2 = 67.5. A 1080x1200 bitmap gives translateY (1400 - 1200) / 2 =
                    // 100.
                    availableHeight = screenHeight - headerFrame.getHeight() - brushList.getHeight() - tabLayout.getHeight();
                    scale =  (float) availableHeight / bitmapHeight;
                    translateX = (screenWidth - (bitmapWidth * scale)) / 2;
                    translateY = (screenHeight - headerFrame.getHeight() - brushList.getHeight() - tabLayout.getHeight() - bitmapHeight) / 2.0F;
                    updateMatrix();
                    layoutPending = false;
                }
            }
        });

    }

    /**
     * Set to false once the layout listener has fitted the bitmap.
     */
    public boolean layoutPending = true;
    public boolean firstSizeChange = true;


    /**
     * Does the same as the back button and reads callback at call time.
     */
    public void goBack() {
        this.callback.onBack();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, callback is null until setCallback is called again.
        this.callback = null;
    }

    public int brushCount = 0;
    /**
     * Handed to the brush view in createBrushView and refilled in place by updateMatrix.
     */
    public Matrix matrix = new Matrix();

    // Scales a bitmap taller than the free area down and centers it horizontally, otherwise centers it vertically.
    public final void updateMatrix() {
        // The reset drops the previous transform, so repeated calls don't stack. With the
        // 1600-high bitmap and 1400 available, the matrix scales by 0.875 and shifts right by
        // 67.5. With a 1200-high bitmap it only moves down by 100.
        matrix.reset();
        if (bitmapHeight > availableHeight) {
            matrix.postScale(scale, scale);
            matrix.postTranslate(translateX, 0);
        } else {
            matrix.postTranslate(0, translateY);
        }
    }

}
