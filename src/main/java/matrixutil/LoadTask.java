/*
 * Decodes an image file from the owner activity's files directory on a background thread. It hands
 * the result to the callback on that activity's UI thread. Success delivers a mutable bitmap; a
 * missing file or undecodable data delivers null. The width and height given at construction come
 * back unchanged either way and play no part in decoding.
 */
package matrixutil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LoadTask implements Runnable {
    public final BitmapLoader.BitmapCallback  callback;
    public final int width;
    public final int height;
    public final String  fileName;
    public final Activity owner;
    public LoadTask(BitmapLoader.BitmapCallback iFxnlBitmapCallback, int iWidth, int iHeight, Activity iOwner, String iFileName ) {
        callback = iFxnlBitmapCallback;
        width = iWidth;
        height = iHeight;
        owner = iOwner;
        fileName = iFileName;
    }

    @Override
    public void run() {
        try {
            // fileName is taken relative to getFilesDir(), not used as a standalone path.
            File lPathToWrite = new File(owner.getFilesDir(), fileName);

            BitmapFactory.Options ldecodeOptions = new BitmapFactory.Options();
            // inMutable asks for an editable bitmap; the check below still handles an immutable
            // result.
            ldecodeOptions.inMutable = true;
            FileInputStream lInputStream = new FileInputStream(lPathToWrite);
            Bitmap sourceBitmap;
            try {
                sourceBitmap = BitmapFactory.decodeStream (lInputStream, null, ldecodeOptions);
            } finally {
                try {
                    lInputStream.close();
                } catch (IOException ignored) {
                }
            }
            if( sourceBitmap == null) {
                owner.runOnUiThread(new EmptyResultTask());
                return;
            }

            if (!sourceBitmap.isMutable()) {
                // The mutable ARGB_8888 copy replaces the original, which is recycled so only one
                // of the two stays allocated.
                final Bitmap mutableBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                sourceBitmap.recycle();
                sourceBitmap = mutableBitmap;
            }

            // A final local is needed for capture by the lambda posted to the UI thread.
            final Bitmap ascendtBitmap = sourceBitmap;
            owner.runOnUiThread(() -> callback.onBitmapLoaded(ascendtBitmap, width, height));
        } catch (FileNotFoundException e) {
            owner.runOnUiThread(new FileNotFoundTask());
            e.printStackTrace();
        }
    }

    /**
     * Both failure tasks deliver the same null result, so the callback cannot tell a missing file
     * from undecodable data.
     */
    public class EmptyResultTask implements Runnable {

        @Override
        public void run() {
            callback.onBitmapLoaded(null, width, height);
        }
    }

    public class FileNotFoundTask implements Runnable {
        @Override
        public void run() {
            callback.onBitmapLoaded(null, width, height);
        }
    }
}
