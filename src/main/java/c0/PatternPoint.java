package c0;

/** One circle a pattern renderer placed: its centre and its HSV colour (copied). */
public class PatternPoint {
    public float x;
    public float y;
    public float[] hsv = new float[3];

    public PatternPoint(float x, float y, float[] hsv) {
        update(x, y, hsv);
    }

    public void update(float x, float y, float[] hsv) {
        this.x = x;
        this.y = y;
        System.arraycopy(hsv, 0, this.hsv, 0, 3);
    }
}
