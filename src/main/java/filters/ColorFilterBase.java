package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** GPUImage colour filter driven by one level (1 leaves the picture as it is). */
public class ColorFilterBase extends GPUImageFilter {
    public float level = 1f;

    public void setLevel(float level) {
        this.level = level;
    }
}
