/*
 * Overlay view that lets the user drag the four corners of a bitmap to warp it in perspective,
 * drawn over the StickerView editor. Corners live in image coordinates: the editor's canvasMatrix
 * maps them to the screen for drawing, and its inverse maps touches back. A touch down selects a
 * corner near the finger, and each move updates that corner and rebuilds dstPoints. Each onDraw
 * fits polyMatrix from the fixed srcPoints rectangle to dstPoints and renders the warped bitmap
 * into renderBitmap. After every change the point arrays go to the editor through setSrc2 and
 * setDst2, and syncFromEditor pulls corners back from it.
 */
package app.sticker.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.mathutil.ScaledDeltaOffset;
import com.bramerel.editor.sticker.StickerView;

public class StickerEditView extends View  {
	/**
	 * Selection flags set on ACTION_DOWN. More than one can be true at once, and ACTION_MOVE then
	 * moves only the lowest-numbered one.
	 */
	public boolean corner0Down = false;
	public boolean corner1Down = false;
	public boolean corner2Down = false;
	public boolean corner3Down = false;
	public Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint borderPaint;
	public float width,height;
	public RectF bounds;
	public StickerView editor ;
    public Bitmap bitmap;
	
	public Bitmap renderBitmap;
	public Canvas renderCanvas;
	public Matrix polyMatrix;
	
	/**
	 * srcPoints always stays the bitmap rectangle as eight interleaved x,y floats. dstPoints holds
	 * the current corners in the same layout, or null, which makes onDraw draw nothing.
	 */
	public float[] srcPoints, dstPoints;
	public float[][] originalCorners = new float[4][2];
	public float[] touchPoint = new float[2];
	/**
	 * Maps screen touches into image space. onDraw recomputes it from the editor's canvasMatrix on
	 * every frame, so it follows zoom and pan.
	 */
	public Matrix inverseMatrix = new Matrix();
	
	public float[][] corners = new float[4][2]; // index is 0~3 for four corners, second index is 0 for x, 1 for y
	
	/**
	 * Editor scale is captured once in the constructor and shrinks the touch threshold in image
	 * units; for example, scale 2 gives 900 / 4 = 225.
	 */
	public float scale;
	
	public StickerEditView(Context context, StickerView imageView, Bitmap image) {
		super(context);
		
		polyMatrix = new Matrix();
		editor = imageView;
        bitmap = image;
		editor.canvasState.canvasMatrix.invert(inverseMatrix);

		pointPaint.setColor(Color.WHITE);
		
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(Color.RED);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2f);
		
		scale = editor.getScale();
        // updateBounds must run first, because resetCorners reads bounds.
        updateBounds();
		resetCorners();
		
