package tools;

/** A tool panel that can go back to its starting state. */
public interface EraserHost {
    void reset();
}
