/*
 * Draws concentric rings of colored circles around the point (width/2, width/2), so x and y share
 * one center. Circle size grows with the ring index, and each ring holds at most twice count
 * circles. Hue follows each circle's angle and saturation its distance from the center. Every
 * circle's position and HSV color is also written into the inherited points list.
 */
package app.pattern;

import android.graphics.Color;
import android.graphics.Paint;

import c0.PatternPoint;
import d0.PaintProvider;

public class RingPatternRenderer extends PatternRenderer {


    public Paint paint = PaintProvider.getInstance().getPaint();
    public float [] hsv = new float[3];
    public float spacing = 1.2f;
    @Override
    public void draw() {
        int pointSize = points.size();
        float center = params.canvas.getWidth() / 2f;
        int count = params.count;
        float offset = params.strokeOffset;
        float radius = params.span;
        float baseRadius = params.radius;
        int pointNo = 0;
        for (int i = 0;i < count;i++) {
            float dy = i / (float) (count - 1) * radius;
            // Example with count 5, base radius 10 and spacing 1.2: ring 1 gets (1-2.5)/5*12 =
            // -3.6 and ring 4 gets +3.6, so circle radii run from 6.4 to 13.6. Ring 0 always keeps
            // the base radius.
            float rdy = i == 0 ? 0f : (1f * i - count / 2f) / count * (baseRadius * spacing);
            float rShifted = baseRadius + rdy;
            // This floor keeps the drawn radius, rds - offset, at 1.5 or more.
            float rds = Math.max(1.5f + offset, rShifted);
            // The circle radius is passed as countSegments' width, so bigger circles mean fewer
            // per ring; the cap of count*2 bounds inner rings.
            int segments = Math.min(countSegments(dy, rds), count * 2);
            for (int ln = 0; ln < segments; ln++) {
                // odd rings are rotated by half a segment
                double angle = ln * Math.PI * 2 / segments + Math.PI / segments * ((i + 1) % 2);
                float x = (float) (dy * Math.cos(angle)) + center;
                float y = (float) (dy * Math.sin(angle)) + center;
                hsv[0] = (float) (angle * 180d / Math.PI);
                hsv[1] = dy / radius;
                hsv[2] = params.brightness;
                paint.setColor(Color.HSVToColor(hsv));
                paint.setAlpha(alphaValue());
                params.canvas.drawCircle(x, y, rds - offset, paint);
                // Existing entries are overwritten by index and new ones are only appended, so
                // repeated draws grow the list only when the circle count grows; surplus entries
                // from a larger earlier draw are removed after the loop.
                if (pointNo < pointSize)
                    points.get(pointNo).update(x, y, hsv);
                else
                    points.add(new PatternPoint(x, y, hsv));
                ++pointNo;
            }
        }
        while (points.size() > pointNo)
            points.remove(points.size() - 1);
    }

}
