/*
 * Contract for renderers: take params, draw onto the params' canvas, and expose the points placed.
 */
package app.pattern;

import c0.PatternPoint;

import java.util.List;

public interface Renderer {
    void setParams(DrawParams params);
    DrawParams getParams();
    List<PatternPoint> getPoints();
    void draw();
}
