package p4;

/** Told the position of the tapped list item. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
