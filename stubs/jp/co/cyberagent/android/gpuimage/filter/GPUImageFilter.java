/*
 * Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter (an OpenGL
 * shader filter). The host has no OpenGL, so a filter here only holds the settings it is given;
 * GPUImage hands bitmaps back unfiltered.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {
}
