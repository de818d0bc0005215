/*
 * Shows each ImageState as a TextView built in code, with its bitmap above the name of its edit
 * state, and tints the tile at selectedIndex with the accent colour. A tap moves the selection,
 * which rebinds every tile. It then passes the tapped ImageState, its edit state and its position
 * to the StickerClickListener.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.ImageState;
import hairstyes.color.changer.R;
import listener.StickerClickListener;

import java.util.List;

/** A row of preset tiles (filtered thumbnail over the chain's name); a tap selects the tile. */
public class StickerTileAdapter extends RecyclerView.Adapter<StickerTileAdapter.TileHolder> {
    public List<ImageState> tiles;
    public Context context;
    public StickerClickListener listener;
    /**
     * Starts at 0, so the first tile is highlighted before any tap.
     */
    public int selectedIndex = 0;

    public StickerTileAdapter(List<ImageState> tiles, Context context, StickerClickListener listener) {
        this.tiles = tiles;
        this.context = context;
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        // setPadding takes pixels, so this is 8 px on each side whatever the screen density.
        view.setPadding(8, 8, 8, 8);
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        ImageState tile = tiles.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(tile.editState.getName());
        // The top compound slot puts the thumbnail above the label; a tile with no bitmap shows
        // just its name.
        view.setCompoundDrawablesWithIntrinsicBounds(null, tile.bitmap == null ? null : new BitmapDrawable(context.getResources(), tile.bitmap), null, null);
        view.setBackgroundColor(position == selectedIndex ? ContextCompat.getColor(context, R.color.colorAccent) : Color.TRANSPARENT);
        view.setOnClickListener(v -> {
            // The handler keeps the tile captured at bind time, while the position is read when
            // the tap happens.
            setSelectedIndex(holder.getAdapterPosition());
            listener.onClick(tile, tile.editState, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    public static class TileHolder extends RecyclerView.ViewHolder {
        public TileHolder(View itemView) {
            super(itemView);
        }
    }
}
