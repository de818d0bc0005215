/*
 * Plain mutable holder of one draw call's inputs: target canvas, ring count, sizes, brightness and
 * opacity scale.
 */
package app.pattern;

import android.graphics.Canvas;

public class DrawParams {
    public Canvas canvas;
    public int count;
    public float span;
    public float radius;
    public float strokeOffset;
    public float brightness;
    public float scale;
}
