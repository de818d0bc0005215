/*
 * Wraps a single integer level as an ImageFilter that hands it, with the image, to
 * ImageProcessors.applyBrightness.
 */
package app.filter2;

import android.graphics.Bitmap;

import app.photofilter.ImageFilter;
import app.photofilter.ImageProcessors;

public class EffectOption implements ImageFilter {

	public int level = 0;
	
	public EffectOption(int level) {
		this.level = level;
	}
	
	@Override
	public Bitmap apply(Bitmap image) {
		return ImageProcessors.applyBrightness(level, image);
	}
	
}
