package d0;

import android.graphics.Paint;

/** Hands each pattern renderer its own anti-aliased fill paint. */
public class PaintProvider {
    public static final PaintProvider INSTANCE = new PaintProvider();

    public static PaintProvider getInstance() {
        return INSTANCE;
    }

    public Paint getPaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG);
    }
}