		// The render target has the same size and config as the source, so warped pixels falling
		// outside the bitmap's rectangle are clipped away.
		renderBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),bitmap.getConfig());
		renderCanvas = new Canvas(renderBitmap);
		
		corners[0][0] = originalCorners[0][0];
		corners[0][1] = originalCorners[0][1];
		corners[1][0] = originalCorners[1][0];
		corners[1][1] = originalCorners[1][1];
		corners[2][0] = originalCorners[2][0];
		corners[2][1] = originalCorners[2][1];
		corners[3][0] = originalCorners[3][0];
		corners[3][1] = originalCorners[3][1];
		
		// Both arrays start equal, so the first fitted polyMatrix is the identity and the bitmap
		// shows unwarped.
		srcPoints = new float[]{
				originalCorners[0][0], originalCorners[0][1],
				originalCorners[1][0], originalCorners[1][1],
				originalCorners[2][0], originalCorners[2][1],
				originalCorners[3][0], originalCorners[3][1]};
		dstPoints = new float[]{
				originalCorners[0][0], originalCorners[0][1],
				originalCorners[1][0], originalCorners[1][1],
				originalCorners[2][0], originalCorners[2][1],
				originalCorners[3][0], originalCorners[3][1]};
	}

    /**
     * Corners run clockwise from top-left: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
     * The border path and the touch indices follow this order.
     */
    public final void resetCorners() {
        originalCorners[0][0] = bounds.left;
        originalCorners[0][1] = bounds.top;
        originalCorners[1][0] = bounds.right;
        originalCorners[1][1] = bounds.top;
        originalCorners[2][0] = bounds.right;
        originalCorners[2][1] = bounds.bottom;
        originalCorners[3][0] = bounds.left;
        originalCorners[3][1] = bounds.bottom;
    }

    public final void updateBounds() {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        bounds = new RectF(0, 0, width, height);
    }

    /**
	 * Synchronize the {@link #corners} vertices with the sticker view
	 */
	public void syncFromEditor() {
		dstPoints = null;
		
		// The returned array is read as at least eight floats in the same corner order. A null
		// return leaves dstPoints null and stops drawing until a touch move rebuilds it.
		dstPoints = editor.getSrc2();
		if (null == dstPoints) return;
		
		corners[0][0] = dstPoints[0];
		corners[0][1] = dstPoints[1];
		corners[1][0] = dstPoints[2];
		corners[1][1] = dstPoints[3];
		corners[2][0] = dstPoints[4];
		corners[2][1] = dstPoints[5];
		corners[3][0] = dstPoints[6];
		corners[3][1] = dstPoints[7];
		
		// Sends back the fixed rectangle together with the pulled corners, so the editor holds the
		// same pair this view warps with.
		editor.setSrc2(srcPoints);
		editor.setDst2(dstPoints);
		
		invalidate();
	}
	
	public Bitmap getSourceBitmap() {
		return renderBitmap;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (dstPoints == null) return;
		
		// Four point pairs (8 >> 1) fit a perspective matrix that maps the bitmap rectangle
		// exactly onto the dragged corners.
		polyMatrix.setPolyToPoly(srcPoints,  0, dstPoints, 0, srcPoints.length >> 1);
		canvas.setMatrix(editor.canvasState.canvasMatrix);
		editor.canvasState.canvasMatrix.invert(inverseMatrix);
		canvas.setMatrix(null);
		
		// Corners are copied into fresh arrays, mapped to screen space and drawn with an identity
		// matrix. This keeps the border and the radius-10 handles at a fixed screen size at any
		// zoom.
		float[] src0 = new float[] {dstPoints[0], dstPoints[1]};
		float[] src1 = new float[] {dstPoints[2], dstPoints[3]};
		float[] src2 = new float[] {dstPoints[4], dstPoints[5]};
		float[] src3 = new float[] {dstPoints[6], dstPoints[7]};
			
		editor.canvasState.canvasMatrix.mapPoints(src0);
		editor.canvasState.canvasMatrix.mapPoints(src1);
		editor.canvasState.canvasMatrix.mapPoints(src2);
		editor.canvasState.canvasMatrix.mapPoints(src3);
		
		Path path = new Path();
		path.moveTo(src0[0], src0[1]);
		path.lineTo(src1[0], src1[1]);
		path.lineTo(src2[0], src2[1]);
		path.lineTo(src3[0], src3[1]);		
		path.lineTo(src0[0], src0[1]);
		
		//draw control points
		canvas.drawPath(path, borderPaint);
		canvas.drawCircle(src0[0], src0[1], 10, pointPaint);
		canvas.drawCircle(src1[0], src1[1], 10, pointPaint);
		canvas.drawCircle(src2[0], src2[1], 10, pointPaint);
		canvas.drawCircle(src3[0], src3[1], 10, pointPaint);
		
		//construct sticker
		renderCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		renderCanvas.drawBitmap(bitmap, polyMatrix, null);
		
		// The warped image is in image space, so the editor's matrix places it exactly over the
		// underlying picture.
		canvas.setMatrix(editor.canvasState.canvasMatrix);
		canvas.drawBitmap(renderBitmap, 0, 0, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
        touchPoint[0] = x;
        touchPoint[1] = y;
		
		//transform screen space to image space
        inverseMatrix.mapPoints(touchPoint, touchPoint);

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
                // The threshold is 900 divided by scale squared. A corner is marked down when
                // scaledDeltaPlus over its offsets from the touch stays below that threshold.
                float scaledSq = 900.0f / (scale * scale);
				corner0Down = !(ScaledDeltaOffset.scaledDeltaPlus(touchPoint[1], corners[0][1], touchPoint[1] - corners[0][1], (touchPoint[0] - corners[0][0]) * (touchPoint[0] - corners[0][0])) >= scaledSq);
				corner1Down = !(ScaledDeltaOffset.scaledDeltaPlus(touchPoint[1], corners[1][1], touchPoint[1] - corners[1][1], (touchPoint[0] - corners[1][0]) * (touchPoint[0] - corners[1][0])) >= scaledSq);
				corner2Down = !(ScaledDeltaOffset.scaledDeltaPlus(touchPoint[1], corners[2][1], touchPoint[1] - corners[2][1], (touchPoint[0] - corners[2][0]) * (touchPoint[0] - corners[2][0])) >= scaledSq);
				corner3Down = !(ScaledDeltaOffset.scaledDeltaPlus(touchPoint[1], corners[3][1], touchPoint[1] - corners[3][1], (touchPoint[0] - corners[3][0]) * (touchPoint[0] - corners[3][0])) >= scaledSq);
			break;
			
			case MotionEvent.ACTION_MOVE:
				// Checks run in index order, so when corners overlap the lowest index wins.
				if (corner0Down) {
					corners[0][0] = touchPoint[0];
					corners[0][1] = touchPoint[1];
				} else if (corner1Down) {
					corners[1][0] = touchPoint[0];
					corners[1][1] = touchPoint[1];
				} else if (corner2Down ) {
					corners[2][0] = touchPoint[0];
					corners[2][1] = touchPoint[1];
				} else if (corner3Down) {
					corners[3][0] = touchPoint[0];
					corners[3][1] = touchPoint[1];
				} 
				
				// A new array is built on each move. srcPoints is sent again unchanged so the
				// editor always receives a matching pair.
				dstPoints = new float[]{corners[0][0], corners[0][1], corners[1][0], corners[1][1], 
						corners[2][0], corners[2][1], corners[3][0], corners[3][1]};	
                editor.setSrc2(srcPoints);
				editor.setDst2(dstPoints);
			break;
		}
		
		invalidate();
		// Returning true claims the gesture, so move events keep arriving after the down.
		return true;
	}
}
