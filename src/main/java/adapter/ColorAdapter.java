/*
 * The swatch grid of the hair and skin colour tool. Position 0 is the colour-picker cell; every
 * other position shows colors[position]. A tap on a swatch selects it and reports its position
 * and colour; a tap on the picker cell reports onPickerClick and keeps the selection.
 */
package adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hairstyes.color.changer.R;

/**
 * Holds one selected position; setSelectedPosition and selectItem both change it, and
 * onBindViewHolder reads it to draw that swatch with the selection overlay on top of its colour.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    public interface OnColorClickListener {
        void onColorClick(int position, int color);

        void onPickerClick();
    }

    public final Activity activity;
    public final RecyclerView recyclerView;
    /**
     * The item count is colors.length and position 0 is the picker cell, so colors[0] is never
     * drawn; a list of 9 entries gives the picker plus 8 swatches, colors[1] to colors[8].
     */
    public final int[] colors;
    public OnColorClickListener listener;
    /**
     * Starts at 0, the picker's position, so no swatch looks selected until one is chosen.
     */
    public int selectedPosition;

    public ColorAdapter(Activity activity, RecyclerView recyclerView, int[] colors) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.colors = colors;
    }

    public void setListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every cell, so the earlier selection loses its overlay wherever it was.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the old and new cells; with old 3 and new 5, cell 3 drops the overlay and cell
     * 5 gains it. If old is 0, the picker cell is just redrawn unchanged.
     */
    public void selectItem(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorHolder((TextView) LayoutInflater.from(activity).inflate(R.layout.iitem_slim_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        // A recycled holder may have been the picker cell, so each swatch has its label cleared
        // rather than only the picker having its label set.
        holder.swatch.setText(position == 0 ? activity.getString(R.string.slim_pick) : "");
        if (position == 0) {
            holder.swatch.setBackgroundResource(R.drawable.iic_color_slimbody);
        } else if (position == selectedPosition) {
            // The overlay is the upper layer of the LayerDrawable, so the swatch colour shows only
            // where the overlay is transparent.
            holder.swatch.setBackground(new LayerDrawable(new Drawable[]{new ColorDrawable(colors[position]), activity.getDrawable(R.drawable.iic_color_selected)}));
        } else {
            holder.swatch.setBackground(new ColorDrawable(colors[position]));
        }
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public class ColorHolder extends RecyclerView.ViewHolder {
        public final TextView swatch;

        public ColorHolder(TextView view) {
            super(view);
            swatch = view;
            view.setOnClickListener(v -> onClick());
        }

        public void onClick() {
            // NO_POSITION comes back while the holder is being removed or the list is mid-update.
            // Such taps, and every tap when no listener is set, are dropped, so without a listener
            // the selection never moves.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || listener == null) {
                return;
            }
            if (position == 0) {
                listener.onPickerClick();
                return;
            }
            // The selection is updated before the listener hears of it, so the listener already
            // sees selectedPosition set to this swatch.
            selectItem(position);
            listener.onColorClick(position, colors[position]);
        }
    }
}
