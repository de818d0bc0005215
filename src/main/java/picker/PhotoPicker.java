package picker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the result of a gallery pick into a file the screens can decode: the picked image is copied
 * off the main thread into the app's cache as pick_REQUESTCODE, filePath names that copy, and the
 * callback hears when the copy starts, ends and is ready.
 */
public class PhotoPicker {
    public Context context;
    public PhotoPickerCallback callback;
    public String filePath;

    public PhotoPicker(Context context) {
        this.context = context;
    }

    public void setCallback(PhotoPickerCallback callback) {
        this.callback = callback;
    }

    public void handleResult(Intent data, int requestCode) {
        new AsyncTask<Void, Void, String>() {
            @Override
            public void onPreExecute() {
                callback.onLoadingStarted();
            }

            @Override
            public String doInBackground(Void... params) {
                File file = new File(context.getCacheDir(), "pick_" + requestCode);
                try (InputStream in = context.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onPostExecute(String path) {
                filePath = path;
                callback.onLoadingFinished();
                if (path != null) {
                    callback.onPhotoPicked();
                }
            }
        }.execute();
    }

    public interface PhotoPickerCallback {
        void onPhotoPicked();

        void onLoadingStarted();

        void onLoadingFinished();
    }
}
