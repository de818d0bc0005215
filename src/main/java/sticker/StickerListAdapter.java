/*
 * Binds a list of sticker items to grid cells. A cell shows the item's drawable resource when it
 * has one, and otherwise Picasso loads the item's asset path into it. The cell at position
 * selectedId is marked selected. The list and selectedId are public fields read at bind time, so
 * changes to them appear only after the caller notifies the adapter.
 */
package sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import hairstyes.color.changer.R;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;

import java.util.List;

/** A grid of stickers (drawable or asset pictures); the item at selectedId is drawn selected. */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerHolder> {
    public List<StickerGridItem> stickerList;
    public Context context;
    /**
     * Compared with the adapter position, not with anything stored in an item, so a value outside
     * 0..size-1 (for example -1) selects no cell.
     */
    public int selectedId;

    public StickerListAdapter(List<StickerGridItem> stickerList, Context context, int selectedId) {
        this.stickerList = stickerList;
        this.context = context;
        this.selectedId = selectedId;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerHolder(LayoutInflater.from(context).inflate(R.layout.iitem_sticker_list, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        StickerGridItem item = stickerList.get(position);
        // A resId of -1 marks an item backed by an asset file; any other value is used as a
        // drawable resource id.
        if (item.resId != -1) {
            holder.image.setImageResource(item.resId);
        } else {
            Picasso.get().load("file:///android_asset/" + item.getPathAssets()).into(holder.image);
        }
        // This is set on every bind, including to false, because a recycled holder can still carry
        // the selected state of the position it showed before.
        holder.itemView.setSelected(position == selectedId);
    }

    @Override
    public int getItemCount() {
        return stickerList.size();
    }

    public static class StickerHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public StickerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_sticker);
        }
    }
}
