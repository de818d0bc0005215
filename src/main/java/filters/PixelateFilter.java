package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** GPUImage pixelation filter: the size of a block in pixels. */
public class PixelateFilter extends GPUImageFilter {
    public float pixelSize = 1f;

    public void setPixelSize(float pixelSize) {
        this.pixelSize = pixelSize;
    }
}
