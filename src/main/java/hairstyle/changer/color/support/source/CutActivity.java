/*
 * Loads a photo, lets the user trace an outline over it, then opens a tabbed editor where an
 * eraser brush and a blur pass refine the cut-out before it is saved as a PNG. The launch mode
 * comes from the "from" intent extra and is kept in fromType. It decides how the source is
 * decoded, whether the outline step is skipped in favour of points passed in the intent, where the
 * PNG is written and which screen opens next. workingBitmap, backupBitmap, clipPath and
 * imageMatrix are shared by the outline PaintView, the EraserView and the blur PaintView as
 * control moves between them. onCreate must set up the listeners before the tabs, because
 * setupTabs hands the current listener objects to the fragments.
 */
package hairstyle.changer.color.support.source;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.bramerel.editor.sticker.StickerView;

import app.ads2.EventLogger;
import blur.BlurFragment;
import app.brush.EraserView;
import app.brush.PaintView;
import app.cutout.EraserFragment;
import display.WindowUtils;
import app.image.ImageUtils;
import picker.PhotoPicker;
import progress.ProgressHelper;
import tools.EraserHost;
import app.blur.UndoStateListener;

import hairstyes.color.changer.R;

import hairstyle.changer.color.imageloader.FrameEditorActivity;
import hairstyle.changer.color.leading.delegate.timer.SaveAndShareActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CutActivity extends AppCompatActivity {
    public int displayWidth;
    public int displayHeight;
    public Bitmap originalBitmap;
    /**
     * Second copy of the cut-out, handed to each new EraserView by createStickerView; resetBitmaps
     * replaces it together with workingBitmap.
     */
    public Bitmap backupBitmap;
    /**
     * Latest edited image; the eraser and blur callbacks replace it, and the save button crops it.
     */
    public Bitmap workingBitmap;
    public int imageWidth;
    public int imageHeight;
    public EraserView cropView;
    public Path clipPath;
    public PaintView blurTool;
    public Matrix imageMatrix;
    /**
     * Lets initLayout run once, on the first global layout pass after blurTool exists.
     */
    public boolean needsLayout;
    public float scale;
    public float offsetX;
    public float offsetY;
    public double aspectRatio;
    /**
     * True while the first editor (outline drawing, or the eraser in mode 999) is showing;
     * onBackPressed finishes the activity only in this state.
     */
    public boolean atStart;
    /**
     * Each of these flags makes the brush controller ignore one size or hardness callback;
     * switchMode sets them when the blur tab opens.
     */
    public boolean skipStrokeChange;
    public boolean skipBlurChange;
    public RelativeLayout container;
    public ImageButton backButton;
    public ImageButton saveButton;
    /**
     * Offset of the intent's point list, subtracted in parsePoints to move the outline into bitmap
     * coordinates.
     */
    public int boundLeft;
    public int boundTop;
    public TabLayout tabLayout;
    public FrameLayout pipHeaderLayout;
    public EraserFragment brushFragment;
    public BlurFragment blurFragment;
    public EraserHost currentFragment;
    public EraserFragment.EraserController brushListener;
    public BlurFragment.BlurListener blurListener;
    public EraserView.CropListener eraserChangeListener;
    public UndoStateListener undoState;
    public ImageView resultImage;
    /**
     * Launch mode from the "from" extra; the values 999, 975, -2 to -6 and the default 0 take
     * different branches throughout.
     */
    public int fromType;
    public ProgressHelper progressHelper;
    public String savedPath;
    public PhotoPicker shareHelper;
    public boolean restoringBlur;
    public boolean fromShop;
    public EraserView eraserView;
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    /**
     * Starts in the first-editor state, with layout pending and no callback suppression.
     */
    public CutActivity() {
        atStart = true;
        imageMatrix = new Matrix();
        needsLayout = true;
        skipStrokeChange = false;
        skipBlurChange = false;
        restoringBlur = false;
        fromShop = false;
    }

    /**
     * Result callback of the outline PaintView. resetBitmaps runs first and rebuilds the eraser
     * from blurTool's own path, and only afterwards is the path stored as clipPath.
     */
    private void applyResultA(Bitmap bitmap, Path path) {
        resetBitmaps(bitmap);
        setClipPath(path);
    }

    /**
     * Global layout callback. It fits the image height into the space below the header and centres
     * it horizontally. Example: display 1080x2000, header 200, image 1080x900 gives scale 2.0 and
     * offsetX (1080 - 2160) / 2 = -540. It does nothing until blurTool exists and runs only once,
     * because needsLayout is then cleared.
     */
    private void initLayout() {
        if (blurTool != null && needsLayout) {
            scale = (float) (displayHeight - pipHeaderLayout.getHeight()) / imageHeight;
            offsetX = (float) (displayWidth - (imageWidth * scale)) / 2;
            offsetY = (displayHeight - pipHeaderLayout.getHeight() - tabLayout.getHeight() - imageHeight) / 2.0F;
            updateMatrix();
            needsLayout = false;
        }
    }

    /**
     * Registered on blurTool when the user returns to tab 0. A new outline result rebuilds both
     * bitmaps and the tabs, like the first cut.
     */
    private void applyCutResult(Bitmap bitmap, Path path) {
        resetBitmaps(bitmap);
        setClipPath(path);
    }

    /**
     * The blur result only replaces workingBitmap; the path argument is ignored, so backupBitmap
     * and clipPath stay unchanged.
     */
    private void applyBlurResult(Bitmap bitmap, Path path) {
        setWorkingBitmap(bitmap);
    }

    /**
     * Result of the translate-mode PaintView created by setRestoreMode(false); it resets both
     * bitmaps and returns to tab 0.
     */
    private void applyTranslateResult(Bitmap bitmap, Path path) {
        resetBitmaps(bitmap);
        setClipPath(path);
    }

    /**
     * Mode 999 shows the EraserView built in onCreate and the tabs at once. Other modes show a new
     * PaintView where the user traces the outline, and its callback leads into tabbed editing.
     */
    public final void showEditor(Bitmap bitmap) {
        container.removeAllViews();
        if (fromType == 999) {
            showView(eraserView);
            showTabs();
        } else {
            PaintView paintView = new PaintView(this, bitmap, imageMatrix);
            blurTool = paintView;
            paintView.setCallbackListener((bitmap2, path) -> applyResultA(bitmap2, path));
            showView(blurTool);
            workingBitmap = bitmap;
        }
    }

    /**
     * Decodes the source, or finishes the activity if decoding yields null. Outside mode 999 the
     * image is scaled to the display width at its aspect ratio: 1000x1500 on a 1080-wide display
     * becomes 1080x1620. Mode 999 keeps the decoded size and fills workingBitmap and backupBitmap
     * directly, because the outline step is skipped. The size is read again after scaling.
     * updateMatrix then runs with scale and offsets still zero, until initLayout recomputes them.
     */
    public final void loadSourceImage() {
        originalBitmap = decodeSourceBitmap();
        if (originalBitmap == null) {
            finish();
            return;
        }
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        aspectRatio = (double) imageWidth / imageHeight;
        displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        if (fromType != 999) {
            Toast.makeText(this, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, displayWidth, (int) (displayWidth / aspectRatio), false);
        } else {
            workingBitmap = originalBitmap;
            backupBitmap = Bitmap.createBitmap(workingBitmap);
        }
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        updateMatrix();
    }

    /**
     * Picks a decoding route by fromType; each route applies an orientation correction.
     */
    public final Bitmap decodeSourceBitmap() {
        Bitmap bitmap = null;
        int orientation;
        // Reads the orientation from the file's EXIF data. If an IOException is caught, control
        // falls through to the later checks; 975 matches none of them, so the final branch decodes
        // the same path again.
        if (fromType == 975) {
            try {
                String path = getIntent().getStringExtra("path");
                orientation = ImageUtils.readExifOrientation(path);
                try (FileInputStream in = new FileInputStream(path)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) {
                    return null;
                }
                // Widths below 500 or above 1500 are passed to the ImageUtils resizing helpers
                // before the orientation is corrected.
                if (bitmap.getWidth() < 500) {
                    bitmap = ImageUtils.scaleTo500(bitmap);
                }
                if (bitmap.getWidth() > 1500) {
                    bitmap = ImageUtils.scaleTo1500(bitmap);
                }
                return ImageUtils.correctOrientation(bitmap, path, orientation);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        // Takes the orientation from the intent rather than from EXIF and decodes a mutable
        // bitmap. A null decode throws on getWidth, is caught, and returns null, so
        // loadSourceImage finishes the activity.
        if (fromType == -3 || fromType == -6) {
            String path = getIntent().getStringExtra("path");
            orientation = getIntent().getExtras().getInt("orientationImage", 0);
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inMutable = true;
                bitmap = BitmapFactory.decodeFile(path, opts);
                if (bitmap.getWidth() < 500) {
                    bitmap = ImageUtils.scaleTo500(bitmap);
                }
                if (bitmap.getWidth() > 1500) {
                    bitmap = ImageUtils.scaleTo1500(bitmap);
                }
                bitmap = ImageUtils.correctOrientation(bitmap, path, orientation);
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
            return bitmap;
        } else if (fromType == 999) {
            FileInputStream fis = null;
            try {
                fis = openFileInput("tmp191119");
            } catch (FileNotFoundException e3) {
                e3.printStackTrace();
            }
            bitmap = BitmapFactory.decodeStream(fis);
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            String path = getFileStreamPath("tmp191119").getAbsolutePath();
            try {
                bitmap = ImageUtils.correctOrientation(bitmap, path, ImageUtils.readExifOrientation(path));
            } catch (IOException e4) {
                e4.printStackTrace();
            }
            return bitmap;
        } else {
            String path = getIntent().getStringExtra("path");
            orientation = getIntent().getIntExtra("orientationImage", 0);
            Bitmap decoded = BitmapFactory.decodeFile(path);
            if (decoded == null) {
                return null;
            }
            int rotation = getRotationDegrees(orientation);
            Bitmap rotated = ImageUtils.rotateBitmap(decoded, rotation);
            return rotated != null ? rotated : decoded;
        }
    }

    /**
     * Builds an open polyline from the "points" extra: moveTo for the first point, lineTo for the
     * rest. It is then shifted by the bounds offset, so a point (150,220) with bounds (100,200)
     * becomes (50,20). It needs brushFragment to exist, so setupTabs must run first.
     */
    public final void parsePoints() {
        boundLeft = getIntent().getExtras().getInt("boundLeft");
        boundTop = getIntent().getExtras().getInt("boundTop");
        ArrayList points = getIntent().getExtras().getParcelableArrayList("points");
        Path cropPath = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                cropPath.moveTo(((Point) points.get(i)).x, ((Point) points.get(i)).y);
            } else {
                cropPath.lineTo(((Point) points.get(i)).x, ((Point) points.get(i)).y);
            }
        }
        Matrix matrix = new Matrix();
        matrix.postTranslate(-boundLeft, -boundTop);
        clipPath = new Path();
        clipPath.addPath(cropPath, matrix);
        showFragment(brushFragment);
    }

    /**
     * Type 0 reads the brush size; any other value reads the hardness. Both default to 50 and pair
     * with saveSetting's keys.
     */
    public final int getSavedSetting(int type) {
        SharedPreferences prefs = getSharedPreferences("setting", MODE_PRIVATE);
        if (type == 0) {
            return prefs.getInt("size", 50);
        }
        return prefs.getInt("hardness", 50);
    }

    /**
     * Opens the share screen with the saved file path under "KEY_CHOOSE".
     */
    public final void startSaveAndShare(String path) {
        Intent intent = new Intent(getApplicationContext(), SaveAndShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CHOOSE", path);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Save crops workingBitmap to the PaintView's path when there is one, otherwise to clipPath,
     * then writes it in the background.
     */
    public final void setupButtons() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bitmap result;
                if (blurTool == null || blurTool.getPath() == null) {
                    result = cropToPath(workingBitmap, clipPath);
                } else {
                    result = cropToPath(workingBitmap, blurTool.getPath());
                }
                saveBitmapAsync(result);
                atStart = true;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds the three listeners that setupTabs and createStickerView hand to the fragments and
     * the EraserView; it must run before both.
     */
    public final void setupListeners() {
        brushListener = new EraserFragment.EraserController() {
            // Lifting a finger from either slider removes the brush preview overlay.
            public void onHardnessTouchEnd() {
                removeView(resultImage);
            }

            public void onSizeTouchEnd() {
                removeView(resultImage);
            }

            public void selectRedraw() {
                cropView.setRestore(true);
            }

            public void setToolIconsEnabled(boolean enabled) {
                setRestoreMode(enabled);
            }

            // After switchMode opens the blur tab, both flags are true. The next call clears
            // skipBlurChange, the one after clears restoringBlur, and only the third reaches the
            // eraser and the preview.
            public void setHardness(int value) {
                if (skipBlurChange) {
                    skipBlurChange = false;
                } else if (restoringBlur) {
                    restoringBlur = false;
                } else {
                    cropView.setBlurRadius(value);
                    updateBrushPreview(1, value);
                }
            }

            public void attachView(UndoStateListener listener) {
                undoState = listener;
            }

            public void selectEraser() {
                cropView.setRestore(false);
            }

            // skipStrokeChange swallows exactly one size callback; later calls set the eraser
            // stroke and redraw the preview.
            public void setSize(int value) {
                if (skipStrokeChange) {
                    skipStrokeChange = false;
                } else {
                    cropView.setStrokeWidth(value);
                    updateBrushPreview(0, value);
                }
            }
        };
        blurListener = new BlurFragment.BlurListener() {
            // Needs blurTool; switchMode(1) creates it before showing blurFragment.
            public void onBlurChanged(int strength) {
                blurTool.applyBlurStroke(strength);
            }
        };
        eraserChangeListener = new EraserView.CropListener() {
            // Keeps workingBitmap in step with every eraser edit, so save and the blur tab use the
            // latest pixels.
            public void onCropped(Bitmap bitmap) {
                workingBitmap = bitmap;
            }
        };
    }

    public final void hideTabsAndContent() {
        tabLayout.setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.GONE);
    }

    /**
     * fromType is read here, so everything that branches on it must run after this method. The
     * layout listener fires on every pass, but initLayout acts only once.
     */
    public final void bindViews() {
        backButton = findViewById(R.id.btnBack);
        saveButton = findViewById(R.id.btnSave);
        container = findViewById(R.id.linear);
        resultImage = findViewById(R.id.copedImage);
        tabLayout = findViewById(R.id.tablayout_cut);
        pipHeaderLayout = findViewById(R.id.pip_header_cut);
        ImageUtils.applyTabFont(tabLayout, this);
        pipHeaderLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> initLayout());
        fromType = getIntent().getIntExtra("from", 0);
        progressHelper = new ProgressHelper(this);
    }

    /**
     * Replaces whatever fragment occupies R.id.content; commit is asynchronous.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    /**
     * Request code 999 is the one onActivityResult forwards to shareHelper; a toast is shown when
     * no app can handle the picker.
     */
    public void pickImageFromGallery() {
        EventLogger.logEvent(this, "Home-Frame");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 999);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Images taller than the display are scaled and shifted horizontally. In mode 999 they are
     * centred, with 200 px taken from the height: a 1080x2000 display and an 800x1000 image give a
     * translate of (140, 400). Otherwise they are shifted down by offsetY.
     */
    public final void updateMatrix() {
        imageMatrix.reset();
        if (imageHeight > displayHeight) {
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(offsetX, 0.0f);
        } else if (fromType == 999) {
            imageMatrix.postTranslate((displayWidth - imageWidth) / 2.0F, (displayHeight - imageHeight - 200) / 2.0F);
        } else {
            imageMatrix.postTranslate(0.0f, offsetY);
        }
    }

    public final void removeView(View view) {
        container.removeView(view);
    }

    /**
     * Writes the PNG off the main thread (the quality argument does not matter for PNG). Modes -5,
     * 999, -3, -2, -6 and 975 write the internal file "tmp191119". The others write a timestamped
     * file under the app's external files directory plus the R.string.directory path, creating
     * parent folders. Only that external branch assigns filePath, and any exception returns null.
     */
    public void saveBitmapAsync(Bitmap bitmap) {
        new AsyncTask<Bitmap, Void, String>() {
            public String doInBackground(Bitmap... params) {
                FileOutputStream out;
                String filePath = "";
                try {
                    if (fromType == -5 || fromType == 999 || fromType == -3 || fromType == -2 || fromType == -6 || fromType == 975) {
                        out = openFileOutput("tmp191119", MODE_PRIVATE);
                    } else {
                        filePath = getExternalFilesDir(null).toString() + getString(R.string.directory) + String.valueOf(System.currentTimeMillis()) + ".png";
                        new File(filePath).getParentFile().mkdirs();
                        out = new FileOutputStream(new File(filePath));
                    }
                    params[0].compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return filePath;
            }

            // Routes by mode: -2 and 999 return a result, -3, 975 and -6 open the frame editor, -4
            // opens the gallery picker, and every other mode opens the share screen. A null path
            // only shows a toast and leaves the activity open.
            public void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                progressHelper.dismiss();
                if (filePath == null) {
                    Toast.makeText(CutActivity.this, "Unable to save image", Toast.LENGTH_SHORT).show();
                    return;
                }
                savedPath = filePath;
                if (fromType == -2) {
                    Intent resultIntent = new Intent();
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else if (fromType == -3 || fromType == 975) {
                    int maxSize = ImageUtils.calcSampleSize(CutActivity.this, 1, 1500.0F);
                    Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
                    intent.putExtra("selectedImagePath", filePath);
                    intent.putExtra("MAX_SIZE", maxSize);
                    intent.putExtra("selectedFrameRes", 0);
                    intent.putExtra("selectedFrameType", 0);
                    // Modes -3 and 975 tell the frame editor to hide three tools and pass the shop
                    // extras through when the activity was started with "shop".
                    intent.putExtra("fromFrame", -3);
                    intent.putExtra("hideBlur", true);
                    intent.putExtra("hideEffect", true);
                    intent.putExtra("hideGlitch", true);
                    if (fromShop) {
                        intent.putExtra("shop", true);
                        intent.putExtra("typeItem", getIntent().getExtras().getString("typeItem"));
                        intent.putExtra("package", getIntent().getExtras().getString("package"));
                    } else {
                        intent.putExtra("shop", false);
                    }
                    ImageUtils.doNothing(CutActivity.this);
                    startActivity(intent);
                    finish();
                } else if (fromType == -6) {
                    int maxSize = ImageUtils.calcSampleSize(CutActivity.this, 1, 1500.0F);
                    Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
                    intent.putExtra("selectedImagePath", filePath);
                    intent.putExtra("MAX_SIZE", maxSize);
                    intent.putExtra("fromFrame", -6);
                    intent.putExtra("shop", false);
                    ImageUtils.doNothing(CutActivity.this);
                    startActivity(intent);
                    finish();
                } else if (fromType == -4) {
                    // Mode -4 stays open; the picked image comes back through onActivityResult and
                    // onPhotoPicked.
                    pickImageFromGallery();
                } else if (fromType == 999) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("bitmap", filePath);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                } else {
                    // Mode -5 wrote to the internal file, so its absolute path is resolved here
                    // instead of using filePath.
                    startSaveAndShare(fromType == -5 ? getFileStreamPath("tmp191119").getAbsolutePath() : filePath);
                    finish();
                }
            }

            public void onPreExecute() {
                super.onPreExecute();
                // Skips the dialog when the activity is already finishing.
                if (!isFinishing()) {
                    progressHelper.show();
                }
            }
        }.execute(new Bitmap[]{bitmap});
    }

    public void setClipPath(Path path) {
        clipPath = path;
    }

    /**
     * Type 0 stores the brush size and any other type stores the hardness; apply writes
     * asynchronously.
     */
    public final void saveSetting(int type, int value) {
        SharedPreferences.Editor editor = getSharedPreferences("setting", MODE_PRIVATE).edit();
        if (type == 0) {
            editor.putInt("size", value);
        } else {
            editor.putInt("hardness", value);
        }
        editor.apply();
    }

    public void setWorkingBitmap(Bitmap bitmap) {
        workingBitmap = bitmap;
    }

    /**
     * Makes two independent copies, so eraser edits to workingBitmap leave backupBitmap intact.
     * backupBitmap must be set before switchMode(0), because createStickerView passes it to the
     * new EraserView. switchMode(0) also needs blurTool to be non-null.
     */
    public void resetBitmaps(Bitmap bitmap) {
        workingBitmap = Bitmap.createBitmap(bitmap);
        backupBitmap = Bitmap.createBitmap(bitmap);
        showTabs();
        switchMode(0);
        atStart = false;
    }

    /**
     * Indices other than 0 and 1 do nothing.
     */
    public final void switchMode(int tabIndex) {
        if (tabIndex != 0) {
            if (tabIndex == 1) {
                // Tab 1 blurs the eraser's current crop through a new PaintView that uses
                // clipPath, and arms the skip flags for the callbacks that follow.
                workingBitmap = cropView.getCropBitmap();
                blurTool = new PaintView(this, workingBitmap, imageMatrix);
                blurTool.setCallbackListener((bitmap, path) -> applyBlurResult(bitmap, path));
                blurTool.setPath(clipPath);
                blurTool.setStateBlur(true);
                removeView(cropView);
                showView(blurTool);
                showFragment(blurFragment);
                skipBlurChange = true;
                restoringBlur = true;
                skipStrokeChange = true;
            }
        } else {
            // Tab 0 reuses the existing blurTool only to switch off blur and rewire its callback.
            // It then rebuilds the EraserView from workingBitmap, so earlier blur results carry
            // into the eraser.
            blurTool.setStateBlur(false);
            blurTool.setCallbackListener((bitmap, path) -> applyCutResult(bitmap, path));
            removeView(blurTool);
            createStickerView(workingBitmap);
            showView(cropView);
            showFragment(brushFragment);
        }
    }

    /**
     * Creates new fragments on every call, seeded with the saved size and hardness. The old tab
     * listener is removed first, so repeated calls from onBackPressed do not stack listeners.
     */
    public final void setupTabs(TabLayout tabLayout) {
        brushFragment = EraserFragment.newInstance(getSavedSetting(0), getSavedSetting(1));
        brushFragment.setController(brushListener);
        currentFragment = brushFragment;
        blurFragment = new BlurFragment();
        blurFragment.setBlurListener(blurListener);
        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                switchMode(tab.getPosition());
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    public final void showTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    /**
     * Enabled shows only the eraser. Disabled moves the current crop into a translate-mode
     * PaintView whose result goes through applyTranslateResult.
     */
    public void setRestoreMode(boolean enabled) {
        if (enabled) {
            container.removeAllViews();
            showView(cropView);
            return;
        }
        container.removeAllViews();
        workingBitmap = cropView.getCropBitmap();
        blurTool = new PaintView(this, workingBitmap, imageMatrix);
        blurTool.setCallbackListener((bitmap, path) -> applyTranslateResult(bitmap, path));
        blurTool.setPath(clipPath);
        blurTool.setTranslate(true);
        showView(blurTool);
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request is handled; PhotoPicker then calls onPhotoPicked or the loading
        // callbacks.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            shareHelper.handleResult(data, 999);
        }
    }

    /**
     * From the tabbed editor, Back restores the first editor on originalBitmap, resets the brush
     * fragment and rebuilds the tabs. Outside mode 999 this means a new outline PaintView replaces
     * blurTool.
     */
    public void onBackPressed() {
        if (atStart) {
            finish();
            return;
        }
        updateMatrix();
        showEditor(originalBitmap);
        currentFragment.reset();
        atStart = true;
        hideTabsAndContent();
        tabLayout.setVisibility(View.GONE);
        setupTabs(tabLayout);
    }

    /**
     * Order matters here. bindViews sets fromType, and loadSourceImage may finish the activity.
     * setupListeners must come before setupTabs, and setupTabs before parsePoints and
     * createStickerView, which use brushFragment.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iactivity_cut);
        WindowUtils.applyWindowFlags(this);
        bindViews();
        loadSourceImage();
        if (originalBitmap == null) {
            return;
        }
        setupButtons();
        setupListeners();
        setupTabs(tabLayout);
        hideTabsAndContent();
        if (fromType == 999) {
            // Mode 999 skips outline drawing: the intent's points become clipPath, and since
            // blurTool is still null the EraserView is built without a path.
            parsePoints();
            eraserView = createStickerView(originalBitmap);
        }
        fromShop = getIntent().getExtras().getBoolean("shop", false);
        showEditor(originalBitmap);
        shareHelper = new PhotoPicker(this);
        shareHelper.setCallback(new PhotoPicker.PhotoPickerCallback() {
            // Opens the frame editor with the saved cut-out as the foreground and the picked file
            // as the background.
            public void onPhotoPicked() {
                int maxSize = ImageUtils.calcSampleSize(CutActivity.this, 1, 1500.0F);
                Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
                intent.putExtra("selectedImagePath", savedPath);
                intent.putExtra("background", shareHelper.filePath);
                intent.putExtra("MAX_SIZE", maxSize);
                intent.putExtra("selectedFrameRes", 0);
                intent.putExtra("selectedFrameType", 0);
                intent.putExtra("fromFrame", -2);
                ImageUtils.doNothing(CutActivity.this);
                startActivity(intent);
                finish();
            }

            public void onLoadingFinished() {
                progressHelper.dismiss();
            }

            public void onLoadingStarted() {
                progressHelper.show();
            }
        });
    }

    /**
     * Releases the editing views' resources when they were created.
     */
    public void onDestroy() {
        super.onDestroy();
        if (imageMatrix != null) {
            imageMatrix.reset();
        }
        if (blurTool != null) {
            blurTool.release();
        }
        if (cropView != null) {
            cropView.release();
        }
    }

    /**
     * The preview image is layered over the current view; any other view replaces the container's
     * contents.
     */
    public final void showView(View view) {
        if (view != resultImage) {
            container.removeAllViews();
        }
        container.addView(view);
    }

    /**
     * Mode 0 previews the size as a solid dot; any other mode previews the hardness as a
     * soft-edged dot.
     */
    public final void updateBrushPreview(int mode, int progress) {
        removeView(resultImage);
        Bitmap preview = mode == 0 ? createSolidBrush(progress) : createBlurBrush(progress);
        resultImage.setImageBitmap(preview);
        showView(resultImage);
    }

    /**
     * A null bitmap falls back to originalBitmap, and a null path returns the bitmap uncropped.
     * The region is clipped to the bitmap, so a path spanning x -20..300 on a 250-wide bitmap
     * gives bounds 0..250. Only the bounding rectangle is cut out. An empty region makes
     * createBitmap throw, and the whole bitmap is returned instead.
     */
    public final Bitmap cropToPath(Bitmap groundBitmap, Path path) {
        if (groundBitmap == null) {
            groundBitmap = originalBitmap;
        }
        if (path == null) {
            return groundBitmap;
        }
        Region region = new Region();
        region.setPath(path, new Region(0, 0, groundBitmap.getWidth(), groundBitmap.getHeight()));
        Rect bounds = region.getBounds();
        try {
            return Bitmap.createBitmap(groundBitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
        } catch (Exception e) {
            return groundBitmap;
        }
    }

    /**
     * Halves the progress; a result below 1 becomes 4, and 50 is added. Progress 60 gives 80, a
     * factor of 0.02, and with a saved size of 50 a 100 px bitmap with radius 50 and inner radius
     * 49. It draws the filled disc, softens its edge with the DST_IN blur stroke, and stores (80 -
     * 50) * 2 = 60 as the hardness.
     */
    public Bitmap createBlurBrush(int progress) {
        progress = progress / 2;
        if (progress < 1) {
            progress = 4;
        }
        progress += 50;
        float factor = ((float) (100 - progress)) * 0.001f;
        int savedSize = getSavedSetting(0) * 2;
        float radius = ((float) savedSize) / 2.0f;
        float innerRadius = radius - (radius * factor);
        Bitmap circle = Bitmap.createBitmap(savedSize, savedSize, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(circle);
        Paint circlePaint = new Paint();
        circlePaint.setStrokeWidth(1.0f);
        circlePaint.setStyle(Paint.Style.FILL);
        circleCanvas.drawCircle(radius, radius, innerRadius, circlePaint);
        Bitmap out = Bitmap.createBitmap(circle.getWidth(), circle.getHeight(), circle.getConfig());
        Canvas outCanvas = new Canvas(out);
        Path circlePath = new Path();
        circlePath.addCircle(radius, radius, innerRadius, Path.Direction.CW);
        outCanvas.drawBitmap(circle, 0.0f, 0.0f, null);
        outCanvas.drawPath(circlePath, createBrushPaint(progress));
        saveSetting(1, (progress - 50) * 2);
        return out;
    }

    /**
     * Values below 5 are raised to 5. Progress 40 gives a 50x50 bitmap with a centred disc of
     * radius 20, and the size is stored.
     */
    public Bitmap createSolidBrush(int progress) {
        if (progress < 5) {
            progress = 5;
        }
        Bitmap bitmap = Bitmap.createBitmap(progress + 10, progress + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f, ((float) progress) / 2.0f, paint);
        saveSetting(0, progress);
        return bitmap;
    }

    /**
     * Wraps the bitmap in a StickerView with the delete, zoom, flip and addition icons. Once
     * blurTool exists, its path goes to the new EraserView. It rewires the listeners and undo
     * handling to brushFragment, which must already exist, and reapplies the saved size and
     * hardness.
     */
    public final EraserView createStickerView(Bitmap workingBitmap) {
        Bitmap deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.iic_delete);
        Bitmap zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.iic_zoom);
        StickerView sticker = new StickerView(this, workingBitmap, null, deleteIcon, zoomIcon, null, null, R.drawable.iic_flip, R.drawable.iic_addition);
        if (blurTool != null) {
            cropView = new EraserView(this, sticker, blurTool.getPath(), backupBitmap, imageMatrix);
        } else {
            cropView = new EraserView(this, sticker, backupBitmap, imageMatrix);
        }
        cropView.setOnEraserChange(eraserChangeListener);
        cropView.setOnUndoStateListener(undoState);
        brushFragment.setUndoRedoListener(cropView.getOnUndoClickListener());
        cropView.setStrokeWidth(getSavedSetting(0));
        cropView.setBlurRadius(getSavedSetting(1));
        return cropView;
    }

    /**
     * Round stroke as wide as the saved size, with DST_IN so drawing keeps only the destination
     * pixels under it. Values 1 to 99 add a blur mask: size 50 and value 80 give 50 * 20 * 1.8 /
     * 200 = 9. Other values get no mask.
     */
    public final Paint createBrushPaint(int blurRadius) {
        int size = getSavedSetting(0);
        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth((float) size);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (blurRadius < 100 && blurRadius > 0) {
            float maskRadius;
            if (blurRadius <= 0) {
                maskRadius = (((float) size) * 1.8f) / 2.0f;
            } else {
                maskRadius = (((float) size) * ((float) (100 - blurRadius))) * 1.8f;
                maskRadius /= 200.0f;
            }
            paint.setMaskFilter(new BlurMaskFilter(maskRadius, BlurMaskFilter.Blur.NORMAL));
        } else {
            paint.setMaskFilter(null);
        }
        return paint;
    }

    // Maps an EXIF orientation value to a rotation in degrees.
    public static int getRotationDegrees(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        // Any other value, including normal and the mirrored orientations, gives no rotation.
        return 0;
    }
}
