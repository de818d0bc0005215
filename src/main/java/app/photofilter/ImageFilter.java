/*
 * One image step: receives a Bitmap and returns the Bitmap that FilterChain passes to the next
 * filter.
 */
package app.photofilter;

import android.graphics.Bitmap;

public interface ImageFilter {
	
	public Bitmap apply(Bitmap bitmap);

}
