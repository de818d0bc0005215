/*
 * Starts one new thread per request to run LoadTask. The result arrives through BitmapCallback on
 * the owner activity's UI thread, and is null for a missing or undecodable file.
 */
package matrixutil;

import android.app.Activity;
import android.graphics.Bitmap;

public class BitmapLoader {


    public static void  loadBitmapAsync(int iMaxWidth, int iMaxHeight, String iPathToLoadFrom, BitmapCallback iFxnlBitmapCallback, Activity iOwner)
    {
        // The thread is not pooled or kept, so a started load cannot be cancelled from here, and
        // the task holds the activity until it finishes.
        Thread worker = new Thread(new LoadTask(iFxnlBitmapCallback,iMaxWidth,iMaxHeight, iOwner, iPathToLoadFrom));
        worker.start();

    }



    /**
     * Interface to simplify ansynchronous loading. Called on completion
     */
    public interface BitmapCallback
    {
        void onBitmapLoaded(Bitmap iBitmap, int iMaxWidth, int iMaxHeight);
    }





}
