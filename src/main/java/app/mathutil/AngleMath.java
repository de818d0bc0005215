/*
 * Converts atan(y / x) to degrees, which keeps results within −90 to 90; for example, y=1, x=1
 * gives 45.
 */
package app.mathutil;

public final class AngleMath {

    public static double angleDegrees(double y, double x) {
        return Math.toDegrees(Math.atan(y / x));
    }

}
