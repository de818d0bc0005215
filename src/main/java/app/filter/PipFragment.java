/*
 * Builds a picture-in-picture editor in which a CropBlurView composes a foreground bitmap and a
 * background bitmap through a container frame and a mask, both taken from assets by the position
 * selected in a horizontal list. Three tabs swap sliding bottom panels: one chooses the frame, one
 * filters the foreground and one filters the background. Filter tiles run a FilterChain on a
 * background task and push the result back into the view. Picked photos arrive through either the
 * PhotoPicker callback or onActivityResult, both routed by pendingRequestCode, and replace one or
 * both source bitmaps. Mask bounds are cached as JSON in shared preferences per position, and
 * results leave through EditorFragment.EditCallback.
 */
package app.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import adapter.StickerTileAdapter;
import app.crop.CropBlurView;
import app.image.ImageUtils;
import app.photofilter.FilterChain;
import app.filter.preset.EffectCatalog;
import app.filter2.EffectOption;
import hairstyes.color.changer.R;
import progress.ProgressHelper;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;
import listener.StickerClickListener;
import matrixutil.GalleryHelper;
import matrixutil.MatrixUtils;
import picker.PhotoPicker;
import repository.EffectRepository;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PipFragment extends Fragment {
    public PhotoPicker pictureLoader;
    /**
     * Receives the composed bitmap on save and onFinish(false) on back, so it must be set through
     * setCallback before either button is pressed.
     */
    public EditorFragment.EditCallback callback;
    public RecyclerView moduleRecycler;
    public RecyclerView foregroundRecycler;
    public RecyclerView backgroundRecycler;
    public RelativeLayout contentLayout;
    public ImageButton saveButton;
    public ImageButton backButton;
    public ImageButton cameraForegroundButton;
    public LinearLayout blurButton;
    public View moduleChooser;
    public LinearLayout foregroundChooser;
    public LinearLayout backgroundChooser;
    /**
     * Its selected position picks the container and mask that rebuildStickerView uses.
     */
    public StickerGridAdapter moduleAdapter;
    public String pickedImagePath;
    public int pickedImageIndex;
    /**
     * Source images handed to each new CropBlurView. Picking a foreground or background photo
     * replaces only that one, while the module chooser and the 999 result set both from one image.
     */
    public Bitmap foregroundSource;
    public Bitmap backgroundSource;
    /**
     * Layer bitmaps read back from the view after each rebuild. ComposeTask copies these, so every
     * filter starts from the layer as last rebuilt and filters do not stack.
     */
    public Bitmap backgroundBitmap;
    public Bitmap foregroundBitmap;
    public CropBlurView stickerView;
    public String[] containerAssetNames;
    /**
     * Filled by loadAssetBitmaps in asset listing order. Both lists are indexed by the same module
     * position, so each needs an entry for every module item.
     */
    public List<Bitmap> containerBitmaps = new ArrayList<>();
    public List<Bitmap> markBitmaps = new ArrayList<>();
    /**
     * One list row: item image size plus its margin, in pixels, used to leave room below the
     * canvas.
     */
    public float itemSize;
    public CropBlurView.TouchListener touchListener;
    public ProgressHelper progressHelper;
    /**
     * Records which chooser started the current pick: 800 replaces both layers, 801 the foreground
     * and 802 the background.
     */
    public int pendingRequestCode = 0;

    public ConstraintLayout moduleBottomLayout;
    public ConstraintLayout foregroundBottomLayout;
    public ConstraintLayout backgroundBottomLayout;
    public ConstraintLayout blurLayout;

    public TabLayout tabLayout;
    public SeekBar blurSeekBar;

    /**
     * Mirrors blurLayout visibility so toggleBlurPanel knows which way to switch.
     */
    public boolean blurVisible = false;

    public int screenWidth;
    public int canvasHeight;

    /**
     * currentTab and previousTab set the slide direction: moving to a higher index slides panels
     * leftward, moving to a lower one slides them rightward.
     */
    public int currentTab = 0;
    public int previousTab = 0;
    /**
     * Milliseconds for each panel slide.
     */
    public long animDuration = 200;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ipip_fragment, container, false);

        // Must run before setupStickerLists, whose first rebuildStickerView indexes
        // containerBitmaps and markBitmaps.
        loadAssetBitmaps();

        progressHelper = new ProgressHelper(getActivity());

        moduleRecycler = view.findViewById(R.id.rcyPip_module);
        foregroundRecycler = view.findViewById(R.id.rcyPip_foreground);
        backgroundRecycler = view.findViewById(R.id.rcyPip_background);
        contentLayout = view.findViewById(R.id.layoutContent);
        saveButton = view.findViewById(R.id.btnSave_pip);
        backButton = view.findViewById(R.id.btnBack_pip);
        cameraForegroundButton = view.findViewById(R.id.camera_foreground);
        blurButton = view.findViewById(R.id.blur_foreground);
        moduleChooser = view.findViewById(R.id.imvChose_module);
        foregroundChooser = view.findViewById(R.id.imvChose_foreground);
        backgroundChooser = view.findViewById(R.id.imvChose_background);
        moduleBottomLayout = view.findViewById(R.id.bottom_module);
        foregroundBottomLayout = view.findViewById(R.id.bottom_foreground);
        backgroundBottomLayout = view.findViewById(R.id.bottom_background);
        blurLayout = view.findViewById(R.id.layoutBlur);
        tabLayout = view.findViewById(R.id.tablayout_pip);
        blurSeekBar = view.findViewById(R.id.seekbarBlur_pip);
        // Set before setupListeners attaches the seek bar listener, so no setBlur call reaches the
        // stickerView, which does not exist yet.
        blurSeekBar.setProgress(50);
        setupTabLayout();

        itemSize = getResources().getDimensionPixelSize(R.dimen.item_my_recycler_view_image_size) +
                getResources().getDimensionPixelSize(R.dimen.pattern_recycler_view_item_image_margin);
        // Screen height minus two headers and one list row. For example, 1920 - (2 x 150 + 200) =
        // 1420 px.
        canvasHeight = (int) (getActivity().getResources().getDisplayMetrics().heightPixels - (getResources().getDimensionPixelSize(R.dimen.header_height) * 2 + itemSize));

        screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;

        // Listeners come before setupStickerLists because rebuildStickerView attaches
        // touchListener, which is created there, and it uses the screenWidth and canvasHeight set
        // above.
        setupListeners();
        setupStickerLists();

        return view;
    }

    public final void setupTabLayout() {
        ImageUtils.applyTabFont(tabLayout, getActivity());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Example: moving from tab 0 to tab 2, updateTabPanels slides the module panel out
                // to the left and the background panel slides in from the right.
                currentTab = tab.getPosition();
                // Tab 0 is the leftmost, so its panel always enters from the left.
                if (currentTab == 0) {
                    moduleBottomLayout.setVisibility(View.VISIBLE);
                    updateTabPanels(previousTab);
                    slideInFromLeft(moduleBottomLayout);
                    // Tabs 0 and 1 also close the blur panel, while tab 2 leaves it as it is.
                    blurLayout.setVisibility(View.GONE);
                    blurVisible = false;
                } else if (currentTab == 1) {
                    updateTabPanels(previousTab);
                    if (previousTab < currentTab) {
                        foregroundBottomLayout.setVisibility(View.VISIBLE);
                        slideInFromRight(foregroundBottomLayout);
                    } else {
                        foregroundBottomLayout.setVisibility(View.VISIBLE);
                        slideInFromLeft(foregroundBottomLayout);
                    }
                    blurLayout.setVisibility(View.GONE);
                    blurVisible = false;
                } else if (currentTab == 2) {
                    updateTabPanels(previousTab);
                    if (previousTab < currentTab) {
                        backgroundBottomLayout.setVisibility(View.VISIBLE);
                        slideInFromRight(backgroundBottomLayout);
                    } else {
                        backgroundBottomLayout.setVisibility(View.VISIBLE);
                        slideInFromLeft(backgroundBottomLayout);
                    }
                }
                // Recorded so the next selection knows which panel to slide out and in which
                // direction.
                previousTab = currentTab;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Slides the panel of tab prev off screen, to the left when moving to a higher tab and to the
     * right otherwise. A prev equal to currentTab also slides to the right.
     */
    public final void updateTabPanels(int prev) {
        if (prev < currentTab) {
            if (prev == 0) {
                slideOutToLeft(moduleBottomLayout);
            }  else if (prev == 1) {
                slideOutToLeft(foregroundBottomLayout);
            } else if (prev == 2) {
                slideOutToLeft(backgroundBottomLayout);
            }
        } else {
            if (prev == 0) {
                slideOutToRight(moduleBottomLayout);
            }  else if (prev == 1) {
                slideOutToRight(foregroundBottomLayout);
            } else if (prev == 2) {
                slideOutToRight(backgroundBottomLayout);
            }
        }

    }

    public final void setupListeners() {
        // The back button only closes through hidePipDialog, while the save button hands over the
        // composed bitmap.
        backButton.setOnClickListener(this::onSaveClicked);
        saveButton.setOnClickListener(this::onSaveBitmapClicked);
        moduleChooser.setOnClickListener(this::onChooseModuleClicked);
        foregroundChooser.setOnClickListener(this::onChooseForegroundClicked);
        backgroundChooser.setOnClickListener(this::onChooseBackgroundClicked);
        blurButton.setOnClickListener(this::onToggleBlurClicked);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Forwards the raw progress value as the blur amount.
                stickerView.setBlur(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        pictureLoader = new PhotoPicker(getContext());
        pictureLoader.setCallback(new PhotoPicker.PhotoPickerCallback() {
            @Override
            public void onLoadingStarted() {
                progressHelper.show();
            }

            @Override
            public void onLoadingFinished() {
                progressHelper.hide();
            }

            @Override
            public void onPhotoPicked() {
                Bitmap bitmap;

                // Routes the pick the same way as handleImageResult, but decodes the picker's file
                // path at full size with BitmapFactory.
                switch (pendingRequestCode) {
                    case 800: {
                        bitmap = BitmapFactory.decodeFile(pictureLoader.filePath);
                        // Both layers are rebuilt from the new image, and the existing view only
                        // swaps its source without a rebuild.
                        setBaseBitmaps(bitmap);
                        stickerView.setSourceBitmap(bitmap);
                        break;
                    }
                    case 801: {
                        foregroundSource = BitmapFactory.decodeFile(pictureLoader.filePath);
                        // The old view is detached and replaced so that the new CropBlurView is
                        // constructed with the changed source.
                        contentLayout.removeView(stickerView);
                        stickerView = null;
                        rebuildStickerView();
                        break;
                    }
                    case 802: {
                        backgroundSource = BitmapFactory.decodeFile(pictureLoader.filePath);
                        contentLayout.removeView(stickerView);
                        stickerView = null;
                        rebuildStickerView();
                        break;
                    }
                }
            }
        });
        // Touching the canvas closes the blur panel. This listener is attached to each new view in
        // rebuildStickerView.
        touchListener = () -> hideBlurPanel();
    }

    public void setBaseBitmaps(Bitmap bmp) {
        backgroundSource = Bitmap.createBitmap(bmp);
        foregroundSource = Bitmap.createBitmap(bmp);
    }

    /**
     * Builds the module list and the filter tile lists. resetToFirstModule must run before the
     * tiles are made, because the tiles read layer bitmaps from stickerView.
     */
    public final void setupStickerLists() {
        moduleAdapter = new StickerGridAdapter(loadContainerStickers(getContext()), getContext(), R.layout.iitem_pip);
        moduleAdapter.setShowBackground(false);
        moduleAdapter.setItemClickListener(new StickerGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(StickerGridItem item, int position) {

                // Selecting a frame rebuilds the view at the new position and keeps the current
                // source bitmaps.
                moduleAdapter.setSelectedPosition(position);
                contentLayout.removeView(stickerView);
                rebuildStickerView();

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        moduleRecycler.setLayoutManager(layoutManager);
        moduleRecycler.setAdapter(moduleAdapter);
        resetToFirstModule();

        // Takes the catalog's chains and inserts a None chain at index 0, so the first tile is the
        // unfiltered option.
        List<FilterChain> chainList = EffectCatalog.createAll(getContext());
        FilterChain noIn = new FilterChain();
        noIn.setName("None");
        noIn.addFilter(new EffectOption(0));
        chainList.add(0, noIn);
        // Cleared so that repeated calls do not append tiles onto an earlier list.
        EffectRepository.clear();
        if (chainList.size()>0) {
            ArrayList<FilterChain> filterChains = new ArrayList<>(chainList);
            for(FilterChain filterChain : filterChains) {
                ImageState wsTile = new ImageState();
                // Every tile preview shares the layer for the tab selected now: the background on
                // tab 2 and the foreground otherwise.
                if (tabLayout.getSelectedTabPosition() == 1) {
                    wsTile.bitmap = stickerView.getForegroundBitmap();
                } else if (tabLayout.getSelectedTabPosition() == 2) {
                    wsTile.bitmap = stickerView.getBackgroundBitmap();
                } else {
                    wsTile.bitmap = stickerView.getForegroundBitmap();
                }
                wsTile.editState = filterChain;
                EffectRepository.add(wsTile);
            }

            List<ImageState> wsTiles = EffectRepository.getTiles(getContext());
            LinearLayoutManager foregroundLayoutManager = new LinearLayoutManager(getContext());
            foregroundLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            foregroundRecycler.setLayoutManager(foregroundLayoutManager);
            StickerClickListener callback = new StickerClickListener() {
                @Override
                public void onClick(ImageState tile, FilterChain filterChain, int position) {
                    // Each tile click runs its chain on the current tab's layer off the main
                    // thread.
                    new ComposeTask().execute(filterChain);
                }
            };
            RecyclerView.Adapter fAdp = new StickerTileAdapter(wsTiles, getContext(), callback);
            foregroundRecycler.setAdapter(fAdp);
            foregroundRecycler.setItemAnimator(new DefaultItemAnimator());
            fAdp.notifyDataSetChanged();
            LinearLayoutManager backgroundLayoutManager = new LinearLayoutManager(getContext());
            backgroundLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            backgroundRecycler.setLayoutManager(backgroundLayoutManager);
            // Both recyclers share one adapter instance and therefore one tile list.
            backgroundRecycler.setAdapter(fAdp);
            backgroundRecycler.setItemAnimator(new DefaultItemAnimator());

        }
    }

    private void onSaveClicked(View view) {
        hidePipDialog();
    }

    private void onSaveBitmapClicked(View view) {
        // Takes the composed bitmap from the current view, so callback must be non-null.
        callback.onApply(stickerView.getBitmap());
    }

    private void onChooseModuleClicked(View view) {
        // Stored so that the result is routed by this code, whichever way it arrives.
        pendingRequestCode = 800;
        takePicture(pendingRequestCode);
    }

    private void onChooseForegroundClicked(View view) {
        pendingRequestCode = 801;
        takePicture(pendingRequestCode);
    }

    private void onChooseBackgroundClicked(View view) {
        pendingRequestCode = 802;
        takePicture(pendingRequestCode);
    }

    private void onToggleBlurClicked(View view) {
        toggleBlurPanel();
    }

    private void hideBlurPanel() {
        blurLayout.setVisibility(View.GONE);
        blurVisible = false;
    }

    /**
     * Jumps the view one screen width to the left with a zero-duration animation, then animates it
     * back to 0 over animDuration. slideInFromRight mirrors this from the right.
     */
    public final void slideInFromLeft(View view) {
        view.animate().translationX(-screenWidth).setDuration(0).start();
        view.animate().translationX(0).setDuration(animDuration).start();
    }

    public final void slideInFromRight(View view) {
        view.animate().translationX(screenWidth).setDuration(0).start();
        view.animate().translationX(0).setDuration(animDuration).start();
    }

    /**
     * Resets the translation to 0, then slides the view one screen width off to the left.
     * slideOutToRight mirrors this to the right.
     */
    public final void slideOutToLeft(View view) {
        view.animate().translationX(0).setDuration(0).start();
        view.animate().translationX(-screenWidth).setDuration(animDuration).start();
    }

    public final void slideOutToRight(View view) {
        view.animate().translationX(0).setDuration(0).start();
        view.animate().translationX(screenWidth).setDuration(animDuration).start();
    }


    public final void toggleBlurPanel() {
        if (blurVisible) {
            blurLayout.setVisibility(View.GONE);
            blurVisible = false;
        } else {
            blurLayout.setVisibility(View.VISIBLE);
            blurVisible = true;
        }
    }

    /**
     * Launches the gallery picker through GalleryHelper. The third argument joins the package
     * prefix with the file_provider_name string.
     */
    public final void takePicture(int requestCode) {
        GalleryHelper.startImagePicker(getActivity(), requestCode, "hairstyes.color.changer" + getString(R.string.file_provider_name));
    }

    /**
     * Requires at least one container bitmap and one mask bitmap, since position 0 indexes both
     * lists.
     */
    public final void resetToFirstModule() {
        moduleAdapter.setSelectedPosition(0);
        rebuildStickerView();
    }

    /**
     * Reads the URI string and the orientation value from the result, loads the bitmap through the
     * URI branch of loadBitmap, and routes by requestCode like the picker callback.
     */
    public void handleImageResult(Intent result, int requestCode) {
        pickedImagePath = GalleryHelper.getIntentDataString(result);
        pickedImageIndex = GalleryHelper.readOrientation(getActivity(), result.getData());

        Bitmap bitmap;

        switch (requestCode) {
            case 800: {
                bitmap = loadBitmap(pickedImagePath, pickedImageIndex, false);
                setBaseBitmaps(bitmap);
                stickerView.setSourceBitmap(bitmap);
                break;
            }
            case 801: {
                foregroundSource = loadBitmap(pickedImagePath, pickedImageIndex, false);
                contentLayout.removeView(stickerView);
                stickerView = null;
                rebuildStickerView();
                break;
            }
            case 802: {
                backgroundSource = loadBitmap(pickedImagePath, pickedImageIndex, false);
                contentLayout.removeView(stickerView);
                stickerView = null;
                rebuildStickerView();
                break;
            }
        }
    }

    /**
     * isPath chooses between loading from a file path and parsing pickedImagePath as a URI. Both
     * branches pass pickedImageIndex and 1500 to GalleryHelper.
     */
    public final Bitmap loadBitmap(String pickedImagePath, int pickedImageIndex, boolean isPath) {
        Bitmap bitmap;
        if (isPath) {
            bitmap = GalleryHelper.loadScaledBitmap(pickedImagePath, pickedImageIndex, 1500);
        } else {
            Uri uri = Uri.parse(pickedImagePath);
            bitmap = GalleryHelper.loadBitmapFromUri(getActivity(), uri, pickedImageIndex, 1500);
        }
        return bitmap;
    }



    /**
     * Creates a CropBlurView from the current sources and from the container and mask at the
     * selected position, adds it to contentLayout, fits the container into a screenWidth square,
     * then loads the mask bounds. Callers remove any earlier view first.
     */
    public final void rebuildStickerView() {
        int position = moduleAdapter.getSelectedPosition();
        stickerView = new CropBlurView(getContext(), foregroundSource, backgroundSource, containerBitmaps.get(position), markBitmaps.get(position));
        // Pushes the view down by the space the square canvas leaves. For example, canvasHeight
        // 1420 and screenWidth 1080 give 340 px.
        int topMargin = canvasHeight - screenWidth;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, topMargin, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        stickerView.setLayoutParams(layoutParams);
        contentLayout.addView(stickerView);
        stickerView.setMatrix(MatrixUtils.fitCenterMatrix(containerBitmaps.get(position), screenWidth, screenWidth));
        stickerView.setOnTouchListener(touchListener);

        applyCoordinates(position);
        // Captures the layers for ComposeTask.
        backgroundBitmap = stickerView.getBackgroundBitmap();
        foregroundBitmap = stickerView.getForegroundBitmap();
    }

    // Uses the cached mask bounds, computing them in the background when none are stored yet.
    public void applyCoordinates(int position) {
        // Recomputes the bounds, then reads them back from preferences as the same JSON float
        // array the cached path parses.
        AsyncTask<Integer, Void, float[]> task = new AsyncTask<Integer, Void, float[]>() {

            @Override
            public float[] doInBackground(Integer... integers) {
                saveCoorForContainPiP(integers[0]);
                SharedPreferences pr = getActivity().getSharedPreferences("coordinate", Context.MODE_PRIVATE);

                Gson gson = new Gson();
                String coors = pr.getString("coor"+position,"");
                float[] top = gson.fromJson(coors, float[].class);
                return top;
            }

            @Override
            public void onPostExecute(float[] top) {
                super.onPostExecute(top);
                // Applied to whichever stickerView the field holds when the task finishes.
                stickerView.setCoorOfRecthCover(top);
                progressHelper.hide();
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressHelper.show();
            }
        };

        Gson gson = new Gson();
        SharedPreferences pr = getActivity().getSharedPreferences("coordinate", Context.MODE_PRIVATE);
        String coors = pr.getString("coor"+position,"");
        // An empty string means no bounds are cached for this position, since
        // saveCoorForContainPiP always stores a four-value array.
        if (coors.equals("")) {
            task.execute(position);
        } else {
            float[] top = gson.fromJson(coors, float[].class);
            stickerView.setCoorOfRecthCover(top);
        }
    }

    /**
     * Turns the container asset folder into grid items of type 3 with id -1 and the asset path,
     * and also keeps the names in containerAssetNames. On a listing failure it returns an empty
     * list.
     */
    public final List<StickerGridItem> loadContainerStickers(Context context) {
        List<StickerGridItem> menuItems = new ArrayList<>();
        try {
            containerAssetNames = context.getAssets().list("pip/container");
            if (containerAssetNames != null && containerAssetNames.length > 0) {
                for (int t = 0; t < containerAssetNames.length; t++) {
                    try {

                        StickerGridItem menuItem = new StickerGridItem(-1, "pip/container/" + containerAssetNames[t]);
                        menuItem.setType(3);
                        menuItems.add(menuItem);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
        return menuItems;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps held by the current view.
        stickerView.recycleBitmaps();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so cancelled picks change nothing.
        if (resultCode == Activity.RESULT_OK) {
            // Request 999 carries a module position in the intent and an image in the app's
            // private files. Both layers become copies of that image and the view is rebuilt.
            if (requestCode == 999) {
                try {
                    moduleAdapter.setSelectedPosition(data.getIntExtra("position", 0));
                    FileInputStream fi = getActivity().openFileInput("tmp191119");
                    Bitmap bitmap = BitmapFactory.decodeStream(fi);
                    fi.close();
                    backgroundSource = Bitmap.createBitmap(bitmap);
                    foregroundSource = Bitmap.createBitmap(bitmap);
                    rebuildStickerView();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Routed by pendingRequestCode, the last chooser clicked, not by the incoming
                // requestCode.
                handleImageResult(data, pendingRequestCode);
            }
        }
    }

    /**
     * Loads every container image and mask image from assets in listing order. An exception stops
     * loading and leaves the lists with whatever was read so far.
     */
    public final void loadAssetBitmaps() {
        try {
            String[] containerAssetNames = getActivity().getAssets().list("pip/container");
            for (int t = 0; t < containerAssetNames.length; t++) {
                Bitmap b = app.filter.ImageUtils.loadAssetBitmap(getContext(),"pip/container/" + containerAssetNames[t]);
                containerBitmaps.add(b);
            }

            String[] maskAssetNames = getActivity().getAssets().list("pip/mark");
            for (int g = 0; g < maskAssetNames.length; g++) {
                Bitmap mark = app.filter.ImageUtils.loadAssetBitmap(getContext(),"pip/mark/" + maskAssetNames[g]);
                markBitmaps.add(mark);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Filters a mutable ARGB_8888 copy of the selected tab's layer off the main thread, then sets
     * the result as that layer in the view and redraws, with the progress indicator covering the
     * run. On tab 0 no copy is made and null is passed to applyAll.
     */
    public class ComposeTask extends AsyncTask<FilterChain, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(FilterChain... params) {

            Bitmap bmp = null;

            if (tabLayout.getSelectedTabPosition()==1){
                bmp = foregroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }else if (tabLayout.getSelectedTabPosition()==2){
                bmp = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            return params[0].applyAll(bmp);
        }

        @Override
        public void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            // The tab is read again here, so the result goes to the layer of the tab selected when
            // the task ends.
            if (tabLayout.getSelectedTabPosition()==1){
                stickerView.setForeground(bmp);
            }else if (tabLayout.getSelectedTabPosition()==2){
                stickerView.setBackground(bmp);
            }
            stickerView.invalidate();
            progressHelper.hide();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressHelper.show();
        }
    }


    // Stores the bounding box of the white pixels in the mask for the given container.
    public final void saveCoorForContainPiP(int position) {
        // Stored in the order leftmost x, topmost y, rightmost x, bottom y.
        float[] coors = new float[4];
        float coorTop = 100, coorBot = 11, coorStart = 0, coorEnd = 0;
        boolean first = true;
        Bitmap bitmap = markBitmaps.get(position);
        // Scans column by column, and a pixel counts when red, green and blue are all 255,
        // whatever its alpha. Example: white pixels at (3,5) and then (7,2) give start 3, top 2,
        // end 7, bottom 5.
        for (int hi = 0; hi < bitmap.getWidth(); hi++) {
            for (int pi = 0; pi < bitmap.getHeight(); pi++) {
                int p = bitmap.getPixel(hi, pi);
                int r = Color.red(p);
                int g = Color.green(p);
                int bu = Color.blue(p);

                if (r == 255 && g == 255 && bu == 255) {

                    // The first white pixel sets all four bounds, so later ones can only widen
                    // them. If no pixel is white, the initial values are stored unchanged.
                    if (first) {
                        coorStart = hi;
                        coorTop = pi;
                        coorEnd = coorStart;
                        coorBot = coorTop;
                        first = false;
                    }

                    if (hi < coorStart) {
                        coorStart = hi;
                    } else if (hi > coorEnd) {
                        coorEnd = hi;
                    }

                    if (pi < coorTop) {
                        coorTop = pi;
                    } else if (pi > coorBot) {
                        coorBot = pi;
                    }
                }

            }
        }
        coors[0] = coorStart;
        coors[1] = coorTop;
        coors[2] = coorEnd;
        coors[3] = coorBot;
        SharedPreferences ez = getActivity().getSharedPreferences("coordinate", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String coorString = gson.toJson(coors);
        // commit writes synchronously, and here it runs on the background thread of
        // applyCoordinates.
        ez.edit().putString("coor"+position, coorString).commit();
    }


    public void hidePipDialog() {
        // Reports that the editor closed without applying a result.
        callback.onFinish(false);
    }

    public void setCallback(EditorFragment.EditCallback callback) {
        this.callback = callback;
    }
}
