package filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** GPUImage hue filter: turns colours by an angle in degrees. */
public class HueFilter extends GPUImageFilter {
    public float hue = 90f;

    public void setHue(float hue) {
        this.hue = hue;
    }
}
