/*
 * Shows each item's label as an image file, decoded by Picasso into a square ImageView, and
 * reports taps to the listener. onCreateViewHolder fixes each cell's side, and onBindViewHolder
 * reads that side back so the bitmap is decoded at cell size.
 */
package app.effect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import app.util.ToggleItem;
import p4.OnItemClickListener;

/**
 * Square thumbnails of photos whose labels are file paths; a tap tells the listener the position.
 * No list shows nothing. maxCount limits nothing here: a tap picks one photo.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    public ArrayList<ToggleItem> items;
    public Context context;
    public OnItemClickListener listener;

    public PhotoAdapter(ArrayList<ToggleItem> items, Context context, int maxCount, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // Three cells span the screen width. For example, a 1080-pixel-wide screen gives each cell
        // a 360-pixel side.
        int side = context.getResources().getDisplayMetrics().widthPixels / 3;
        view.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        // The width set in onCreateViewHolder is reused as the decode size, so Picasso scales the
        // photo down to the cell instead of loading it at full resolution.
        int side = holder.itemView.getLayoutParams().width;
        Picasso.get().load(new File(items.get(position).getLabel())).resize(side, side).centerCrop().into((ImageView) holder.itemView);
        // The position is read at tap time rather than captured at bind time, so it stays current
        // after items move. It can be RecyclerView.NO_POSITION (-1) while the item is being
        // removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class PhotoHolder extends RecyclerView.ViewHolder {
        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }
}
