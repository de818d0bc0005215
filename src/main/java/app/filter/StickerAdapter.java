/*
 * Shows sticker thumbnails in a RecyclerView. Each cell uses one shared layout size, 1.3 times the
 * sticker size wide, and Picasso loads the image from assets or from a file by the item's type.
 * One selected position is highlighted, and a cell click reports its adapter position to the
 * listener.
 */
package app.filter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import hairstyes.color.changer.R;

import hairstyle.changer.color.support.source.presenter.StickerGridItem;

import display.DisplayUtils;

import p4.OnItemClickListener;

import java.io.File;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    /**
     * Used by the view holder's click handler to reach the listener.
     */
    public static OnItemClickListener getListener(StickerAdapter stickerAdapter) {
        return stickerAdapter.listener;
    }

    /**
     * -1 means nothing is selected.
     */
    public int selectedPosition = -1;
    public List<StickerGridItem> items;
    public Context context;
    public OnItemClickListener listener;
    public LinearLayout.LayoutParams itemLayoutParams;

    public void setItems(List<StickerGridItem> items) {
        this.items = items;
    }

    public StickerAdapter(List<StickerGridItem> items, Context context,
                          OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        // For example, a sticker size of 100 gives cells 130 wide and 100 high.
        itemLayoutParams = new LinearLayout.LayoutParams((int) (1.3 * DisplayUtils.getStickerSize()), DisplayUtils.getStickerSize());
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        StickerGridItem item = items.get(position);
        // Holders are recycled, so the pending load is cancelled and the old image cleared before
        // a new load begins.
        Picasso.get().cancelRequest(StickerViewHolder.getImageView(holder));
        StickerViewHolder.getImageView(holder).setImageDrawable(null);
        // Type 0 reads the pathAssets field, type 2 loads a file only when it exists and otherwise
        // leaves the cell empty, and any other type uses getPathAssets. Failed loads show the
        // placeholder colour.
        if (item.getType() == 0) {
            Picasso.get().load("file:///android_asset/" + items.get(position).pathAssets).tag(context).error(R.color.place_holder_even).into(StickerViewHolder.getImageView(holder));
        } else if (item.getType() == 2) {
            //data folder
            File file = new File(item.getPath());
            if (file.exists()) {
                Picasso.get().load(Uri.fromFile(file)).tag(context).error(R.color.place_holder_even).into(StickerViewHolder.getImageView(holder));
            }
        } else {
            Picasso.get().load("file:///android_asset/" + item.getPathAssets()).tag(context).error(R.color.place_holder_even).into(StickerViewHolder.getImageView(holder));
        }
        // Both branches set a background so that a recycled cell never keeps an earlier highlight.
        if (position == selectedPosition) {
            StickerViewHolder.getImageView(holder).setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            StickerViewHolder.getImageView(holder).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View recyclerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iitem_sticker, viewGroup, false);
        // Every cell shares this one LayoutParams instance built in the constructor.
        recyclerView.setLayoutParams(itemLayoutParams);
        recyclerView.setPadding(0, 0, 0, 0);
        return new StickerViewHolder(recyclerView);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;


        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1), and that value
                    // is passed on unchanged.
                    getListener(StickerAdapter.this).onItemClick(getAdapterPosition());
                }
            });
        }

        public static ImageView getImageView(StickerViewHolder holder) {
            return holder.imageView;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /*
     *  action select item sticker select
     * */
    public void setSelectedPosition(int position) {
        // Rebinds the old selection before moving it. An out-of-range position leaves
        // selectedPosition as it was: with 5 items, selected 3, and a call with 10, item 3 is
        // rebound and stays highlighted.
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            notifyItemChanged(selectedPosition);
        }

        if (position >= 0 && position < items.size()) {
            selectedPosition = position;
            notifyItemChanged(position);
        }
    }
}
