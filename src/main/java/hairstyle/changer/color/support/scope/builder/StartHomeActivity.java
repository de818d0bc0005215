/*
 * Home screen that routes the results of camera and gallery requests to the matching editor.
 * initialize creates a HomePresenter bound to this activity and stores it in a field of this
 * class's own type, so restoreState, onAfterCreate and the other hooks are called on that object;
 * the stubs at the end are no-op defaults. onActivityResult lets the presenter see every result
 * first. Then, for a successful result only, it opens an editor chosen by the request code's range
 * and exact value.
 */
package hairstyle.changer.color.support.scope.builder;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import display.DisplayUtils;

import java.io.File;
import java.io.IOException;

import app.image.HomePresenter;
import app.image.ImageUtils;

import app.filter.PermissionHost;

import matrixutil.GalleryHelper;

public class StartHomeActivity extends PermissionHost {

    static {
        // Runs once when the class loads, before any instance inflates layouts, so vector
        // drawables can be used from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    public StartHomeActivity presenter;
    public int orientation = 0;
    public int pendingRequestCode = -1;

    @Override
    public void initialize(@Nullable Bundle savedInstanceState) {
        DisplayUtils.initDisplay(this);
        this.presenter = new HomePresenter(this);
        // Saved state is restored before onAfterCreate runs and before the launching intent is
        // handled.
        this.presenter.restoreState(savedInstanceState);
        this.presenter.onAfterCreate();
        Intent intent = this.getIntent();
        this.presenter.handleEditMoreIntent(intent, this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.presenter.handleNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return this.presenter.handleOptionsItem(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.presenter.handleActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result opens nothing.
        if (resultCode == RESULT_OK) {
            File file;
            // Codes 500–599 read a fixed temporary file rather than the returned intent. From API
            // 24 the file comes from the app directory; below that it comes from external storage.
            if (requestCode >= 500 && requestCode < 600) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    file = ImageUtils.getFileInAppDir("tmppic141218.jpg", this, "", "");
                } else {
                    file = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
                }

                // This local shadows the orientation field. If reading the EXIF data throws, 0 is
                // used.
                int orientation = 0;

                try {
                    orientation = ImageUtils.readExifOrientation(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Only 509, 510 and 511 open an editor; another code in this range, such as 512,
                // reads the orientation and stops.
                if (requestCode == 509) {
                    openFrameEditor(this, file.getAbsolutePath(), orientation, false, false, true);
                } else if (requestCode == 510) {
                    openCutEditor(this, file.getAbsolutePath(), orientation, -3);
                } else if (requestCode == 511) {
                    openCutEditor(this, file.getAbsolutePath(), orientation, -6);
                }
            } else if (requestCode >= 100 && requestCode < 200) {
                if (data != null && data.getData() != null) {
                    orientation = GalleryHelper.readOrientation(this, data.getData());
                    this.pendingRequestCode = requestCode;
                    String dataString = GalleryHelper.getIntentDataString(data);
                    // For example, 103 opens the cut editor with -3 and 106 opens it with -6,
                    // while a code such as 150 falls to the last branch and opens the frame editor
                    // with all flags false.
                    if (this.pendingRequestCode == 103) {
                        openCutEditor(this, dataString, orientation, -3);
                    } else if (this.pendingRequestCode == 106) {
                        openCutEditor(this, dataString, orientation, -6);
                    } else if (this.pendingRequestCode == 101) {
                        openFrameEditor(this, dataString, orientation, true, false, false);
                    } else if (this.pendingRequestCode == 104) {
                        this.openSlimBodyEditor(104, dataString, orientation);
                    } else if (this.pendingRequestCode == 105) {
                        openFrameEditor(this, dataString, orientation, false, true, false);
                    } else {
                        openFrameEditor(this, dataString, orientation, false, false, false);
                    }
                }
            }
        }

    }

    public void onAfterCreate() {}

    public void handleNewIntent(Intent intent) {}

    public boolean handleOptionsItem(MenuItem item) {
        return false;
    }

    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {}

    public void restoreState(@Nullable Bundle savedInstanceState) {}

}
