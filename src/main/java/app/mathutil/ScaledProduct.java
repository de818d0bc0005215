/*
 * Scales the difference a − b by scale and num, then divides by denom, so 5, 2, 2, 3, 6 gives 3.
 */
package app.mathutil;

public final class ScaledProduct {

    public static float scaledProductDivided(float a, float b, float scale, float num, float denom) {
        return (a - b) * scale * num / denom;
    }

}
