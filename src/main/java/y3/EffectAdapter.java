/*
 * Shows a row of square tiles, each made of the photo's thumbnail with a translucent effect
 * drawable layered on top, and tracks one selected tile by its position. The constructor fixes the
 * colours and the tile size before calling updateBitmap, which needs thumbSize to crop the
 * thumbnail. A tap goes through onItemClick. A locked tile only notifies positionListener. Any
 * other tile becomes selected, then notifies valueListener if one is set, then positionListener.
 * Changing the bitmap or the selection redraws every tile.
 */
package y3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.StickerResources;

/**
 * A row of texture or overlay tiles: each shows the photo's thumbnail with the drawable over it.
 * Items past maxIndex are locked while StickerResources.initialized is false: a tap on one is
 * only reported to the position listener and the selection stays.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.TileHolder> {
    public interface OnPositionChangeListener {
        void onPositionChanged(int position);
    }

    public interface OnValueChangeListener {
        void onValueChanged(int position);
    }

    public Bitmap thumbnail;
    public int[] ids;
    public OnPositionChangeListener positionListener;
    public OnValueChangeListener valueListener;
    public int backgroundColor;
    public int selectedColor;
    public int thumbSize;
    public Context context;
    public int maxIndex;
    /**
     * Starts at 0, so the first tile is highlighted before any tap.
     */
    public int selectedIndex = 0;

    public EffectAdapter(Bitmap bitmap, int[] ids, OnPositionChangeListener listener, int backgroundColorRes, int selectedColorRes,
                         int itemSide, int thumbSize, Context context, int maxIndex) {
        this.ids = ids;
        this.positionListener = listener;
        this.backgroundColor = ContextCompat.getColor(context, backgroundColorRes);
        this.selectedColor = ContextCompat.getColor(context, selectedColorRes);
        // The tile uses the smaller of the two sides, so itemSide 120 with thumbSize 150 gives
        // 120-pixel tiles and a 120×120 thumbnail.
        this.thumbSize = Math.min(itemSide, thumbSize);
        this.context = context;
        this.maxIndex = maxIndex;
        // This has to run after thumbSize is assigned, because the thumbnail is cropped to that
        // size.
        updateBitmap(bitmap);
    }

    public void setValueListener(OnValueChangeListener listener) {
        this.valueListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void updateBitmap(Bitmap bitmap) {
        // extractThumbnail scales and centre-crops the bitmap to a thumbSize square, so photos of
        // any aspect ratio fill the tile.
        thumbnail = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);
        notifyDataSetChanged();
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(thumbSize, thumbSize));
        view.setPadding(6, 6, 6, 6);
        return new TileHolder(view);
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        // mutate() gives this drawable its own state, so the setAlpha below does not change other
        // drawables loaded from the same resource.
        Drawable effect = ContextCompat.getDrawable(context, ids[position]).mutate();
        // At 160 of 255 the effect lets the thumbnail show through beneath it.
        effect.setAlpha(160);
        view.setImageDrawable(new LayerDrawable(new Drawable[]{new BitmapDrawable(context.getResources(), thumbnail), effect}));
        view.setBackgroundColor(position == selectedIndex ? selectedColor : backgroundColor);
        // The position is read from the holder when the tap happens, not captured at bind time, so
        // it stays right after the items shift.
        view.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
    }

    public void onItemClick(int position) {
        // With maxIndex 3 and StickerResources not initialized, taps on positions 4 and up end
        // here: the selection and valueListener are left untouched.
        if (!StickerResources.initialized && position > maxIndex) {
            positionListener.onPositionChanged(position);
            return;
        }
        setSelectedIndex(position);
        if (valueListener != null) {
            valueListener.onValueChanged(position);
        }
        // positionListener is called without a null check, unlike valueListener, so the
        // constructor must be given a listener.
        positionListener.onPositionChanged(position);
    }

    @Override
    public int getItemCount() {
        return ids.length;
    }

    public static class TileHolder extends RecyclerView.ViewHolder {
        public TileHolder(View itemView) {
            super(itemView);
        }
    }
}
