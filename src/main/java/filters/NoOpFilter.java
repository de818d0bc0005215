package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** GPUImage filter that leaves the picture as it is. */
public class NoOpFilter extends GPUImageFilter {
}
