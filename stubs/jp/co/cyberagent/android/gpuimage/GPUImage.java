/*
 * Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImage, an OpenGL renderer that the
 * host cannot run: it keeps the image and the filter it is given and returns a copy of the image
 * unfiltered.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : image.copy(image.getConfig(), true);
    }
}
