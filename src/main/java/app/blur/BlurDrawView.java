/*
 * Interactive Android view for painting a blur effect onto an image: touches either erase one
 * layer to reveal the bitmap beneath it or paint pixels back from a second bitmap, while other
 * touches pan and pinch-zoom. Both constructors build every layer through initBitmaps, which calls
 * setBlurBitmap and then setBitmapForRestore. onTouchEvent records paths in bitmap coordinates via
 * the inverse matrix and sets pushPending on lift. The next onDraw composites the layers, bakes
 * the finished stroke and snapshots it into undoHistory or restoreHistory. The undo listener moves
 * an index through those lists, and updateUndoState reports button availability after every draw.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Allocation.MipmapControl;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.mathutil.ScaledProduct;

public class BlurDrawView extends View {

	/**
	 * Mutable ARGB_8888 copy of the input; outside mode 1 it serves as the committed base that
	 * blurLayer is redrawn from on each frame.
	 */
	public Bitmap sourceBitmap;
	public Bitmap blurBitmap;
	public Bitmap originalBitmap;
	public Bitmap restoreBitmap;
	/**
	 * Committed base for mode 1: redrawn into maskLayer on each frame and replaced by undo, redo,
	 * setRestore and each finished eraser stroke.
	 */
	public Bitmap currentBitmap;
	public Bitmap maskBitmap;
	public Bitmap blurLayer;
	public Bitmap maskLayer;
	public Bitmap strokeLayer;
	public Canvas blurLayerCanvas;
	
	/**
	 * Edge softness for brush strokes: at 100 or above strokes are hard-edged, and at 0 or below
	 * the softness follows strokeWidth alone.
	 */
	public float blurRadius = 70;
	public boolean blurEnabled;
	public Paint maskPaint;
	public Canvas maskLayerCanvas;
	public Bitmap restoreBitmapAlt;
	public Bitmap strokeLayerAlt;
	public Path strokePath;
	public Path strokePathAlt;
	public float strokeWidth=30;
	/**
	 * 1 shows originalBitmap under an erasable blurred layer; any other value swaps the roles of
	 * the original and blurred bitmaps.
	 */
	public int mode = 1;
	public Canvas maskBitmapCanvas;
	public Bitmap blurSource;
	public UndoListener undoListener;
	public Paint eraserPaint;
	public Matrix matrix, inverse;
	public float touchX;
	public float touchY;
	public Canvas drawCanvas;
	public Paint strokePaint;
	public ScaleGestureDetector scaleDetector;
	public float scaleFactor;
	/**
	 * False routes touches to pan and pinch-zoom; true routes them to stroke drawing.
	 */
	public boolean zoomState = false;
	public float[] pos = new float[2];
	public float minScale = 0.2f;
	public float[] lastEvent = new float[] { 0, 0 };
	public boolean isScaling = false;
	public boolean restoreMode = false;
	public float[] matrixValues = new float[9];
	/**
	 * Snapshots of the base layer; undoIndex points at the one shown, and restoreHistory with
	 * restoreIndex does the same for the restore layer.
	 */
	public List<Bitmap> undoHistory = new ArrayList<Bitmap>();
	public List<Bitmap> restoreHistory = new ArrayList<Bitmap>();
	public int undoIndex = 0;
	/**
	 * Set on finger lift so the next onDraw commits the finished stroke into a history.
	 */
	public boolean pushPending = false;
	public int restoreIndex = 0;
	public float pivotX = 0;
	public float pivotY = 0;
	public boolean firstDraw = true;
	public UndoStateListener undoStateListener;

	/**
	 * Takes a ready-made blurred image; blurSource is set before initBitmaps runs, so
	 * setBlurBitmap uses that image instead of running a blur.
	 */
	public BlurDrawView(Context ctx, Bitmap image, Bitmap blurImage) {
		super(ctx);

		blurEnabled = true;
		blurSource = blurImage;

		init();
		scaleDetector = new ScaleGestureDetector(ctx, new ScaleListener());
		// Taken as mutable so layers can draw from it; blurBitmap, originalBitmap and every layer
		// size in initBitmaps derive from it.
		sourceBitmap = image.copy(Config.ARGB_8888, true);
		blurBitmap = Bitmap.createBitmap(sourceBitmap);
		originalBitmap = Bitmap.createBitmap(sourceBitmap);
		matrix.invert(inverse);
		configureEraserPaint();
		initBitmaps();

		initUndoListener();

		// Centre of the image, e.g. 800x600 gives (400, 300).
		pos[0] = ((float) sourceBitmap.getWidth()) / 2f;
		pos[1] = ((float) sourceBitmap.getHeight()) / 2f;

	}

	/**
	 * A false flag makes setBlurBitmap produce a grayscale image instead of a blur.
	 */
	public BlurDrawView(Context ctx, Bitmap image, Boolean blurEnabled) {
		super(ctx);
		this.blurEnabled = blurEnabled;

		init();
		scaleDetector = new ScaleGestureDetector(ctx, new ScaleListener());
		sourceBitmap = image.copy(Config.ARGB_8888, true);
		blurBitmap = Bitmap.createBitmap(sourceBitmap);
		originalBitmap = Bitmap.createBitmap(sourceBitmap);
		matrix.invert(inverse);
		configureEraserPaint();
		initBitmaps();

		initUndoListener();

		pos[0] = ((float) sourceBitmap.getWidth()) / 2f;
		pos[1] = ((float) sourceBitmap.getHeight()) / 2f;

	}

	@Override
	public void onDraw(Canvas canvas) {
		
		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		// Repaints the erasable layer from its committed base, so the live eraser path is applied
		// to the last committed state instead of piling up across frames.
		drawBaseLayer();
		configureEraserPaint();

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeJoin(Join.BEVEL);
		strokePaint.setStrokeCap(Cap.ROUND);
		strokePaint.setStrokeWidth(strokeWidth);
		// Without a mask filter the stroke edge is hard; with blurRadius 0 and strokeWidth 30 the
		// filter radius is 30 * 1.8 / 2 = 27.
		if(blurRadius>=100||strokeWidth<=0) {
			strokePaint.setMaskFilter(null);
		}
		else
		if (blurRadius <= 0) {
			strokePaint.setMaskFilter(new BlurMaskFilter((strokeWidth* 1.8f/2f), BlurMaskFilter.Blur.NORMAL));
		} else {
			strokePaint.setMaskFilter(new BlurMaskFilter(ScaledProduct.scaledProductDivided(100f,blurRadius,strokeWidth, 1.8f, 200f), BlurMaskFilter.Blur.NORMAL));
        }

		maskPaint = new Paint();
		// SRC_IN keeps the source bitmap only where the stroke was just painted, so the restore
		// brush copies pixels in the shape of the path.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// The screen canvas gets the pan and zoom matrix, while the layer canvases get a null
		// matrix because paths are already in bitmap coordinates.
		canvas.setMatrix(matrix);
		matrix.invert(inverse);
		// drawCanvas is bound to strokeLayer by setBitmapForRestore; it is rebuilt from
		// restoreBitmap on each frame, and the live restore path adds blurred pixels on top.
		if (mode == 1) {
			drawCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			drawCanvas.drawBitmap(restoreBitmap, 0, 0, null);
			
			if (strokePath != null) {
				drawCanvas.setMatrix(null);
				drawCanvas.drawPath(strokePath, strokePaint);
				drawCanvas.drawBitmap(blurBitmap, 0, 0, maskPaint);
			}
			if (strokePathAlt != null) {
				maskLayerCanvas.setMatrix(null);
				// eraserPaint has zero alpha with DST_IN, so the path clears maskLayer pixels and
				// the original underneath shows through.
				maskLayerCanvas.drawPath(strokePathAlt, eraserPaint);
			}
			canvas.drawBitmap(originalBitmap, 0, 0, null);
			// maskBitmap holds the flattened overlay with restore strokes under the erased blur
			// layer; setRestore and setBitmapForRestore read it as the next base.
			maskBitmapCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			maskBitmapCanvas.drawBitmap(strokeLayer, 0, 0, null);
			maskBitmapCanvas.drawBitmap(maskLayer, 0, 0, null);
			canvas.drawBitmap(maskBitmap, 0, 0, null);

			// Commits once, after the frame that drew the full stroke: the snapshot becomes the
			// committed base and the path is dropped so it is not replayed.
			if (pushPending) {
				if (restoreMode) {
					Bitmap drawSnapshot = Bitmap.createBitmap(strokeLayer);
					restoreBitmap = Bitmap.createBitmap(drawSnapshot);
					restoreHistory.add(drawSnapshot);
					// When an add brings the list to 15 entries, the entry at index 1 is removed
					// and the first is kept, leaving 14 entries and an index of 13.
					if (restoreHistory.size() == 15)
						restoreHistory.remove(1);
					restoreIndex = restoreHistory.size() - 1;
					strokePath = null;
				} else {
					Bitmap maskSnapshot = Bitmap.createBitmap(maskLayer);
					currentBitmap = Bitmap.createBitmap(maskSnapshot);
					undoHistory.add(maskSnapshot);
					if (undoHistory.size() == 15)
						undoHistory.remove(1);
					undoIndex = undoHistory.size() - 1;
					strokePathAlt = null;
				}
				pushPending = false;
			}
		} else {
			drawCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			drawCanvas.drawBitmap(restoreBitmapAlt, 0, 0, null);
			
			if (strokePath != null) {
				drawCanvas.setMatrix(null);
				drawCanvas.drawPath(strokePath, strokePaint);
				drawCanvas.drawBitmap(originalBitmap, 0, 0, maskPaint);
			}
			if (strokePathAlt != null) {
				blurLayerCanvas.setMatrix(null);
				blurLayerCanvas.drawPath(strokePathAlt, eraserPaint);
			}
			canvas.drawBitmap(blurBitmap, 0, 0, null);
			maskBitmapCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			maskBitmapCanvas.drawBitmap(strokeLayerAlt, 0, 0, null);
			maskBitmapCanvas.drawBitmap(blurLayer, 0, 0, null);
			canvas.drawBitmap(maskBitmap, 0, 0, null);

			if (pushPending) {
				if (restoreMode) {
					Bitmap drawSnapshot = Bitmap.createBitmap(strokeLayerAlt);
					restoreBitmapAlt = Bitmap.createBitmap(drawSnapshot);
					restoreHistory.add(drawSnapshot);
					if (restoreHistory.size() == 15)
						restoreHistory.remove(1);
					restoreIndex = restoreHistory.size() - 1;
					strokePath = null;
				} else {
					Bitmap blurSnapshot = Bitmap.createBitmap(blurLayer);
					sourceBitmap = Bitmap.createBitmap(blurSnapshot);
					undoHistory.add(blurSnapshot);
					if (undoHistory.size() == 15)
						undoHistory.remove(1);
					undoIndex = undoHistory.size() - 1;
					strokePathAlt = null;
				}
				pushPending = false;
			}
		}
	
		// Brush outline in bitmap coordinates with a radius of half the stroke width; lifting the
		// finger resets touchX and touchY to 0, which hides it.
		if (touchX != 0 && touchY != 0) {
			float radius = strokeWidth / 2;
			Paint circlePaint = new Paint();
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(Color.RED);
			canvas.drawCircle(touchX, touchY, radius, circlePaint);
		}
		// Reports availability for whichever history the active brush edits.
		if(restoreMode)
		updateUndoState(restoreHistory, restoreIndex);
		else
		updateUndoState(undoHistory, undoIndex);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// The midpoint of two fingers becomes the pivot that ScaleListener zooms around.
		if (event.getPointerCount() == 2) {
			float focusX = (event.getX(0) + event.getX(1)) / 2f;
			pivotX = focusX;

			float focusY = (event.getY(0) + event.getY(1)) / 2f;
			pivotY = focusY;
		}

		if (!zoomState) {
			scaleDetector.onTouchEvent(event);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastEvent[0] = x;
				lastEvent[1] = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Panning is suppressed during a pinch so the two gestures do not mix; isScaling
				// clears on lift or cancel.
				if (!isScaling) {
					matrix.postTranslate(x - lastEvent[0], y - lastEvent[1]);
					lastEvent[0] = x;
					lastEvent[1] = y;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isScaling = false;
				break;
			}

		} else {
			// Maps the screen point through the inverse view matrix into bitmap coordinates, where
			// paths are stored and drawn.
			float[] point = new float[] { x, y };
			inverse.mapPoints(point);
			touchX = point[0];
			touchY = point[1];

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new stroke after undos discards the redo entries past the index, e.g. with 5
				// entries and index 2 only entries 0 to 2 remain.
				if (restoreMode) {
					if (restoreIndex < restoreHistory.size() - 1) {
						List<Bitmap> newHistory = new ArrayList<Bitmap>();
						for (int i = 0; i <= restoreIndex; i++) {
							newHistory.add(restoreHistory.get(i));
						}
						restoreHistory.clear();
						for (Bitmap bitmap : newHistory) {
							restoreHistory.add(bitmap);
						}
					}
				} else {
					if (undoIndex < undoHistory.size() - 1) {
						List<Bitmap> newHistory = new ArrayList<Bitmap>();
						for (int i = 0; i <= undoIndex; i++) {
							newHistory.add(undoHistory.get(i));
						}
						undoHistory.clear();
						for (Bitmap bitmap : newHistory) {
							undoHistory.add(bitmap);
						}
					}
				}

				if (restoreMode) {
					if (strokePath == null) {
						strokePath = new Path();
					}
					strokePath.moveTo(touchX, touchY);
				} else {
					if (strokePathAlt == null) {
						strokePathAlt = new Path();
					}
					strokePathAlt.moveTo(touchX, touchY);
				}

				break;
			case MotionEvent.ACTION_MOVE:
				if (restoreMode) {
					if (strokePath != null) {
						strokePath.lineTo(touchX, touchY);
					}
				} else {
					if (strokePathAlt != null) {
						strokePathAlt.lineTo(touchX, touchY);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Committing is left to onDraw so the snapshot includes the stroke drawn up to its
				// final point.
				pushPending = true;
				touchX = 0;
				touchY = 0;
				break;
			// Other actions are not consumed and skip the redraw.
			default:
				return false;
			}
		}

		invalidate();
		return true;
	}

	/**
	 * Rebuilds blurBitmap from originalBitmap, or from blurSource when one was given, and
	 * refreshes the mode 1 base to match.
	 */
	public void setBlurBitmap(int blurAmount) {
		float radius = (float) blurAmount;

		if (blurEnabled) {
			if (blurSource == null) {
				// Amounts below 1 mean no blur, so blurBitmap takes the original unchanged.
				if (blurAmount < 1) {
					blurBitmap = Bitmap.createBitmap(originalBitmap);
					invalidate();
					return;
				}

				Bitmap inputBitmap = originalBitmap;
				try {
					RenderScript rs = RenderScript.create(this.getContext());
					Allocation input = Allocation.createFromBitmap(rs, inputBitmap, MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
					ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
					// The script radius is a quarter of the amount, e.g. 40 gives 10;
					// ScriptIntrinsicBlur accepts at most 25, so amounts above 100 throw and land
					// in the catch.
					script.setRadius(radius / 4f);
					script.setInput(input);
					Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Config.ARGB_8888);
					Allocation output = Allocation.createFromBitmap(rs, outputBitmap);
					script.forEach(output);
					output.copyTo(outputBitmap);
					rs.destroy();
					blurBitmap = outputBitmap;
				} catch (java.lang.Exception e) {
					// On any failure the unblurred original is used as blurBitmap.
					blurBitmap = inputBitmap;
				}
			} else {
				blurBitmap = Bitmap.createBitmap(blurSource);
			}
			// currentBitmap is rebuilt from the new blur cut to maskLayer's alpha, so areas
			// already erased stay erased.
			updateCurrentBitmap();
		} else {
			// Grayscale mode also resets currentBitmap directly instead of masking it.
			blurBitmap = toGrayscale(originalBitmap);
			currentBitmap = Bitmap.createBitmap(blurBitmap);
		}
		invalidate();
	}

	/**
	 * Binds drawCanvas to the stroke layer of the current mode and rebuilds that mode's base by
	 * cutting its underlying bitmap to maskBitmap's alpha, except in mode 1 when forceBlurMask is
	 * set; both histories then restart through pushHistory.
	 */
	private void setBitmapForRestore(boolean forceBlurMask) {
		if (mode == 1) {
			drawCanvas.setBitmap(strokeLayer);
			if (!forceBlurMask) {
				Bitmap masked = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
				Canvas tempCanvas = new Canvas(masked);
				Paint tempPaint = new Paint();
				tempCanvas.drawBitmap(blurBitmap, 0, 0, tempPaint);
				// DST_IN keeps the drawn pixels only where maskBitmap is opaque, carrying the
				// visible shape of the previous mode over.
				tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				tempCanvas.drawBitmap(maskBitmap, 0, 0, tempPaint);
				currentBitmap = Bitmap.createBitmap(masked);
			}
		} else {
			drawCanvas.setBitmap(strokeLayerAlt);
			Bitmap masked = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
			Canvas tempCanvas = new Canvas(masked);
			Paint tempPaint = new Paint();
			tempCanvas.drawBitmap(originalBitmap, 0, 0, tempPaint);
			tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			tempCanvas.drawBitmap(maskBitmap, 0, 0, tempPaint);
			sourceBitmap = Bitmap.createBitmap(masked);
		}
		restoreHistory.clear();
		undoHistory.clear();
		restoreIndex = 0;
		undoIndex = 0;
		pushHistory();
	}

	/**
	 * Seeds both histories with the active mode's base and a fully transparent restore layer of
	 * sourceBitmap's size.
	 */
	public final void pushHistory() {
		if (mode == 1)
			undoHistory.add(currentBitmap);
		else
			undoHistory.add(sourceBitmap);
		
		Bitmap emptyBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
		restoreHistory.add(emptyBitmap);
	}

	public void onStateChanged() {
	}

	/**
	 * setOnUndoStateListener must be called before the first draw, as the listener is used
	 * unchecked. The first call only disables redo; later calls enable undo when stateIndex is
	 * above 0 and redo when it is below the last index, e.g. size 3 with index 1 enables both.
	 */
	public final void updateUndoState(List<Bitmap> stateHistory, int stateIndex) {
		if (firstDraw) {
			undoStateListener.setRedoEnabled(false);
			firstDraw = false;
		} else {
			if (stateHistory.size() > 0) {
				if (stateIndex < stateHistory.size() - 1) {
					undoStateListener.setRedoEnabled(true);
				} else {
					undoStateListener.setRedoEnabled(false);
				}
				if (stateIndex > 0) {
					undoStateListener.setUndoEnabled(true);
				} else {
					undoStateListener.setUndoEnabled(false);
				}
			} else {
				undoStateListener.setUndoEnabled(false);
				undoStateListener.setRedoEnabled(false);
			}
		}
	}

	/**
	 * While maskLayer is still null during initBitmaps the blur is taken whole; afterwards it is
	 * cut to maskLayer's alpha.
	 */
	public final void updateCurrentBitmap() {
		Bitmap baseBitmap;
		if (maskLayer != null) {
			baseBitmap = Bitmap.createBitmap(blurBitmap.getWidth(), blurBitmap.getHeight(), blurBitmap.getConfig());
			Canvas mergeCanvas = new Canvas(baseBitmap);
			Paint mergePaint = new Paint();
			mergeCanvas.drawBitmap(blurBitmap, 0, 0, mergePaint);
			mergePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			mergeCanvas.drawBitmap(maskLayer, 0, 0, mergePaint);
		} else {
			baseBitmap = blurBitmap;
		}
		currentBitmap = Bitmap.createBitmap(baseBitmap);
	}

	/**
	 * Order matters: setBlurBitmap runs before maskLayer exists, so currentBitmap gets the whole
	 * blur, and it must exist before being drawn into maskLayer below.
	 */
	public final void initBitmaps() {
		blurLayer = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
		setBlurBitmap(40);
		maskLayer = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
		maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
		strokeLayer = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
		strokeLayerAlt = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
		restoreBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
		restoreBitmapAlt = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

		blurLayerCanvas = new Canvas(blurLayer);
		blurLayerCanvas.drawBitmap(sourceBitmap, 0, 0, null);

		maskLayerCanvas = new Canvas(maskLayer);
		maskLayerCanvas.drawBitmap(currentBitmap, 0, 0, null);

		maskBitmapCanvas = new Canvas(maskBitmap);

		// Left unbound here; setBitmapForRestore binds it to the stroke layer of the current mode.
		drawCanvas = new Canvas();

		// The force flag keeps the currentBitmap just built instead of cutting it by maskBitmap,
		// which is still empty and would make it fully transparent.
		setBitmapForRestore(true);
	}

	private void init() {
		initMatrices();
		setFocusable(true);
		setDrawingCacheEnabled(true);
		setFocusableInTouchMode(true);
		// Software layer, because the BlurMaskFilter used on the stroke paints is not applied
		// under hardware acceleration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public final void initMatrices() {
		matrix = new Matrix();
		inverse = new Matrix();
	}

	/**
	 * Undo and redo step the index of the history the active brush edits, clamped to the list
	 * bounds, and load a copy of that entry as the committed base or restore layer; empty
	 * histories do nothing. Pending paths are dropped so an unfinished stroke is not drawn over
	 * the restored state.
	 */
	public final void initUndoListener() {
		undoListener = new UndoListener() {
			@Override
			public void undo() {
				if (!restoreMode) {
					if (undoHistory.size() > 0) {
						--undoIndex;
						if (undoIndex < 0) {
							undoIndex = 0;
						}

						if (mode == 1) {
							currentBitmap = Bitmap.createBitmap(undoHistory.get(undoIndex));
						} else {
							sourceBitmap = Bitmap.createBitmap(undoHistory.get(undoIndex));
						}

					} else {
						return;
					}

				} else {
					if (restoreHistory.size() > 0) {
						--restoreIndex;
						if (restoreIndex < 0) {
							restoreIndex = 0;
						}

						if (mode == 1) {
							restoreBitmap = Bitmap.createBitmap(restoreHistory.get(restoreIndex));
						} else {
							restoreBitmapAlt = Bitmap.createBitmap(restoreHistory.get(restoreIndex));
						}

					} else {
						return;
					}

				}
				strokePathAlt = null;
				strokePath = null;
				invalidate();
			}

			@Override
			public void redo() {
				if (!restoreMode) {
					if (undoHistory.size() > 0) {
						++undoIndex;
						if (undoIndex == undoHistory.size()) {
							undoIndex = undoHistory.size() - 1;
						}
						
						if (mode == 1) {
							currentBitmap = Bitmap.createBitmap(undoHistory.get(undoIndex));
						} else {
							sourceBitmap = Bitmap.createBitmap(undoHistory.get(undoIndex));
						}

					} else {
						return;
					}
				} else {
					if (restoreHistory.size() > 0) {
						++restoreIndex;
						if (restoreIndex == restoreHistory.size()) {
							restoreIndex = restoreHistory.size() - 1;
						}
						
						if (mode == 1) {
							restoreBitmap = Bitmap.createBitmap(restoreHistory.get(restoreIndex));
						} else {
							restoreBitmapAlt = Bitmap.createBitmap(restoreHistory.get(restoreIndex));
						}

					} else {
						return;
					}
				}
				strokePathAlt = null;
				strokePath = null;
				invalidate();
			}

		};
	}

	/**
	 * Clearing first discards last frame's uncommitted eraser marks before the committed base is
	 * redrawn.
	 */
	public void drawBaseLayer() {
		if (mode == 1) {
			maskLayerCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			maskLayerCanvas.setMatrix(null);
			maskLayerCanvas.drawBitmap(currentBitmap, 0, 0, null);
		} else {
			blurLayerCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			blurLayerCanvas.setMatrix(null);
			blurLayerCanvas.drawBitmap(sourceBitmap, 0, 0, null);
		}
	}

	/**
	 * Follows the same softness rules as the stroke paint in onDraw; zero alpha with DST_IN makes
	 * every pixel it covers transparent.
	 */
	public final void configureEraserPaint() {
		eraserPaint = new Paint();
		eraserPaint.setAlpha(0);
		eraserPaint.setAntiAlias(true);
		eraserPaint.setStyle(Style.STROKE);
		eraserPaint.setStrokeJoin(Join.ROUND);
		eraserPaint.setStrokeCap(Cap.ROUND);
		eraserPaint.setStrokeWidth(strokeWidth);
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		if(blurRadius>=100||strokeWidth<=0) {
			eraserPaint.setMaskFilter(null);
		}
		else
		if (blurRadius <= 0) {
			eraserPaint.setMaskFilter(new BlurMaskFilter((strokeWidth* 1.8f/2f), BlurMaskFilter.Blur.NORMAL));
		} else {
			eraserPaint.setMaskFilter(new BlurMaskFilter(ScaledProduct.scaledProductDivided(100f,blurRadius,strokeWidth, 1.8f, 200f), BlurMaskFilter.Blur.NORMAL));
        }
	}

	/**
	 * Length of the transformed x axis, which is the zoom even under rotation, e.g. scaleX 0.6 and
	 * skewY 0.8 give 1.0.
	 */
	public float getScale() {
		matrix.getValues(matrixValues);
		float scaleX = matrixValues[Matrix.MSCALE_X];
		float skewY = matrixValues[Matrix.MSKEW_Y];

		return (float) Math.sqrt((scaleX * scaleX) + (skewY * skewY));
	}

	/**
	 * Flattens the mode 1 layers: restore strokes with the erased blur layer on top.
	 */
	public Bitmap getMaskBitmap() {
		Bitmap output = Bitmap.createBitmap(maskLayer.getWidth(), maskLayer.getHeight(), maskLayer.getConfig());
		Canvas outputCanvas = new Canvas(output);
		outputCanvas.drawBitmap(strokeLayer, 0, 0, null);
		outputCanvas.drawBitmap(maskLayer, 0, 0, null);
		return output;
	}

	/**
	 * Final image: the mode's underlying bitmap with the current overlay composited over it.
	 */
	public Bitmap getOriginalBitmap() {
		Bitmap output = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
		Canvas tempCanvas = new Canvas(output);
		if (mode == 1) {
			tempCanvas.drawBitmap(originalBitmap, 0, 0, null);
		} else {
			tempCanvas.drawBitmap(blurBitmap, 0, 0, null);
		}
		tempCanvas.drawBitmap(maskBitmap, 0, 0, null);
		return output;
	}

	/**
	 * Pinch zoom around the finger midpoint from onTouchEvent; below minScale, shrinking factors
	 * become 1 while growing still applies, e.g. at 0.15 a factor of 0.9 is ignored and 1.1 is
	 * used.
	 */
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			isScaling = true;
			scaleFactor = detector.getScaleFactor();
			scaleFactor = detector.getScaleFactor();
			if (getScale() < minScale && scaleFactor < 1f) {
				scaleFactor = 1f;
			}
			matrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
			invalidate();
			return true;
		}
	}

	/**
	 * Scales about the origin, not the pinch pivot.
	 */
	public void setScale(float scale) {
		matrix.postScale(scale, scale);
		invalidate();
	}

	public void setTranslate(float distX) {
		matrix.postTranslate(distX, 0);
		invalidate();
	}

	/**
	 * Replaces any pan and zoom with a pure vertical offset.
	 */
	public void setCavasMatrix(float distY) {
		matrix = null;
		matrix = new Matrix();
		matrix.postTranslate(0, distY);
		invalidate();
	}

	/**
	 * Keeps a reference to mat, so later pans and zooms also change the caller's matrix.
	 */
	public void setCavasMatrix(Matrix mat) {
		matrix = null;
		matrix = mat;
		invalidate();
	}

	public UndoListener getOnUndoClick() {
		return undoListener;
	}

	/**
	 * Carries the current overlay into the new mode's base through setBitmapForRestore and
	 * restarts both histories.
	 */
	public void setMode(int newMode) {
		mode = newMode;
		setBitmapForRestore(false);
		invalidate();
	}

	public int getMode() {
		return mode;
	}

	/**
	 * A color matrix with saturation 0; the output is ARGB_8888 at the input's size.
	 */
	public static Bitmap toGrayscale(Bitmap bitmap) {

		Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas grayCanvas = new Canvas(grayBitmap);
		Paint grayPaint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		grayPaint.setColorFilter(colorFilter);
		grayCanvas.drawBitmap(bitmap, 0, 0, grayPaint);
		return grayBitmap;

	}

	public void setStateZoom(boolean state) {
		zoomState = state;
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
		invalidate();
	}

	public void setBlurRadius(float radius) {
		blurRadius = radius;
		invalidate();
	}

	/**
	 * Both branches act the same: the flattened overlay in maskBitmap becomes the new base, the
	 * restore layer resets to transparent, and each history restarts with that single entry, so
	 * earlier steps cannot be undone.
	 */
	public void setRestore(boolean value) {
		restoreMode = value;
		
		if (restoreMode) {
			if (mode == 1) {
				currentBitmap = Bitmap.createBitmap(maskBitmap);
				restoreBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
			} else {
				sourceBitmap = Bitmap.createBitmap(maskBitmap);
				restoreBitmapAlt = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
			}

		} else {
			if (mode == 1) {
				currentBitmap = Bitmap.createBitmap(maskBitmap);
				restoreBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

			} else {
				sourceBitmap = Bitmap.createBitmap(maskBitmap);
				restoreBitmapAlt = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
			}

		}
		restoreHistory.clear();
		undoHistory.clear();
		undoHistory.add(mode == 1 ? currentBitmap : sourceBitmap);
		restoreHistory.add(mode == 1 ? restoreBitmap : restoreBitmapAlt);
		undoIndex = 0;
		restoreIndex = 0;
		invalidate();
	}

	public void setOnUndoStateListener(UndoStateListener listener) {
		undoStateListener = listener;
	}

}
