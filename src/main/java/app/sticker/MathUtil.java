/*
 * Returns f4 minus f times f2 over f3; (2,3,4,10) gives 8.5.
 */
package app.sticker;

public final class MathUtil {
    public static float subtractScaledProduct(float f, float f2, float f3, float f4) {
        return f4 - ((f * f2) / f3);
    }
}
