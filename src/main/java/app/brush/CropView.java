/*
 * Lets the user draw a freehand lasso over a bitmap, cuts out the enclosed pixels, and then drags
 * a trail of translucent copies of the cut-out wherever the user touches. onTouch maps each touch
 * through inverseMatrix into bitmap coordinates and appends it to points until the loop closes,
 * either near the first point or on release. applyCrop then builds maskBitmap and croppedBitmap
 * and sets cropped. onDraw reads that shared state: before the crop it strokes the points as a
 * curve, and after it draws the trail toward touchX/touchY. setupMatrix keeps touches and drawing
 * aligned with a zoomed or panned image, and reset starts a new lasso.
 */
package app.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import matrixutil.BrushStyle;

public class CropView extends View implements View.OnTouchListener {
	
	/**
	 * Lasso vertices in bitmap coordinates, in touch order; applyCrop reads them as one closed
	 * polygon.
	 */
	public List<Point> points;
	public Point lastPoint = null;
	public Point firstPoint = null;
	public boolean open = true; // whether the lasso still accepts new points
	public boolean hasFirstPoint = false;
	public Paint outlinePaint, selectionPaint;
	public float strokeWidth;
	public DashPathEffect dashEffect;
	public Path lassoPath;
	/**
	 * Set by applyCrop; it switches onDraw and onTouch from lasso drawing to moving the cut-out.
	 */
	public boolean cropped = false;
	/**
	 * Set by renderBitmap so that onDraw leaves out the dashed outline after a crop; only reset
	 * clears it.
	 */
	public boolean capturing = false;
	/**
	 * When true, onDraw paints only the source image.
	 */
	public boolean hidden = false;
	public Bitmap croppedBitmap, sourceBitmap;
	public Rect cropRect;
	public float originX, originY;
	public Rect bounds; // cropped bounds
	public Matrix imageMatrix, copyMatrix, inverseMatrix;
	public Paint bitmapPaint;
	public CropListener listener;
	public boolean hasCrop = false;
	/**
	 * Number of trail steps in onDraw; it must stay above zero because onDraw divides by it in
	 * integer arithmetic.
	 */
	public int imageCount = 5;
	public int strokeColor = BrushStyle.defaultColor;
	
	/** masked frame of cropped bitmap */
	public Bitmap maskBitmap;

	/**
	 * Latest post-crop touch in bitmap coordinates; the trail's farthest copy is centred here, and
	 * applyCrop starts both at the cut-out's centre.
	 */
	public float touchX, touchY;

	public CropView(Context context, Bitmap source, CropListener listener) {
		super(context);
		this.sourceBitmap = source;
		
		// The stroke width is converted to bitmap pixels by dividing 1.5dp in screen pixels by the
		// screen-to-bitmap width ratio. For example, a 1080px screen, a 2160px bitmap and density
		// 3 give 4.5 / 0.5 = 9 bitmap pixels.
		float pixel = (float)getResources().getDisplayMetrics().widthPixels;
		float ratio = pixel / (float)source.getWidth();
		this.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
		this.strokeWidth /= ratio;
		
		this.listener = listener;
		
		// initialize must run after strokeWidth is set, because outlinePaint copies it.
		initialize();
	}

	/**
	 * create layer mask after crop
	 */
	public final void applyCrop() {
		// crop source bitmap
		Bitmap dest = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
		Canvas canvas = new Canvas(dest);
		canvas.drawColor(Color.TRANSPARENT);

		// path is filled to form the mask, while lassoPath keeps the same polygon for the outline
		// drawn after the crop.
		Path path = new Path();
		if (lassoPath == null) {
			lassoPath = new Path();
			
		}
		
		lassoPath.reset();
		for (int i = 0; i < points.size(); i++) {
			if (i == 0) {
				lassoPath.moveTo(points.get(0).x, points.get(0).y);
			} else {
				lassoPath.lineTo(points.get(i).x, points.get(i).y);
			}
		}
		path.set(lassoPath);

		// Paint defaults to an opaque fill, so drawing path paints the lasso interior into dest.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);

		canvas.drawPath(path, paint);

		// SRC_IN keeps source pixels only where the mask is already opaque, which leaves dest
		// transparent outside the lasso.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sourceBitmap, 0, 0, paint);
		// dest is layer mask

		// set clip
		Region clip = new Region();
		// The region is the lasso interior clipped to dest, and its bounding box gives the
		// cut-out's size and position; an empty region gives a zero-sized box, for which
		// Bitmap.createBitmap throws.
		clip.setPath(path, new Region(0, 0, dest.getWidth(), dest.getHeight()));
		bounds = clip.getBounds();
		if (bounds.isEmpty()) {
			reset();
			return;
		}

		// set cropped bitmap
		maskBitmap = dest;
		
		// originX/originY put the cut-out back at its source spot in onDraw; cropRect is the same
		// Rect object as bounds.
		originX = bounds.left;
		originY = bounds.top;
		cropRect = bounds;
		touchX = originX + bounds.width() / 2f;
		touchY = originY + bounds.height() / 2f;

		// Only the bounding box of the masked image is kept, so pixels outside the lasso stay
		// transparent.
		croppedBitmap = Bitmap.createBitmap(dest, bounds.left, bounds.top,
				bounds.width(), bounds.height());
		
		cropped = true;
		hasCrop = true;

		invalidate();

		// The listener is optional and is notified after the redraw has been scheduled.
		if (listener != null) {
			listener.onCropApplied();
		}
	}

