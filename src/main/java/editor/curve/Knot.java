/*
 * Mutable x/y point that CurveUtil uses as a knot or control point.
 */
package editor.curve;

public class Knot {
    public float pointX;
    public float pointY;

    public Knot(float x, float y) {
        pointX = x;
        pointY = y;
    }
}
