/*
 * Size and radius of one blur: the blurred bitmap comes out width x height, smoothed by radius
 * pixels at that size.
 */
package app.blur2;

public class SettingsHolder {
    public int width;
    public int height;
    public int radius;
}
