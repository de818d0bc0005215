/*
 * RecyclerView adapter that shows a grid of sticker thumbnails with optional labels and a
 * selection mask. Picasso loads thumbnails from the asset folder for type 3 items, and from a
 * local file or a preview URL for type 0; other types get no image load. setSelectedPosition
 * redraws only the old and new rows, while changeSelection updates the fields and reports to the
 * SelectionListener without redrawing. Taps on a thumbnail go to the ItemClickListener, which must
 * be set before any tap.
 */
package brushes.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import hairstyes.color.changer.R;

import hairstyle.changer.color.support.source.presenter.StickerGridItem;

import java.io.File;
import java.util.List;

import app.filter.StickerGridAdapter;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    public final Context context;
    /**
     * When false the label container is made INVISIBLE, which keeps its space so rows keep the
     * same height.
     */
    public boolean showText = false;
    /**
     * Read by adapter position, so once set it must be at least as long as items or binding
     * throws.
     */
    public List<String> labels;
    /**
     * -1 means nothing is selected; previousPosition holds the selection before the last change.
     */
    public int selectedPosition = -1;
    public int previousPosition = -1;

    public int layoutId;


    public StickerGridAdapter.ItemClickListener itemClickListener;
    public SelectionListener selectionListener;
    public final List<StickerGridItem> items;

    public StickerAdapter(List<StickerGridItem> items, Context context, boolean showText, int layoutId) {
        this.items = items;
        this.context = context;
        this.showText = showText;
        this.layoutId = layoutId;
    }



    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        StickerGridItem item = items.get(position);
        // Load Thumbnail:
        Picasso.get().cancelRequest(holder.thumbnail);
        holder.thumbnail.setImageDrawable(null);
        if(item.getType() == 3){
            Picasso.get().load("file:///android_asset/" + item.getPathAssets()).resize(400, 0).onlyScaleDown().into(holder.thumbnail);
        }else if(item.getType() == 0){
            // Use the local file when present, otherwise fall back to the preview URL
            if (new File(item.getPathAssets()).exists()) {
                Picasso.get().load(new File(item.getPathAssets())).resize(400, 0).onlyScaleDown().into(holder.thumbnail);
            } else if (!TextUtils.isEmpty(item.getReviewUrl())) {
                Picasso.get().load(item.getReviewUrl()).resize(400, 0).onlyScaleDown().into(holder.thumbnail);
            }
        }

        // Load title (optional):
        if (labels != null) {
            holder.title.setText(labels.get(position));
        }
        if (this.showText){

            holder.textContainer.setVisibility(View.VISIBLE);
        }else{
            holder.textContainer.setVisibility(View.INVISIBLE);

        }
        // The mask is recomputed on every bind, which is why a selection change must also redraw
        // the previously selected row.
        if (position == selectedPosition) {
            holder.selectMask.setVisibility(View.VISIBLE);
        } else {
            holder.selectMask.setVisibility(View.INVISIBLE);
        }
        // The listener is rebuilt on each bind and captures the item and position of that bind.
        holder.thumbnail.setOnClickListener(view -> {
            onItemClick(item, position, view);

        });
    }

    @Override
    public @NonNull StickerViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        // Inflating with attach set to false uses the parent's layout params; RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(context)
                .inflate(layoutId, parent, false);

        return new StickerViewHolder(view);
    }


    public void setItemClickListener(StickerGridAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Example: moving from 2 to 5 redraws rows 2 and 5; a side equal to -1 is skipped.
     */
    public void setSelectedPosition(int selectedPosition) {
        previousPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if (previousPosition >= 0)
            notifyItemChanged(previousPosition);
        if (this.selectedPosition >= 0)
            notifyItemChanged(this.selectedPosition);

    }

    /**
     * Calls itemClickListener without a null check, so setItemClickListener must be called before
     * any tap.
     */
    private void onItemClick(StickerGridItem item, int position, View view) {
        itemClickListener.onItemClick(item, position);
    }

    /**
     * No rows are redrawn here; only the SelectionListener, when set, learns of the change.
     */
    public void changeSelection(int selectionItem) {
        previousPosition = selectedPosition;
        selectedPosition = selectionItem;
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(previousPosition, selectedPosition);
        }
    }


    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView title;

        public RelativeLayout textContainer;

        public RelativeLayout selectMask;

        public StickerViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imvCover);
            // The inflated layout needs a view with the id title before labels are set.
            title = view.findViewById(R.id.title);
            textContainer = view.findViewById(R.id.llText);
            selectMask = view.findViewById(R.id.maskSelect);

        }
    }

    public interface SelectionListener {
        void onSelectionChanged(int previousPosition, int nextPosition);
    }
}
