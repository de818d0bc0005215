/*
 * Draws the vignette drawable, scaled to the image's size, over the image at the given alpha. It
 * draws into the input bitmap and returns that same object, so the bitmap must be mutable for the
 * Canvas to accept it.
 */
package app.filter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import hairstyes.color.changer.R;
import app.photofilter.ImageFilter;

public class VignetteFilter implements ImageFilter {

	public Context context;
	public int alpha = 0;
	
	public VignetteFilter(Context context, int alpha) {
		this.context = context;
		this.alpha = alpha;
	}
	
	@Override
	public Bitmap apply(Bitmap image) {
		// The resource is decoded again on every apply.
		Bitmap vignette = BitmapFactory.decodeResource(context.getResources(), R.drawable.vignette);
		
		vignette = Bitmap.createScaledBitmap(vignette, image.getWidth(), image.getHeight(), true);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Paint alpha runs from 0 to 255, so the default of 0 draws nothing visible.
		paint.setAlpha(alpha);
		
		Canvas canvas = new Canvas(image);
		canvas.drawBitmap(vignette, 0, 0, paint);
		
		return image;
	}

}
