/*
 * Holds a labelled item with an enabled flag, a count and an on/off state that starts off, and
 * isOn compares the state against STATE_ON.
 */
package app.util;

public class ToggleItem {
    public static int STATE_ON = 1;
    public static int STATE_OFF = 2;
    public boolean enabled;
    public String label;
    public int state;
    public int count;

    public ToggleItem(String label) {
        this.label = label;
        state = STATE_OFF;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public boolean isOn() {
        return state == STATE_ON;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
