/*
 * Wraps one float named saturation as an ImageFilter whose apply passes it, with the image, to
 * ImageProcessors.applyContrast.
 */
package app.filter2;

import android.graphics.Bitmap;

import app.photofilter.ImageFilter;
import app.photofilter.ImageProcessors;

public class SaturationFilter implements ImageFilter {

	public float saturation = 0f;
	
	public SaturationFilter(float saturation) {
		this.saturation = saturation;
	}
	
	@Override
	public Bitmap apply(Bitmap image) {
		return ImageProcessors.applyContrast(saturation, image);
	}

}
