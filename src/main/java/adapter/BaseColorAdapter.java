package adapter;

import androidx.recyclerview.widget.RecyclerView;

/** Base of the colour swatch lists. */
public abstract class BaseColorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
