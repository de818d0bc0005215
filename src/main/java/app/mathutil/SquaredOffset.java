/*
 * Squares the difference a − b and adds offset, so a=5, b=2, offset=1 gives 10.
 */
package app.mathutil;

public final class SquaredOffset {

    public static float squaredDeltaPlus(float a, float b, float offset) {
        float delta = a - b;
        return delta * delta + offset;
    }

}
