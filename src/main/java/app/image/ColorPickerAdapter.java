/*
 * Shows a horizontal list of colour swatches in which position 0 is a palette button and every
 * other position is a plain colour. The selection is kept in selectedIndex, which starts at 1. On
 * a tap, the old and new holders are looked up directly in the RecyclerView to move the stroke,
 * instead of notifying the adapter, and the change is then reported to ColorSelectListener. The
 * palette button opens a colour picker dialog; on OK the listener's confirm callback runs, the
 * current stroke is hidden, and selectedIndex returns to 0.
 */
package app.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseColorAdapter;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

import hairstyes.color.changer.R;

public class ColorPickerAdapter extends BaseColorAdapter<ColorPickerAdapter.ColorViewHolder> {
    public Context context;
    /**
     * Starts at 1, the first real colour, because position 0 is the palette slot.
     */
    public int selectedIndex = 1;
    /**
     * The palette button's position; its colour container is hidden, so it cannot be picked as a
     * swatch.
     */
    public final int noneIndex = 0;
    public int[] colors;
    /**
     * Kept so the click handlers can find holders by adapter position and change their strokes
     * directly.
     */
    public RecyclerView recyclerView;
    public ColorSelectListener listener;

    public ColorPickerAdapter(Context context,RecyclerView recyclerView, int[] items) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.colors = items;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.iitem_color_horizontal, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        holder.colorPlace.setBackgroundColor(colors[position]);

        // Kiểm tra xem có phải màu được chọn hay không
        holder.selectedStroke.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);

        // Kiểm tra xem có phải màu có icon bảng màu hay không
        holder.pickerButton.setVisibility(position == noneIndex ? View.VISIBLE : View.GONE);

        // Ẩn container màu khi đó là màu có icon bảng màu
        holder.colorContainer.setVisibility(position == noneIndex ? View.GONE : View.VISIBLE);
    }

    public interface ColorSelectListener {
        void onColorChanged(int position, int selectedIndex);
        void onColorConfirmed(int color);
    }

    @Override
    public int getItemCount() {
        // Position 0 also takes an entry in colors, so there is one fewer selectable swatch than
        // the array length.
        return colors.length;
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout colorContainer;
        public RoundedImageView colorPlace;
        public RoundedImageView selectedStroke;
        public ImageButton pickerButton;

        @SuppressLint("CutPasteId")
        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorContainer = itemView.findViewById(R.id.containerColor);
            pickerButton = itemView.findViewById(R.id.btnPickerColor);
            colorPlace = itemView.findViewById(R.id.colorPlace);
            selectedStroke = itemView.findViewById(R.id.selectedColorStroke);
            colorContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Bỏ viền của màu đã chọn trước đó
                    ColorViewHolder oldcolorViewHolder = (ColorViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex);
                    // Null when the old row is off screen; it then gets the right stroke on
                    // rebind, because onBindViewHolder compares against selectedIndex.
                    if (oldcolorViewHolder != null) {
                        oldcolorViewHolder.selectedStroke.setVisibility(View.GONE);
                    }

                    // Vẽ viền cho màu mới được chọn
                    ColorViewHolder colorViewHolder = (ColorViewHolder) recyclerView.findViewHolderForAdapterPosition(getAdapterPosition());
                    if (colorViewHolder != null)
                        colorViewHolder.selectedStroke.setVisibility(View.VISIBLE);
                    // The listener gets the new position and the old index before selectedIndex is
                    // updated; for example, moving from 1 to 3 calls onColorChanged(3, 1).
                    if (listener != null) {
                        listener.onColorChanged(getAdapterPosition(), selectedIndex);
                    }
                    // Cập nhật selectedIndex
                    setSelectedIndex(getAdapterPosition());
                }
            });

            pickerButton.setOnClickListener(this::openColorPicker);
        }

        private void openColorPicker(View view) {
            // OK is routed to onColorPicked, and Cancel to onPickerCancel, which does nothing.
            ColorPickerDialogBuilder.with(context)
                    .setTitle("Color Picker")
                    .initialColor(Color.parseColor("#8C81F4"))
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setPositiveButton("OK", (dialog, which, allColors) -> onColorPicked(dialog, which, allColors))
                    .setNegativeButton("Cancel", ColorPickerAdapter.ColorViewHolder::onPickerCancel)
                    .build()
                    .show();
        }

        private void onColorPicked(DialogInterface dialog, int which, Integer[] allColors) {
            if (listener != null)
                listener.onColorConfirmed(which);
            // Must run before clearSelection, because the row is looked up by the old
            // selectedIndex.
            ColorViewHolder colorViewHolder = (ColorViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex);
            if (colorViewHolder != null)
                colorViewHolder.selectedStroke.setVisibility(View.GONE);
            clearSelection();
        }

        public static void onPickerCancel(DialogInterface dialog, int which) {
        }
    }
    /**
     * Points the selection at position 0, the palette slot, so no colour swatch is drawn as
     * selected on its next bind.
     */
    public void clearSelection() {
        selectedIndex = 0;
    }

    /**
     * Changes only the stored index; callers hide and show the strokes themselves.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }
}
