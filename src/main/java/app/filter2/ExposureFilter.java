/*
 * Wraps one float as an ImageFilter whose apply passes the image and that value to
 * ImageProcessors.applySaturation.
 */
package app.filter2;

import android.graphics.Bitmap;

import app.photofilter.ImageFilter;
import app.photofilter.ImageProcessors;

public class ExposureFilter implements ImageFilter {

	public float exposure;
	
	public ExposureFilter(float exposure) {
		this.exposure = exposure;
	}
	@Override
	public Bitmap apply(Bitmap image) {
		return ImageProcessors.applySaturation(image, exposure);
	}
	

}
