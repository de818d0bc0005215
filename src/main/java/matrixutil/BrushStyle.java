/*
 * Shared brush defaults: a reassignable static red color, and a dash pattern of 20 on and 5 off,
 * starting 1 px into the pattern.
 */
package matrixutil;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class BrushStyle {
    public static int defaultColor = Color.RED;

    public static DashPathEffect createDashEffect()
    {
        float dashIntervals[] = {20f,5f};
        return new DashPathEffect(dashIntervals, 1f) ;
    }

}