	/**
	 * Returns true when p1 lies strictly within 3 pixels of p2 on both axes and at least 10 points
	 * exist, so a short stroke cannot close on itself. With p2 at (100,100), the point (102,98)
	 * counts and (103,100) does not.
	 */
	public final boolean isNearStart(Point p1, Point p2) {
		int x1 = p2.x - 3;
		int x2 = p2.x + 3;
		int y1 = p2.y - 3;
		int y2 = p2.y + 3;
		
		if (x1 < p1.x && p1.x < x2 && y1 < p1.y && p1.y < y2) {
			return points.size() >= 10;
		}
		return false;
	}

	public final void initialize() {
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		dashEffect = BrushStyle.createDashEffect();

		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(strokeColor);
		outlinePaint.setStrokeJoin(Paint.Join.ROUND);
		outlinePaint.setStrokeCap(Paint.Cap.ROUND);
		// The outline uses a fixed 15-on/10-off dash, while selectionPaint uses the dash from
		// BrushStyle.
		outlinePaint.setPathEffect(new DashPathEffect(new float[]{15f, 10f}, 0));
		outlinePaint.setStrokeWidth(strokeWidth);
		
		selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setPathEffect(dashEffect);
		selectionPaint.setStrokeWidth(5.0f);
		selectionPaint.setColor(strokeColor);
		selectionPaint.setStrokeJoin(Paint.Join.ROUND);
		selectionPaint.setStrokeCap(Paint.Cap.ROUND);

		points = new ArrayList<Point>();
		hasFirstPoint = false;

		bitmapPaint = new Paint();
		
		setOnTouchListener(this);
		// All three matrices start as identity, so touches map one-to-one to bitmap pixels until
		// setupMatrix is called.
		imageMatrix = new Matrix();
		copyMatrix = new Matrix();
		inverseMatrix = new Matrix();
	}

	public boolean isCropped() {
		return hasCrop;
	}

	/**
	 * clear current state to start crop again
	 */
	public void reset() {
		// croppedBitmap, bounds and firstPoint are left in place but unused, because cropped and
		// hasFirstPoint become false.
		points.clear();

		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setPathEffect(dashEffect);
		outlinePaint.setStrokeWidth(strokeWidth);
		outlinePaint.setColor(strokeColor);

		points = new ArrayList<Point>();
		hasFirstPoint = false;
		cropped = false;
		capturing = false;
		hasCrop = false;
		// A null lassoPath makes the next applyCrop allocate a fresh one.
		lassoPath = null;
		open = true;
		
		invalidate();
	}

	/**
	 * render crop selection bitmap
	 */
	public Bitmap renderBitmap() {
		// capturing makes onDraw skip the outline after a crop, and it stays set until reset.
		capturing = true;
		
		invalidate();
		
		// Resetting imageMatrix draws at identity scale, so the output matches the source size;
		// this also resets the Matrix object that was passed to setupMatrix, because imageMatrix
		// refers to it.
		imageMatrix.reset();
		inverseMatrix.reset();
		Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// draw runs onDraw synchronously into this canvas; the earlier invalidate only affects the
		// on-screen view.
		draw(canvas);
		return bitmap;
	}

	/**
	 * bounds is set by applyCrop and is null before the first crop.
	 */
	public int getBoundLeft() {
		return bounds.left;
	}

	public int getBoundTop() {
		return bounds.top;
	}

	public Bitmap getCroppedBitmap() {
		return croppedBitmap;
	}

	/**
	 * The cast holds because points is only ever assigned an ArrayList.
	 */
	public ArrayList<Point> getListPoint() {
		return (ArrayList<Point>) points;
	}

	public Path getPath() {
		return lassoPath;
	}

	public List<Point> getPointsList() {
		return points;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// imageMatrix maps bitmap coordinates to the view, so the image, points and cut-out all
		// share one coordinate space.
		canvas.setMatrix(imageMatrix);
		// Draw image (support zoom, pan)
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			canvas.drawBitmap(sourceBitmap, 0, 0, null);
		}
		
		if (hidden) {
			return;
		}
		
		// draw
		Path path = null;
		
