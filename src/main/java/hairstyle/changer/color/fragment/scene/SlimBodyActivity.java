/*
 * The hair colour screen. It loads the photo given by `path` (a gallery URI string) turned by
 * `orientationImage` degrees, and opens SkinColorTool on it, which takes over the undo, redo and
 * compare controls. With HairColor the tool recolours hair and is the screen's only tool, so its
 * Done saves the photo and its cancel leaves. savePhoto writes the photo to the gallery folder the
 * app saves to, returns its URI to a caller that gave requestCode, and goes on to the
 * save-and-share screen.
 */
package hairstyle.changer.color.fragment.scene;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.editor.slimbody.ScaleImage;

import app.ads2.EventLogger;
import app.image.ImageUtils;
import app.skincolor.SkinColorTool;
import hairstyes.color.changer.R;
import hairstyle.changer.color.leading.delegate.timer.SaveAndShareActivity;
import matrixutil.GalleryHelper;
import progress.ProgressHelper;

public class SlimBodyActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    public interface EditorTool {
        void close(boolean done);
    }

    /** The home screen's hair colour request; a start with it asks for the saved photo back. */
    public static final int REQUEST_CODE = 104;

    public ProgressHelper loadingView;
    public boolean busy;
    public boolean hairMode;
    public boolean compactMode;
    public boolean singleToolMode;
    public View optionsView;
    public View undoButton;
    public View redoButton;
    public View compareButton;
    public EditorTool currentTool;
    public ScaleImage scaleImage;
    public Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iactivity_slim_body);
        loadingView = new ProgressHelper(this);
        hairMode = getIntent().getBooleanExtra("HairColor", false);
        // The hair colour start opens the tool alone.
        singleToolMode = hairMode;
        optionsView = findViewById(R.id.ll_slim_options);
        undoButton = findViewById(R.id.mUndoButton);
        redoButton = findViewById(R.id.mRedoButton);
        compareButton = findViewById(R.id.btn_slim_compare);
        scaleImage = findViewById(R.id.imv_slim_photo);
        Bitmap loaded = GalleryHelper.loadBitmapFromUri(this, Uri.parse(getIntent().getStringExtra("path")),
                getIntent().getIntExtra("orientationImage", 0), ImageUtils.calcSampleSize(this, 1, 1500));
        if (loaded == null) {
            finish();
            return;
        }
        // The tool paints into the photo itself on Done, so it needs a mutable copy.
        bitmap = loaded.copy(Bitmap.Config.ARGB_8888, true);
        scaleImage.setImageBitmap(bitmap);
        currentTool = new SkinColorTool(bitmap, this, scaleImage);
    }

    public void logEvent(String event) {
        EventLogger.logEvent(this, event);
    }

    public void onToolClosed() {
        currentTool = null;
    }

    public void refreshImage() {
        scaleImage.invalidate();
    }

    public void savePhoto() {
        Uri uri = GalleryHelper.saveBitmapToGallery(this, bitmap, System.currentTimeMillis() + ".png", getString(R.string.directory), true);
        if (uri == null) {
            return;
        }
        if (getIntent().getIntExtra("requestCode", 0) == REQUEST_CODE) {
            setResult(RESULT_OK, new Intent().setData(uri));
        }
        Intent intent = new Intent(this, SaveAndShareActivity.class);
        intent.putExtra("KEY_CHOOSE", uri.toString());
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (busy) {
            return;
        }
        if (currentTool != null) {
            currentTool.close(false);
        } else {
            super.onBackPressed();
        }
    }

    /** With no tool open, undo and redo have nothing to act on. */
    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
