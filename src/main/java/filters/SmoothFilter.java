package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** GPUImage skin-smoothing filter: the strengths of its coarse and fine passes. */
public class SmoothFilter extends GPUImageFilter {
    public float coarseAmount, fineAmount;

    public void setCoarseAmount(float amount) {
        coarseAmount = amount;
    }

    public void setFineAmount(float amount) {
        fineAmount = amount;
    }
}
