/*
 * Base for the ring renderers: it keeps the shared DrawParams and a list of PatternPoint records
 * that each draw() refills in place, overwriting entries by index. Replacing params through
 * setParams empties that list.
 */
package app.pattern;

import c0.PatternPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class PatternRenderer implements Renderer {
    public List<PatternPoint> points = new ArrayList<>();
    public DrawParams params;

    @Override
    public void setParams(DrawParams params) {
        this.params = params;
        this.points.clear();
    }

    @Override
    public DrawParams getParams() {
        if (params == null)
            params = new DrawParams();
        return params;
    }

    @Override
    public List<PatternPoint> getPoints() {
        return points;
    }

    // Number of circles of the given width placed around a ring of the given radius (at least one)
    public int countSegments(float radius, float width) {
        // Example: radius 20 and width 10 give asin(0.5)=0.524, 3.063/0.524+0.5=6.35, so 6
        // circles. A radius of 0 or a width above the radius makes asin return NaN, (int)NaN is 0,
        // and the floor of one applies.
        return Math.max(1, (int) (3.063052912151454 / Math.asin(width / radius)  + 0.5));
    }

    public int alphaValue() {
        // A scale of 0.5 gives round(127.5)=128.
        return Math.round(params.scale * 0xff);
    }
}
