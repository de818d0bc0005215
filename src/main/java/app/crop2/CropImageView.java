/*
 * Interactive crop selector drawn over a bitmap scaled to fit the view. The constructor loads or
 * takes the bitmap, sizes padding and handles from the smaller destination dimension and places
 * the crop rectangle over the whole image. The four corner points are the source of truth, and
 * updateRects rebuilds edge midpoints and handle rectangles from them after every change.
 * onTouchEvent picks a corner, edge or drag on ACTION_DOWN and feeds later moves to moveHandle or
 * moveCropRect, setMode fixes an aspect ratio and re-centres the rectangle, and the get*Pos
 * methods map the result back to source-bitmap pixels.
 */
package app.crop2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import hairstyes.color.changer.R;

import app.mathutil.ScaledDeltaOffset;

import app.imaging.ImageLoader;

public class CropImageView extends View
{
	/**
	 * Width divided by height of the crop rectangle in fixed-ratio modes; resetCropRect sets width
	 * to height * aspectRatio, so 2 means twice as wide as tall.
	 */
	public float aspectRatio = 1;
	// the minimum selection side length in (pixel)
	public float minCropSizePx = 70;
	public Bitmap bitmap;
	public int bitmapWidth;
	public int bitmapHeight;
	public Matrix imageMatrix;
	public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint clearPaint;
	public Paint edgePaint;
	public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// scale applied to image when fitting within available space
	public float imageScale = 1;
	// padding between available space and image
	public int padding = 50;
	// offset of the image inside the view (half the padding)
	public int imageOffset = padding / 2;
	// the size of the area available for the image
	public int sourceWidth;
	public int sourceHeight;
	// the sample size applied during bitmap load
	public int imageSampleSize = 1;
	// for handling touch events
	public float lastTouchX;
	public float lastTouchY;
	public boolean touchMoved = false;
	// the size (in pixels) of handle click target area
	public float handleRadius = 25;
	// crop rectangle limits corrected for padding
	public int basePadding = imageOffset;
	public int baseTop = basePadding;
	/**
	 * cropRight and cropBottom are the right and bottom limits matching basePadding and baseTop;
	 * the constructor sets them to the scaled image's far edges, and every move clamps against
	 * these four values.
	 */
	public int cropRight;
	public int cropBottom;
	public PointF initialPoint;
	// the corners of the crop rectangle
	public PointF topLeft;
	public PointF bottomLeft;
	public PointF topRight;
	public PointF bottomRight;
	// midpoints of the crop rectangle edges
	public PointF leftEdgeMid;
	public PointF rightEdgeMid;
	public PointF topEdgeMid;
	public PointF bottomEdgeMid;
	// the handle currently being dragged
	public PointF activeHandle;
	public RectF topHandleRect;
	public RectF bottomHandleRect;
	public RectF leftHandleRect;
	public RectF rightHandleRect;
	/**
	 * 0 is free-form cropping with edge handles; 1 to 10 lock the ratio chosen in setMode and hide
	 * the edge handles.
	 */
	public int cropMode = 0;
	public boolean isDragging = false;
	public float scaledWidth;
	public float scaledHeight;
	public final float scaleFactor = 2;
	public float handleHalfHeight = 10;
	public float handleHalfWidth = 15;
	public float cornerRadius = 6;
	public int rotationDegrees = 0;

