/*
 * Returns the absolute gap |target − (v1 − v2 + v3)|, so v1=1, v2=2, v3=3, target=5 gives 3.
 */
package app.mathutil;

public final class AbsResidual {

    public static float absResidual(float v1, float v2, float v3, float target) {
        return Math.abs(target - (v1 - v2 + v3));
    }

}
