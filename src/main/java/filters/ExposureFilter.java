/*
 * Carries one exposure setting, written through setExposure and read from the public field.
 */
package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** GPUImage exposure filter, in stops. */
public class ExposureFilter extends GPUImageFilter {
    public float exposure;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }
}
