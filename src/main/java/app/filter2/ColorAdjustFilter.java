/*
 * Holds hue, saturation, lightness and contrast, fixed at construction, and passes all four with
 * the image to ImageProcessors.applyColorOverlay; the constructor's level argument becomes
 * saturation.
 */
package app.filter2;

import android.graphics.Bitmap;

import app.photofilter.ImageFilter;
import app.photofilter.ImageProcessors;

/**
 * Color overlay
 *
 */
public class ColorAdjustFilter implements ImageFilter {

	public final int hue;
	public final float saturation, lightness, contrast;
	
	public ColorAdjustFilter(int hue, float level, float lightness, float contrast) {
		this.hue = hue;
		this.saturation = level;
		this.contrast = contrast;
		this.lightness = lightness;
	}
	
	@Override
	public Bitmap apply(Bitmap image) {
		return ImageProcessors.applyColorOverlay(hue, saturation, lightness, contrast, image);
	}

}
