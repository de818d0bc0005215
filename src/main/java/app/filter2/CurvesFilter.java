/*
 * Applies tone curves to a bitmap. Four knot arrays, one master curve and one per RGB channel, are
 * turned into lookup tables by CurveUtil.buildLut and passed to ImageProcessors.applyCurves. A
 * missing curve defaults to the identity line from (0,0) to (255,255).
 */
package app.filter2;

import android.graphics.Bitmap;

import app.photofilter.ImageFilter;
import app.photofilter.ImageProcessors;
import editor.curve.CurveUtil;
import editor.curve.Knot;

public class CurvesFilter implements ImageFilter {

	public Knot[] masterCurve, redCurve, greenCurve, blueCurve;
	public int[] masterLut, redLut, greenLut, blueLut;
	
	public CurvesFilter(Knot[] master, Knot[] red, Knot[] green, Knot[] blue) {
		// Every null argument shares this one array.
		Knot[] originKnot = { new Knot(0, 0) , new Knot(255, 255) };
		if (master == null) master = originKnot;
		if (red == null) red = originKnot;
		if (blue == null) blue = originKnot;
		if (green == null) green = originKnot;
		
		masterCurve = master;
		redCurve = red;
		greenCurve = green;
		blueCurve = blue;
	}

	@Override
	public Bitmap apply(Bitmap image) {
		masterCurve = sortCurvePoints(masterCurve);
		redCurve = sortCurvePoints(redCurve);
		greenCurve = sortCurvePoints(greenCurve);
		blueCurve = sortCurvePoints(blueCurve);

		// Each table is built only while it is null, so changing a curve after the first apply has
		// no effect until its table is set back to null.
		if (masterLut == null) masterLut = CurveUtil.buildLut(masterCurve);
		if (redLut == null) 	redLut = CurveUtil.buildLut(redCurve);
		if (greenLut == null) greenLut = CurveUtil.buildLut(greenCurve);
		if (blueLut == null) 	blueLut = CurveUtil.buildLut(blueCurve);
		
		return ImageProcessors.applyCurves(masterLut, redLut, greenLut, blueLut, image);
	}
	
	/**
	 * Swaps adjacent knots in place and returns the same array, so the caller's array is
	 * reordered; null passes through.
	 */
	public Knot[] sortCurvePoints(Knot[] pts) {
		
		if (pts == null)
			return null;
		
        int start = 1, end = pts.length - 1;
        int i, j;
        float min;

        for (i = start; i <= end; i++) {
            for (j = start - 1; j <= end - 1; j++)
                if (pts[j].pointX > pts[j + 1].pointX) {
                    Knot swap = pts[j];
                    pts[j] = pts[j + 1];
                    pts[j + 1] = swap;
                }
        }
        
        return pts;
	}
}
