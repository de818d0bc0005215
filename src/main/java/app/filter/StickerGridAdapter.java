/*
 * Binds a list of StickerGridItem entries to image cells in a RecyclerView, loads each image with
 * Picasso and marks one selected position. Two lists are kept: allItems is the full set and
 * displayedItems is what the grid shows. The Filter narrows allItems by package name and swaps the
 * result into displayedItems. Display flags set before binding shape every Picasso request, and
 * optional click listeners receive the bound item and its position.
 */
package app.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import hairstyes.color.changer.R;

import hairstyle.changer.color.support.source.presenter.StickerGridItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.StickerViewHolder> implements Filterable {

    /**
     * Starts as the same list object as allItems. getItemCount, getItem and binding all read this
     * list, so positions refer to the filtered view.
     */
    public List<StickerGridItem> displayedItems;
    public List<StickerGridItem> allItems;
    public ItemClickListener itemClickListener;
    public Context context;
    public int layoutResId;
    /**
     * Pixel sizes forced onto the image view; 0 or less keeps the size from the layout. They are
     * read only when holders are created.
     */
    public float itemWidth, itemHeight;
    public boolean showBackground, fetchImages, dimmed, animateImages, roundedCorners;
    public int cornerRadius;
    /**
     * -1 means no selection; binding shows the selected marker only at this index.
     */
    public int selectedPosition = -1;
    /**
     * A color resource id, not a color value, used as placeholder and background when the item
     * gives no color.
     */
    public int tintColor = R.color.red_main;
    public ItemListClickListener itemListClickListener;
    public boolean highlightEnabled = false;

    public StickerGridAdapter(List<StickerGridItem> allElements, Context context, final int layoutResId) {
        this.showBackground = true;
        this.fetchImages = true;

        this.displayedItems = allElements;
        this.allItems = allElements;
        this.context = context;
        this.layoutResId = layoutResId;
        cornerRadius = (int) context.getResources().getDimension(R.dimen.radius_item_main_list);
    }

    private void dispatchItemListClick(final StickerGridItem item, final int index, final View v) {
        this.itemListClickListener.onItemListClick(item, this.displayedItems, index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence filterPattern) {
                // Each pass starts from allItems, not displayedItems, so adding or removing
                // characters both work. Matching is a case-insensitive substring test on the
                // package name: "Hair" keeps "my.hairpack" and drops "my.eyes". An empty pattern
                // returns allItems itself.
                String charString = filterPattern.toString();
                List<StickerGridItem> result;
                if (charString.isEmpty()) {
                    result = StickerGridAdapter.this.allItems;
                } else {
                    List<StickerGridItem> filteredList = new ArrayList<>();
                    for (StickerGridItem row : StickerGridAdapter.this.allItems) {
                        if (row.getPackageName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }

                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence,FilterResults filterResults) {
                // Android runs this on the main thread after performFiltering finishes, so the
                // list swap and full refresh happen where the RecyclerView may be touched.
                StickerGridAdapter.this.displayedItems = (ArrayList) filterResults.values;
                StickerGridAdapter.this.notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return this.displayedItems.size();
    }

    public StickerGridItem getItem(final int position) {
        return this.displayedItems.get(position);
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        final StickerGridItem item = this.displayedItems.get(position);
        // Type 4 cells are blanked. The pending load for this reused view is cancelled first, so
        // an earlier request cannot fill it later, and the click listener is cleared.
        if (item.getType() == 4) {
            Picasso.get().cancelRequest(StickerViewHolder.getFrameImage(holder));
            StickerViewHolder.getFrameImage(holder).setImageDrawable(null);
            StickerViewHolder.getFrameImage(holder).setOnClickListener(null);
            return;
        }
        // The source depends on type: 1 loads the review URL; 0 loads a drawable id, or else the
        // asset path as a file; 2 loads the local file if it exists, or else the review URL; 3
        // loads an asset URI. Other types, or type 0 with no id and an empty path, leave creator
        // null and load nothing.
        RequestCreator creator = null;
        if (item.getType() == 1) {
            creator = Picasso.get().load(item.getReviewUrl());
        } else if (item.getType() == 0) {
            if (item.resId != -1) {
                creator = Picasso.get().load(item.resId);
            } else if (!item.getPathAssets().isEmpty()) {
                creator = Picasso.get().load(new File(item.getPathAssets()));
            }
        } else if (item.getType() == 2) {
            File imgFile = new File(item.getPath());
            if (imgFile.exists()) {
                creator = Picasso.get().load(Uri.fromFile(imgFile));
            } else {
                creator = Picasso.get().load(item.getReviewUrl());
            }
        } else if (item.getType() == 3) {
            creator = Picasso.get().load("file:///android_asset/" + item.getPathAssets());
        }
        if (creator != null) {

            // The item color wins when it parses. An empty color keeps tintColor, and an
            // unparsable one switches to main_default_tint_icon. For example, "#FF0000" gives a
            // red ColorDrawable placeholder and background.
            int tintRes = this.tintColor;
            Integer parsedColor = null;
            try {
                if (!TextUtils.isEmpty(item.getColorItemViewPager())) {
                    parsedColor = Color.parseColor(item.getColorItemViewPager());
                }
            } catch (Exception e) {
                tintRes = R.color.main_default_tint_icon;
            }

            // Placeholder and error image share the same color. Tagging with the context lets
            // Picasso pause or cancel these requests together.
            if (parsedColor != null) {
                ColorDrawable tint = new ColorDrawable(parsedColor);
                creator.placeholder(tint).tag(context).error(tint);
            } else {
                creator.placeholder(tintRes).tag(context).error(tintRes);
            }
            if (this.showBackground) {
                if (parsedColor != null) {
                    StickerViewHolder.getFrameImage(holder).setBackgroundColor(parsedColor);
                } else {
                    StickerViewHolder.getFrameImage(holder).setBackgroundResource(tintRes);
                }
            }
            if (this.roundedCorners) {
                creator.transform(new RoundedCornersTransformation(this.cornerRadius, 0));
            }
            // animateImages takes priority: it caps the width at 400 px, keeps the height in
            // proportion and leaves smaller images as they are. Otherwise fetchImages fits the
            // view and crops the center. With both flags off, the image loads at full size.
            if (this.animateImages) {
                creator.resize(400, 0).onlyScaleDown();
            } else if (this.fetchImages) {
                creator.fit().centerCrop();
            }

            creator.into(StickerViewHolder.getFrameImage(holder));
        }
        // The position is captured at bind time. If both listeners are set, the second
        // setOnClickListener replaces the first, so only itemListClickListener is called.
        if (this.itemClickListener != null) {
            StickerViewHolder.getFrameImage(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StickerGridAdapter.this.itemClickListener.onItemClick(item, position);
                }
            });
        }
        if (this.itemListClickListener != null) {
            StickerViewHolder.getFrameImage(holder).setOnClickListener(v -> dispatchItemListClick(item, position, v));
        }
        // The marker view is optional in the layout, so null is skipped. Visibility is set both
        // ways because holders are reused for other positions.
        if (StickerViewHolder.getSelectedImage(holder) != null) {
            if (position == this.selectedPosition) {
                StickerViewHolder.getSelectedImage(holder).setVisibility(View.VISIBLE);
            } else {
                StickerViewHolder.getSelectedImage(holder).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public StickerGridAdapter.StickerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
        final StickerViewHolder holder = new StickerViewHolder(view);
        holder.resize((int) this.itemWidth, (int) this.itemHeight);
        return holder;
    }

    public void setItemClickListener(final ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setShowBackground(final boolean showBackground) {
        this.showBackground = showBackground;
    }

    public void setFetchImages(final boolean fetchImages) {
        this.fetchImages = fetchImages;
    }

    public void setDimmed(final boolean dimmed) {
        this.dimmed = dimmed;
    }

    public void setRoundedCorners(final boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    /**
     * Both the new and the old index are rebound so the marker moves. A negative value skips its
     * notify, so passing -1 clears the selection. For example, moving from 3 to 5 rebinds 5, then
     * 3.
     */
    public void setSelectedPosition(final int newPosition) {
        final int oldPosition = this.selectedPosition;
        this.selectedPosition = newPosition;
        if (newPosition >= 0) {
            notifyItemChanged(newPosition);
        }
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition);
        }
    }

    public interface ItemListClickListener {
        void onItemListClick(final StickerGridItem item, final List<StickerGridItem> itemList, final int position);
    }

    public interface ItemClickListener {
        void onItemClick(final StickerGridItem item, final int position);
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView frameImage;

        public ImageView selectedImage;

        public StickerViewHolder(View itemView) {
            super(itemView);
            frameImage = itemView.findViewById(R.id.imv_item_sticker_frame);

            selectedImage = itemView.findViewById(R.id.imv_item_selected);
        }

        public static ImageView getFrameImage(final StickerViewHolder holder) {
            return holder.frameImage;
        }

        public static ImageView getSelectedImage(final StickerViewHolder holder) {
            return holder.selectedImage;
        }

        /**
         * Only positive sizes override the layout params, which are changed in place.
         */
        public void resize(final int itemWidth, final int itemHeight) {
            if (itemWidth > 0) {
                this.frameImage.getLayoutParams().width = itemWidth;
            }
            if (itemHeight > 0) {
                this.frameImage.getLayoutParams().height = itemHeight;
            }
        }
    }
}