		if (cropped) {
			copyMatrix.reset();
			copyMatrix.setTranslate(originX, originY);
			canvas.drawBitmap(croppedBitmap, copyMatrix, bitmapPaint);
			// dx and dy are half the cut-out's width and height, used to centre the farthest copy
			// on the touch.
			float dx = (cropRect.right - originX) / 2;
			float dy = (cropRect.bottom - originY) / 2;
			
			// draw blur tail
			for (int i = imageCount; i >= 0; i--) {
				// Copies run from i = imageCount at the touch back to i = 0 at the origin, so the
				// opaque copy is drawn last and ends on top; the paint is reset each step to drop
				// the previous alpha.
				bitmapPaint.reset();
				copyMatrix.reset();
				
				// With imageCount 5, integer math gives alphas of 0, 51, 102, 153, 204 and 255 for
				// i = 5 down to 0, and the 0 becomes 25 so the farthest copy still shows.
				int alpha = (100 - 100 * i / imageCount) * 255 / 100;
				if (alpha == 0) alpha = 25;
				
				bitmapPaint.setAlpha(alpha);

				// Linear interpolation puts i = 0 at the origin and i = imageCount at the touch
				// minus half the size, which centres that copy on the touch.
				float destX = (touchX - dx - originX) / imageCount * i + originX;
				float dextY = (touchY - dy - originY) / imageCount * i + originY;
				copyMatrix.setTranslate(destX, dextY);
				canvas.drawBitmap(croppedBitmap, copyMatrix, bitmapPaint);
			}

			// While capturing, the method returns before the outline is stroked.
			if (!capturing) {
				path = lassoPath;
			} else {
				return;
			}
		} else {
			// Before a crop, points are read in pairs: the even one is a quadTo control point and
			// the next one is its end. With 5 points this gives moveTo p0, quadTo(p2, p3), lineTo
			// p4, so p1 is skipped.
			path = new Path();

			boolean first = true;
			for (int i = 0; i < points.size(); i += 2) {
				Point point = points.get(i);
				if (first) {
					first = false;
					path.moveTo(point.x, point.y);
				} else if (i < points.size() - 1) {
					Point next = points.get(i + 1);
					path.quadTo(point.x, point.y, next.x, next.y);
				} else {
					// lastPoint records the unpaired final point of an odd-length list.
					lastPoint = points.get(i);
					path.lineTo(point.x, point.y);
				}
			}
		}
		
		// After a crop this strokes lassoPath, the closed polygon built in applyCrop.
		canvas.drawPath(path, outlinePaint);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float[] mapped = { event.getX(), event.getY() };
		int x, y;
		
		// Every action, whether down, move or up, is mapped into bitmap coordinates and truncated
		// to ints.
		inverseMatrix.mapPoints(mapped);
		Point point = new Point();
		point.x = x = (int) mapped[0];
		point.y = y = (int) mapped[1];
		// After a crop, touches only move the trail target and no longer edit the lasso.
		if (cropped) {
			touchX = x;
			touchY = y;
			invalidate();

			return true;
		} else if (open) {
			Point p = new Point();
			p.x = x;
			p.y = y;

			// Closing near the start appends firstPoint again so the polygon ends where it began,
			// then cuts at once.
			if (hasFirstPoint && isNearStart(firstPoint, p)) {
				points.add(firstPoint);
				open = false;
				applyCrop();
			} else {
				points.add(p);
			}

			// The first accepted point becomes the anchor that isNearStart measures against.
			if (!hasFirstPoint) {
				firstPoint = p;
				hasFirstPoint = true;
			}
		}

		invalidate();

		// On release, a lasso with more than 12 points closes automatically; a shorter one stays
		// open and the next touch continues it.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Point p = new Point();
			p.x = x;
			p.y = y;
			lastPoint = p;
			if (open && (points.size() > 12 && !isNearStart(firstPoint, lastPoint))) {
				open = false;
				points.add(firstPoint);
				applyCrop();
			}
		}
		
		return true;
	}

	public void setCroppedBitmap(Bitmap croppedBitmap) {
		this.croppedBitmap = croppedBitmap;
		invalidate();
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
		invalidate();
	}

	/**
	 * Stores the caller's matrix by reference and derives inverseMatrix from it, which onTouch
	 * needs to map view touches back to bitmap pixels.
	 */
	public void setupMatrix(Matrix matrix) {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		imageMatrix = matrix;

		float[] dst = new float[] { sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f };
		imageMatrix.mapPoints(dst);
		imageMatrix.postScale(1f, 1f, dst[0], dst[1]);
		
		imageMatrix.invert(inverseMatrix);
		invalidate();
	}

	/**
	 * Notified once for each applyCrop call.
	 */
	public static interface CropListener {
		public void onCropApplied();
	}
}
