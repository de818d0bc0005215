/*
 * Turns tone-curve knots on a 0 to 255 scale into a 256-entry integer lookup table. smoothKnots
 * solves one tridiagonal system per axis through solveTridiagonal to get one quadratic control
 * point per segment, and the knots and controls become an Android Path. That path is sampled
 * either with PathInterpolator on API 21 and later or by walking it with PathMeasure on older
 * versions. Both samplers pin the first and last entries to the end knots' y values and pass the
 * result through clampLut.
 */
package editor.curve;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.view.animation.PathInterpolator;

import java.util.Objects;

public final class CurveUtil {

    /**
     * @param knots which is used to generate the curve, at least 2 points are required
     *
     * @return lookup table of 256 values, each in range 0-255
     */
    public static int[] buildLut(Knot[] knots) {
        Objects.requireNonNull(knots, "Knots cannot be null");
        // Fewer than two knots leave no segment to build.
        if (knots.length - 1 < 1) {
            throw new IllegalArgumentException("Atleast two points are required");
        }

        // PathInterpolator exists only from API 21, so older devices walk the path with
        // PathMeasure instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return buildLutFromPath(knots);
        } else {
            return buildLutFromMeasure(knots);
        }
    }

    /**
     * Solve the tridiagonal system for control points.
     */
    public static float[] solveTridiagonal(final float[] rhsValues) {
        // Elimination pass: tmp stores each row's factor, the forward loop builds the reduced
        // right-hand side in x, and the backward loop substitutes upward. The implied matrix has 1
        // in the first diagonal slot, 4 inside, 3.5 last, and 1 on both off-diagonals; a
        // single-value input is returned unchanged.
        float[] x = new float[rhsValues.length];
        float[] tmp = new float[rhsValues.length];
        int n = rhsValues.length - 1;

        final float b = 1.0f;
        x[0] = rhsValues[0] / b;

        //decomposition and forward substitution
        float denom = b;

        for (int i = 1; i < n + 1; i++) {
            tmp[i] = 1 / denom;
            denom = ((i < n) ? 4 : 3.5f) - tmp[i];
            x[i] = (rhsValues[i] - x[i - 1]) / denom;
        }

        //backsubstitution
        for (int i = 1; i < n + 1; i++) {
            x[n - i] -= tmp[n - i + 1] * x[n - i + 1];
        }

        return x;
    }

    /**
     * Computes one control point between each pair of consecutive knots.
     */
    public static Knot[] smoothKnots(Knot[] knots) {
        Knot[] controls = new Knot[knots.length - 1];

        // A single segment has no system to solve; its control sits a third of the way along, so
        // knots (0,0) and (255,255) give (85,85).
        if (controls.length == 1) {
            controls[0] = new Knot(
                    (2 * knots[0].pointX + knots[1].pointX) / 3f,
                    (2 * knots[0].pointY + knots[1].pointY) / 3f
            );
            return controls;
        }

        float[] x = new float[controls.length];
        float[] y;

        // rhs vector
        float[] rhsValues = new float[x.length];

        // set right hand side values for x-axis
        for (int i = 1; i < x.length - 1; ++i) {
            rhsValues[i] = 4 * knots[i].pointX + 2 * knots[i + 1].pointX;
        }
        rhsValues[0] = knots[0].pointX + 2 * knots[1].pointX;
        rhsValues[rhsValues.length - 1] = (8 * knots[x.length - 1].pointX + knots[x.length].pointX) / 2.0f;

        // get first control points x-values
        x = solveTridiagonal(rhsValues);

        // set right hand side values for y-axis
        for (int i = 1; i < x.length - 1; ++i) {
            rhsValues[i] = 4 * knots[i].pointY + 2 * knots[i + 1].pointY;
        }
        rhsValues[0] = knots[0].pointY + 2 * knots[1].pointY;
        rhsValues[rhsValues.length - 1] = (8 * knots[x.length - 1].pointY + knots[x.length].pointY) / 2.0f;

        // get first control points y-values
        y = solveTridiagonal(rhsValues);

        for (int i = 0; i < x.length; i++) {
            controls[i] = new Knot(x[i], y[i]);
        }

        return controls;
    }

    /**
     * Requires at least 256 values; out-of-range values saturate, so 262.1 gives 255, -3 gives 0,
     * and 127.6 rounds to 128.
     */
    public static int[] clampLut(float[] curve) {
        int[] LUT = new int[256];

        for (int i = 0; i < 256; i++) {
            if (curve[i] > 255.0f) {
                LUT[i] = 255;
            } else if (curve[i] < 0.0f) {
                LUT[i] = 0;
            } else {
                LUT[i] = Math.round(curve[i]);
            }
        }

        return LUT;
    }

    public static int[] buildLutFromPath(Knot[] knots) {
        Knot[] controls = smoothKnots(knots);
        Path path = new Path();

        // PathInterpolator needs a path from (0,0) to (1,1) in unit coordinates, hence the
        // division by 255 and the straight lead-in and tail segments.
        path.moveTo(0, 0);
        path.lineTo(knots[0].pointX / 255f, knots[0].pointY / 255f);
        path.moveTo(knots[0].pointX / 255f, knots[0].pointY / 255f);

        for (int i = 1; i < knots.length; ++i) {
            path.quadTo(controls[i - 1].pointX / 255f, controls[i - 1].pointY / 255f,
                    knots[i].pointX / 255f, knots[i].pointY / 255f);
            path.moveTo(knots[i].pointX / 255f, knots[i].pointY / 255f);
        }

        path.lineTo(1, 1);
        path.moveTo(1, 1);

        float[] curve = new float[256];
        PathInterpolator interpolator = new PathInterpolator(path);

        for (int i = 0; i < curve.length; i++) {
            curve[i] = interpolator.getInterpolation(i / 255f) * 255f;
        }

        // Fill the endpoints with boundary values
        curve[0] = knots[0].pointY;
        curve[curve.length - 1] = knots[knots.length - 1].pointY;

        return clampLut(curve);
    }

    public static int[] buildLutFromMeasure(Knot[] knots) {
        Knot[] controls = smoothKnots(knots);
        Path path = new Path();

        path.moveTo(0, 0);
        path.lineTo(knots[0].pointX, knots[0].pointY);
        path.moveTo(knots[0].pointX, knots[0].pointY);

        for (int i = 1; i < knots.length; ++i) {
            path.quadTo(controls[i - 1].pointX, controls[i - 1].pointY,
                    knots[i].pointX, knots[i].pointY);
            path.moveTo(knots[i].pointX, knots[i].pointY);
        }

        path.lineTo(255, 255);
        path.moveTo(255, 255);

        float[] curve = new float[256];
        PathMeasure pm = new PathMeasure(path, false);

        for (int i = 0; i < curve.length; i++) {
            curve[i] = -1;
        }

        float PathLength = 0;
        int index = 0; // index for points array
        float[] xy = {0f, 0f};
        // Each sample advances 0.08 units of arc length in the path's 0 to 255 coordinates.
        float step = 0.08f;

        do {
            PathLength = pm.getLength(); // get path length

            float distance = 0f; // distance from start of path

            while (distance <= PathLength) {
                pm.getPosTan(distance, xy, null); // get position on path

                // Records y at the first sample whose integer x passes index, so each entry is
                // filled once and in increasing order.
                if (((int) xy[0]) > index && index < 256) {
                    curve[index] = xy[1];
                    index++;
                }

                if (index > 255) {
                    break;
                }

                distance = distance + step; // increment next step
            }
        } while (pm.nextContour()); // move to next contour, if any

        // Set before the fill loop below, so entry 0 is never the -1 sentinel and curve[i - 1] is
        // never read at index -1.
        curve[0] = knots[0].pointY;

        for (int i = 0; i < 256; i++) {
            if (curve[i] == -1) {
                // Columns that no sample reached copy the value to their left.
                curve[i] = curve[i - 1];
            }
        }

        curve[curve.length - 1] = knots[knots.length - 1].pointY;

        return clampLut(curve);
    }
}