	public CropImageView(Context context, String imagePath, int dstImageRectWidth, int dstImageRectHeight, Bitmap srcBitmap, int srcSampleSize)
	{
		super(context);
		borderPaint.setStrokeWidth(3);
		borderPaint.setColor(Color.WHITE);
		edgePaint = new Paint(borderPaint);
		edgePaint.setStrokeWidth(4);
		handlePaint.setColor(Color.WHITE);
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_OUT));

		// scale and adjust padding
		float minSize = Math.min(dstImageRectHeight, dstImageRectWidth);
		// Example: a 1095 x 1920 destination gives minSize 1095 and padding 73, reduced to 72
		// below, so imageOffset is 36, minCropSizePx 182.5 and the handle radius 36.
		padding = (int)(minSize / 15);
		if (padding % 2 == 1)
		{
			padding--; // ensure even number for symmetrical padding
		}
		imageOffset = padding / 2;
		// set crop rectangle limits corrected for padding
		basePadding = imageOffset;
		baseTop = basePadding;
		// controller sizes
		handleRadius = basePadding;
		minCropSizePx = minSize / 6;
		handleHalfHeight = minSize / 40;
		handleHalfWidth = minSize / 30;
		cornerRadius = minSize / 50;

		sourceWidth = dstImageRectWidth;
		sourceHeight = dstImageRectHeight;
		if (srcBitmap == null)
		{
			// One-element arrays receive the sample size and rotation that ImageLoader.loadBitmap
			// reports alongside the bitmap.
			final int[] sampleSize = new int[1];
			final int[] rotation = new int[1];
			bitmap = ImageLoader.loadBitmap(imagePath, ImageLoader.getMaxImageSize(context), sampleSize, rotation);
			imageSampleSize = sampleSize[0];
			rotationDegrees = rotation[0];
		}
		else
		{
			bitmap = srcBitmap;
			imageSampleSize = srcSampleSize;
		}
		final float cropBtnHeight = context.getResources().getDimension(R.dimen.crop_button_size) * 1.2f;
		final float toolbarHeight = context.getResources().getDimension(R.dimen.toolbar_height);
		if (bitmap != null)
		{ // Scale bitmap to fit
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			// The horizontal fit subtracts only the padding, while the vertical fit also leaves
			// room for the crop button row and the toolbar; the smaller scale keeps the whole
			// image visible. Example: a 2000 x 1000 bitmap in a 1080-wide view with padding 72
			// gets scaleX 1008 / 2000 = 0.504, which wins unless under 504 pixels of height
			// remain.
			float scaleX = (float)(dstImageRectWidth - padding) / bitmapWidth;
			float scaleY = (dstImageRectHeight - padding - cropBtnHeight - toolbarHeight) / bitmapHeight;
			imageScale = Math.min(scaleX, scaleY);
			imageMatrix = new Matrix(); // Create a matrix for the scaling and translation
			imageMatrix.postScale(imageScale, imageScale);
			imageMatrix.postTranslate(imageOffset, imageOffset);
			scaledWidth = bitmapWidth * imageScale;
			scaledWidth = Math.round(scaledWidth);
			scaledHeight = bitmapHeight * imageScale;
			scaledHeight = Math.round(scaledHeight);
			// setup initial crop rectangle
			initialPoint = new PointF(basePadding, baseTop);
			// The rectangle starts over the whole scaled image, e.g. 36..1044 by 36..540 for a
			// 1008 x 504 image. Corners, midpoints and handle rectangles are created only here,
			// when a bitmap exists.
			topLeft = new PointF(basePadding, baseTop);
			bottomLeft = new PointF(basePadding, baseTop + scaledHeight);
			topRight = new PointF(basePadding + scaledWidth, baseTop);
			bottomRight = new PointF(basePadding + scaledWidth, baseTop + scaledHeight);
			cropRight = (int)(scaledWidth + basePadding);
			cropBottom = (int)(scaledHeight + basePadding);
			// Calculate edge midpoints
			leftEdgeMid = new PointF(basePadding, baseTop + scaledHeight / 2);
			rightEdgeMid = new PointF(cropRight, baseTop + scaledHeight / 2);
			topEdgeMid = new PointF(basePadding + scaledWidth / 2, baseTop);
			bottomEdgeMid = new PointF(basePadding + scaledWidth / 2, cropBottom);
			// Create rectangles for edge handles
			topHandleRect = new RectF(topEdgeMid.x - handleHalfWidth, topEdgeMid.y - handleHalfHeight, topEdgeMid.x + handleHalfWidth, topEdgeMid.y + handleHalfHeight);
			bottomHandleRect = new RectF(bottomEdgeMid.x - handleHalfWidth, bottomEdgeMid.y - handleHalfHeight, bottomEdgeMid.x + handleHalfWidth, bottomEdgeMid.y + handleHalfHeight);
			// Left and right handles swap the half sizes, so they are tall and narrow while the
			// top and bottom ones are wide and flat.
			leftHandleRect = new RectF(leftEdgeMid.x - handleHalfHeight, leftEdgeMid.y - handleHalfWidth, leftEdgeMid.x + handleHalfHeight, leftEdgeMid.y + handleHalfWidth);
			rightHandleRect = new RectF(rightEdgeMid.x - handleHalfHeight, rightEdgeMid.y - handleHalfWidth, rightEdgeMid.x + handleHalfHeight, rightEdgeMid.y + handleHalfWidth);
		}
	}

	public boolean isInCropRect(float x, float y)
	{
		// Strict comparisons: a touch exactly on the border counts as outside and cannot start a
		// drag.
		if (x <= topLeft.x)
			return false;
		if (x >= bottomRight.x)
			return false;
		if (y <= topLeft.y)
			return false;
		if (y >= bottomRight.y)
			return false;
		return true;
	}

	public void moveCropRect(float dx, float dy)
	{
		// Check if the movement keeps the rectangle within bounds
		float newLeft = topLeft.x + dx;
		float newTop = topLeft.y + dy;
		// An overshooting delta is cut to the distance left to the bound: topLeft.x 40,
		// basePadding 36 and dx -10 give newLeft 30, so dx becomes -4. All four corners then move
		// by the same amount, so the size never changes.
		if (newLeft < basePadding)
		{
			dx = basePadding - topLeft.x;
		}
		if (newTop < basePadding)
		{
			dy = basePadding - topLeft.y;
		}
		float newRight = bottomRight.x + dx;
		float newBottom = bottomRight.y + dy;
		if (newRight > cropRight)
		{
			dx = cropRight - bottomRight.x;
		}
		if (newBottom > cropBottom)
		{
			dy = cropBottom - bottomRight.y;
		}
		// Update the rectangle coordinates
		topLeft.x += dx;
		topLeft.y += dy;
		bottomLeft.x += dx;
		bottomLeft.y += dy;
		topRight.x += dx;
		topRight.y += dy;
		bottomRight.x += dx;
		bottomRight.y += dy;
		// after changing the crop rect coordinates
		updateRects();
	}

	public PointF findEdgeHandle(float x, float y)
	{
		// A touch counts when the value from ScaledDeltaOffset.scaledDeltaPlus is below 2 *
		// handleRadius squared; handles are tried in a fixed order and the first hit wins. The
		// midpoint field itself is returned, as moveHandle compares by reference.
		float minDist = handleRadius * handleRadius * 2;
		float distSq = ScaledDeltaOffset.scaledDeltaPlus(y, leftEdgeMid.y, y - leftEdgeMid.y, (x - leftEdgeMid.x) * (x - leftEdgeMid.x));
		if (distSq < minDist)
			return leftEdgeMid;
		distSq = ScaledDeltaOffset.scaledDeltaPlus(y, topEdgeMid.y, y - topEdgeMid.y, (x - topEdgeMid.x) * (x - topEdgeMid.x));
		if (distSq < minDist)
			return topEdgeMid;
		distSq = ScaledDeltaOffset.scaledDeltaPlus(y, rightEdgeMid.y, y - rightEdgeMid.y, (x - rightEdgeMid.x) * (x - rightEdgeMid.x));
		if (distSq < minDist)
			return rightEdgeMid;
		distSq = ScaledDeltaOffset.scaledDeltaPlus(y, bottomEdgeMid.y, y - bottomEdgeMid.y, (x - bottomEdgeMid.x) * (x - bottomEdgeMid.x));
		if (distSq < minDist)
			return bottomEdgeMid;
		return null; // No handle is within the radius
	}

	public PointF findCornerHandle(float x, float y)
	{
		// Same threshold and first-hit rule as findEdgeHandle; onTouchEvent tries corners first,
		// so a corner beats a midpoint when both are in range.
		float minDist = handleRadius * handleRadius * 2;
		float distSq = ScaledDeltaOffset.scaledDeltaPlus(y, topLeft.y, y - topLeft.y, (x - topLeft.x) * (x - topLeft.x));
		if (distSq < minDist)
			return topLeft;
		distSq = ScaledDeltaOffset.scaledDeltaPlus(y, bottomLeft.y, y - bottomLeft.y, (x - bottomLeft.x) * (x - bottomLeft.x));
		if (distSq < minDist)
			return bottomLeft;
		distSq = ScaledDeltaOffset.scaledDeltaPlus(y, topRight.y, y - topRight.y, (x - topRight.x) * (x - topRight.x));
		if (distSq < minDist)
			return topRight;
		distSq = ScaledDeltaOffset.scaledDeltaPlus(y, bottomRight.y, y - bottomRight.y, (x - bottomRight.x) * (x - bottomRight.x));
		if (distSq < minDist)
			return bottomRight;
		return null; // No handle is within the radius
	}

	public void updateRects()
	{
		// Update the edge midpoints based on current rectangle coordinates
		leftEdgeMid.x = topLeft.x;
		rightEdgeMid.x = topRight.x;
		topEdgeMid.y = topLeft.y;
		bottomEdgeMid.y = bottomLeft.y;
		leftEdgeMid.y = topLeft.y + (bottomLeft.y - topLeft.y) / 2;
		rightEdgeMid.y = leftEdgeMid.y;
		bottomEdgeMid.x = topLeft.x + (topRight.x - topLeft.x) / 2;
		topEdgeMid.x = bottomEdgeMid.x;
		// Create rectangles for edge handles using the updated midpoints
		topHandleRect.set(topEdgeMid.x - handleHalfWidth, topEdgeMid.y - handleHalfHeight, topEdgeMid.x + handleHalfWidth, topEdgeMid.y + handleHalfHeight);
		bottomHandleRect.set(bottomEdgeMid.x - handleHalfWidth, bottomEdgeMid.y - handleHalfHeight, bottomEdgeMid.x + handleHalfWidth, bottomEdgeMid.y + handleHalfHeight);
		leftHandleRect.set(leftEdgeMid.x - handleHalfHeight, leftEdgeMid.y - handleHalfWidth, leftEdgeMid.x + handleHalfHeight, leftEdgeMid.y + handleHalfWidth);
		rightHandleRect.set(rightEdgeMid.x - handleHalfHeight, rightEdgeMid.y - handleHalfWidth, rightEdgeMid.x + handleHalfHeight, rightEdgeMid.y + handleHalfWidth);
	}

	public final void resetCropRect()
	{
		// reset crop coordinates after switching modes
		topLeft.x = imageOffset;
		topLeft.y = imageOffset;
		bottomLeft.x = imageOffset;
		topRight.y = imageOffset;
		if (scaledWidth / scaledHeight > aspectRatio)
		{
			// Width is larger, so we need to calculate the width based on the height
			float desiredWidth = Math.round(scaledHeight * aspectRatio);
			float offset = (scaledWidth - desiredWidth) / 2;
			bottomLeft.x = basePadding + offset;
			topLeft.x = basePadding + offset;
			bottomRight.y = cropBottom;
			bottomLeft.y = cropBottom;
			bottomRight.x = topLeft.x + scaledHeight * aspectRatio;
			topRight.x = bottomRight.x;
		}
		else
		{
			// Height is larger, so we need to calculate the height based on the width
			float desiredHeight = Math.round(scaledWidth / aspectRatio);
			float offset = (scaledHeight - desiredHeight) / 2;
			topLeft.y = baseTop + offset;
			topRight.y = baseTop + offset;
			bottomRight.y = topRight.y + scaledWidth / aspectRatio;
			bottomLeft.y = bottomRight.y;
			bottomRight.x = cropRight;
			topRight.x = bottomRight.x;
		}
		updateRects();
	}

	public void moveHandle(PointF handle, float x, float y)
	{
		// first, fit the point to the bounds of the image
		if (x < basePadding)
			x = basePadding;
		if (x > cropRight)
			x = cropRight;
		if (y < basePadding)
			y = basePadding;
		if (y > cropBottom)
			y = cropBottom;
		// convert some side handles to corner handles
		if (handle == leftEdgeMid)
		{
			handle = topLeft;
			y = topLeft.y;
		}
		else if (handle == topEdgeMid)
		{
			handle = topLeft;
			x = topLeft.x;
		}
		else if (handle == rightEdgeMid)
		{
			handle = bottomRight;
			y = bottomRight.y;
		}
		else if (handle == bottomEdgeMid)
		{
			handle = bottomRight;
			x = bottomRight.x;
		}
		float newx = x;
		float newy = y;
		if (handle == topLeft)
		{
			// In fixed-ratio modes only the touch x is used: y shifts by the x change divided by
			// aspectRatio, so bottomRight stays put and the ratio holds. Example: ratio 2, topLeft
			// (100, 100) and x 60 give newy 80. Past the top limit, y is pinned to baseTop and x
			// is recomputed from the height.
			if (cropMode != 0)
			{
				newy = topLeft.y + ((x - topLeft.x) / aspectRatio);
				newx = x;
				if (newy < basePadding)
				{
					newy = baseTop;
					newx = topRight.x - ((bottomLeft.y - newy) * aspectRatio);
				}
			}
			// A move that would leave the rectangle narrower or shorter than minCropSizePx is
			// dropped whole, with no partial update and no updateRects call.
			if (newx <= topRight.x - minCropSizePx && newy <= bottomLeft.y - minCropSizePx)
			{
				topLeft.x = newx;
				bottomLeft.x = newx;
				leftEdgeMid.x = newx;
				topEdgeMid.y = newy;
				topRight.y = newy;
				topLeft.y = newy;
			}
			else
				return;
		}
		else if (handle == bottomLeft)
		{
			if (cropMode != 0)
			{
				// Moving left lowers the bottom against the fixed topRight; past cropBottom the
				// height is pinned and the width recomputed.
				newy = bottomLeft.y + ((bottomLeft.x - x) / aspectRatio);
				if (newy > cropBottom)
				{
					newy = cropBottom;
					newx = bottomRight.x - ((newy - topLeft.y) * aspectRatio);
				}
				else
				{
					newx = x;
				}
			}
			if (newx <= bottomRight.x - minCropSizePx && newy >= topLeft.y + minCropSizePx)
			{
				bottomLeft.x = newx;
				topLeft.x = newx;
				leftEdgeMid.x = newx;
				bottomEdgeMid.y = newy;
				bottomRight.y = newy;
				bottomLeft.y = newy;
			}
			else
				return;
		}
		else if (handle == topRight)
		{
			if (cropMode != 0)
			{
				// Moving right raises the top; when it would cross baseTop, newx comes from
				// ScaledDeltaOffset.scaledDeltaPlus over the bottom, the top limit, the ratio and
				// the left edge.
				newy = topRight.y + ((topRight.x - x) / aspectRatio);
				if (newy < baseTop)
				{
					newy = baseTop;
					newx = ScaledDeltaOffset.scaledDeltaPlus(bottomRight.y, baseTop, aspectRatio, topLeft.x);
				}
				else
				{
					newx = x;
				}
			}
			if (newx >= topLeft.x + minCropSizePx && newy <= bottomRight.y - minCropSizePx)
			{
				topRight.x = newx;
				bottomRight.x = newx;
				rightEdgeMid.x = newx;
				topEdgeMid.y = newy;
				topLeft.y = newy;
				topRight.y = newy;
			}
			else
				return;
		}
		else if (handle == bottomRight)
		{
			if (cropMode != 0)
			{
				// Moving right lowers the bottom against the fixed topLeft.
				newy = bottomRight.y + ((x - bottomRight.x) / aspectRatio);
				if (newy > cropBottom)
				{
					newy = cropBottom;
					newx = ScaledDeltaOffset.scaledDeltaPlus(cropBottom, topRight.y, aspectRatio, bottomLeft.x);
				}
				else
				{
					newx = x;
				}
			}
			if (newx >= bottomLeft.x + minCropSizePx && newy >= topRight.y + minCropSizePx)
			{
				bottomRight.x = newx;
				topRight.x = newx;
				rightEdgeMid.x = newx;
				bottomEdgeMid.y = newy;
				bottomLeft.y = newy;
				bottomRight.y = newy;
			}
			else
				return;
		}
		// Also reached with a null handle from onTouchEvent; then no branch matches and only the
		// derived rectangles are recomputed.
		updateRects();
	}

	// crop box edges in source bitmap pixels
	public int getLeftPos()
	{
		// Subtract the padding, undo imageScale, then multiply by the load sample size. Example:
		// topLeft.x 288, basePadding 36, imageScale 0.504 and sample size 2 give round(500) * 2 =
		// 1000. Rounding precedes the multiply, so results are multiples of the sample size.
		int offset = Math.round((topLeft.x - basePadding) / imageScale) * imageSampleSize;
		if (offset < 0)
			offset = 0;
		return offset;
	}

	public int getRightPos()
	{
		int offset = Math.round((bottomRight.x - basePadding) / imageScale) * imageSampleSize;
		if (offset < 0)
			offset = 0;
		return offset;
	}

	public int getTopPos()
	{
		int offset = Math.round((topLeft.y - baseTop) / imageScale) * imageSampleSize;
		if (offset < 0)
			offset = 0;
		return offset;
	}

	public int getBottomPos()
	{
		int offset = Math.round((bottomRight.y - baseTop) / imageScale) * imageSampleSize;
		if (offset < 0)
			offset = 0;
		return offset;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if (bitmap != null && !bitmap.isRecycled())
		{
			// Draw the image
			canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
		}
		if (topLeft == null)
			return;
		// Draw the rectangle over the canvas
		int layerNumber = canvas.saveLayer(basePadding, baseTop, cropRight, cropBottom, null, Canvas.ALL_SAVE_FLAG);
		final int dimColor = 0x95000000;
		canvas.drawColor(dimColor); // Semi-transparent black
		// Clear the crop area from the dimmed layer
		canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, clearPaint);
		canvas.restoreToCount(layerNumber); // Restore the canvas to its original state
		// Draw the crop rectangle
		float sep1 = topLeft.x;
		float sep2 = topLeft.y;
		float sepX = ((topRight.x - topLeft.x) / 3);
		float sepY = ((bottomLeft.y - topLeft.y) / 3);
		// Four passes draw lines at 0, 1/3, 2/3 and 3/3 of width and height; passes 0 and 3 are
		// the outer border in the thicker edgePaint, the others the thirds grid.
		for (int i = 0; i < 4; i++)
		{
			if (i == 0 || i == 3)
			{
				canvas.drawLine(sep1, topLeft.y, sep1, bottomLeft.y, edgePaint);
				canvas.drawLine(topLeft.x, sep2, topRight.x, sep2, edgePaint);
			}
			else
			{
				canvas.drawLine(sep1, topLeft.y, sep1, bottomLeft.y, borderPaint);
				canvas.drawLine(topLeft.x, sep2, topRight.x, sep2, borderPaint);
			}
			sep1 += sepX;
			sep2 += sepY;
		}
		// Draw handles
		canvas.drawCircle(topLeft.x, topLeft.y, handleRadius, handlePaint);
		canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleRadius, handlePaint);
		canvas.drawCircle(topRight.x, topRight.y, handleRadius, handlePaint);
		canvas.drawCircle(bottomRight.x, bottomRight.y, handleRadius, handlePaint);
		// Draw the edge handles
		if (cropMode == 0)
		{
			canvas.drawRoundRect(leftHandleRect, cornerRadius, cornerRadius, handlePaint);
			canvas.drawRoundRect(topHandleRect, cornerRadius, cornerRadius, handlePaint);
			canvas.drawRoundRect(rightHandleRect, cornerRadius, cornerRadius, handlePaint);
			canvas.drawRoundRect(bottomHandleRect, cornerRadius, cornerRadius, handlePaint);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's specs: the scaled image plus padding, 1080 x 576 for a 1008 x 504
		// image with padding 72.
		setMeasuredDimension(Math.round(bitmapWidth * imageScale) + padding, Math.round(bitmapHeight * imageScale) + padding);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final float eventX = event.getX();
		final float eventY = event.getY();
		if (topLeft == null)
			return false;
		touchMoved = false;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Corners are tried before edges, and edges only in free mode; with no hit, a drag
			// starts only when the touch is strictly inside the rectangle.
			activeHandle = findCornerHandle(eventX, eventY);
			if (activeHandle == null)
			{
				if (cropMode == 0)
				{
					activeHandle = findEdgeHandle(eventX, eventY);
				}
				if (activeHandle == null)
				{
					isDragging = isInCropRect(eventX, eventY);
					lastTouchX = eventX;
					lastTouchY = eventY;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			isDragging = false;
			// With a handle, lifting just ends the gesture and activeHandle keeps its value until
			// the next ACTION_DOWN. Without one, control falls through with isDragging already
			// false, so moveHandle gets a null handle and the last drag step is not applied.
			if (activeHandle != null)
			{
				break;
			}
			// fall through
		case MotionEvent.ACTION_MOVE:
			if (activeHandle != null || isDragging == false)
			{
				touchMoved = true;
				moveHandle(activeHandle, eventX, eventY);
			}
			else
			{
				// The rectangle moves by the change since the previous event, then the reference
				// point advances so deltas do not accumulate.
				moveCropRect(eventX - lastTouchX, eventY - lastTouchY);
				lastTouchX = eventX;
				lastTouchY = eventY;
			}
			break;
		default:
			break;
		}
		postInvalidate();
		// Returning true for every action keeps the gesture's later move and up events coming to
		// this view.
		return true;
	}

	public void setCropGridColor(int color)
	{
		handlePaint.setColor(color);
		edgePaint.setColor(color);
		borderPaint.setColor(color);
	}

	public void setMode(int m)
	{
		// An out-of-range m leaves cropMode unchanged, yet the ratio assignment and reset below
		// still run for the current mode.
		if (m >= 0 && m < 11)
		{
			// set the crop mode
			cropMode = m;
		}
		// some modes have fixed aspect ratios
		if (cropMode == 0)
		{
			aspectRatio = 1;
		}
		else if (cropMode == 1)
		{
			aspectRatio = 1;
		}
		else if (cropMode == 2)
		{
			aspectRatio = 2;
		}
		else if (cropMode == 3)
		{
			aspectRatio = .5f;
		}
		else if (cropMode == 4)
		{
			aspectRatio = 1.5f;
		}
		else if (cropMode == 5)
		{
			aspectRatio = 1f / 1.5f;
		}
		else if (cropMode == 6)
		{
			aspectRatio = 4f / 3f;
		}
		else if (cropMode == 7)
		{
			aspectRatio = 3f / 4;
		}
		else if (cropMode == 8)
		{
			aspectRatio = 4f / 5f;
		}
		else if (cropMode == 9)
		{
			aspectRatio = 5f / 7f;
		}
		else if (cropMode == 10)
		{
			aspectRatio = 16f / 9f;
		}
		if (cropMode != 0 && topLeft != null)
		{
			resetCropRect();
		}
		postInvalidate();
	}
}
