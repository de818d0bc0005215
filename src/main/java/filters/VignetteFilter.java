package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** GPUImage vignette filter: where the darkening starts and ends, from the centre (0 to 1). */
public class VignetteFilter extends GPUImageFilter {
    public float vignetteStart = 0.3f, vignetteEnd = 0.75f;

    public void setVignetteStart(float start) {
        vignetteStart = start;
    }

    public void setVignetteEnd(float end) {
        vignetteEnd = end;
    }
}
