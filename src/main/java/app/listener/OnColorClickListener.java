package app.listener;

/** Told the position of the colour tapped in a colour list. */
public interface OnColorClickListener {
    void onColorClick(int position);
}
