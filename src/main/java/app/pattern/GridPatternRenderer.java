/*
 * Draws the same ring layout as the ring renderer but gives every circle one fixed radius. It puts
 * no cap on circles per ring, so outer rings get more circles as their circumference grows.
 * Positions and HSV colors are mirrored into the inherited points list.
 */
package app.pattern;

import android.graphics.Color;
import android.graphics.Paint;

import c0.PatternPoint;
import d0.PaintProvider;

public class GridPatternRenderer extends PatternRenderer {


    public Paint paint = PaintProvider.getInstance().getPaint();
    public float [] hsv = new float[3];
    @Override
    public void draw() {
        int pointSize = points.size();
        float center = params.canvas.getWidth() / 2f;
        int count = params.count;
        float radius = params.span;
        int pointNo = 0;
        for (int i = 0;i < count;i++) {
            float dy = i / (float) (count - 1) * radius;
            // Ring 0 has dy 0, so countSegments returns 1: a single center circle. Example with
            // span 100, count 3 and radius 10: ring 1 at dy 50 gives asin(0.2)=0.201, which yields
            // 15 circles. Ring 2 at dy 100 gives asin(0.1)=0.100, which yields 31.
            int segments = countSegments(dy, params.radius);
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
                // Every circle gets the same drawn radius, the circle radius minus the stroke
                // offset.
                params.canvas.drawCircle(x, y, params.radius - params.strokeOffset, paint);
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
