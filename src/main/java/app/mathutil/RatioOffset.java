/*
 * Multiplies value by num, divides by denom, then adds offset, so value=4, num=3, denom=2,
 * offset=1 gives 7.
 */
package app.mathutil;

public final class RatioOffset {

    public static float ratioPlus(float value, float num, float denom, float offset) {
        return value * num / denom + offset;
    }

}
