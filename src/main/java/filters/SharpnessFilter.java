/*
 * Carries one sharpness setting, written through setSharpness; the field starts at 0, the
 * unchanged level.
 */
package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** GPUImage sharpen filter: -4 to 4, 0 unchanged. */
public class SharpnessFilter extends GPUImageFilter {
    public float sharpness;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
