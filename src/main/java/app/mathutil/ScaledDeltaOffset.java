/*
 * Scales the difference a − b, then adds offset, so a=5, b=2, scale=3, offset=1 gives 10.
 */
package app.mathutil;

public final class ScaledDeltaOffset {

    public static float scaledDeltaPlus(float a, float b, float scale, float offset) {
        return (a - b) * scale + offset;
    }

}
