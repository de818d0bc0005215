/*
 * Draws each ColorItem as a fixed-size TextView: the picker entry as a dark grey "Pick" button,
 * and every other entry filled with its parsed colour code, with a check mark when selected.
 * Selection lives in the items' own selected flags, not in the adapter. A tap clears every flag,
 * sets the tapped one and rebinds the whole list before telling the OnColorClickListener. The
 * picker entry goes to the optional OnColorPickerClickListener and leaves the flags as they are.
 */
package app.colors;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.filter.ColorItem;
import app.listener.OnColorClickListener;
import hairstyes.color.changer.R;

import java.util.ArrayList;

/**
 * A row of colour swatches. The item whose code is "colorPicker" is a button that opens the colour
 * wheel; a tap on any other swatch marks it chosen and reports its position.
 */
public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorHolder> {
    public static final String PICKER = "colorPicker";

    public interface OnColorPickerClickListener {
        void onColorPickerClick();
    }

    public ArrayList<ColorItem> items;
    public Context context;
    /**
     * Required: onItemClick calls it with no null check, unlike pickerListener.
     */
    public OnColorClickListener listener;
    public OnColorPickerClickListener pickerListener;

    public ColorListAdapter(ArrayList<ColorItem> items, Context context, OnColorClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int size = context.getResources().getDimensionPixelSize(R.dimen.item_color_size);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setGravity(Gravity.CENTER);
        return new ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        ColorItem item = items.get(position);
        TextView view = (TextView) holder.itemView;
        if (PICKER.equals(item.getColorCode())) {
            view.setText("Pick");
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.DKGRAY);
        } else {
            // Color.parseColor throws IllegalArgumentException for a code it cannot read, so every
            // entry except the picker needs a valid code such as #RRGGBB.
            int color = Color.parseColor(item.getColorCode());
            view.setText(item.selected ? "\u2713" : "");
            // The text colour follows the swatch's brightness. The channel sum runs from 0 to 765
            // and 384 is about half: #FFD700 sums to 470, above 384, so its text is black, while
            // #800000 sums to 128, so its text is white.
            view.setTextColor(Color.red(color) + Color.green(color) + Color.blue(color) > 384 ? Color.BLACK : Color.WHITE);
            view.setBackgroundColor(color);
        }
        view.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
    }

    public void onItemClick(int position) {
        if (PICKER.equals(items.get(position).getColorCode())) {
            if (pickerListener != null) {
                pickerListener.onColorPickerClick();
            }
            return;
        }
        // Clearing every flag first keeps at most one swatch selected, even if the list came in
        // with several flags set.
        for (ColorItem item : items) {
            item.selected = false;
        }
        items.get(position).selected = true;
        // A full rebind, because the previous selection's position is not kept anywhere.
        notifyDataSetChanged();
        listener.onColorClick(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ColorHolder extends RecyclerView.ViewHolder {
        public ColorHolder(View itemView) {
            super(itemView);
        }
    }
}
