/*
 * Reuses StickerListAdapter's item binding for a sticker grid, but hides the imvEditText layout on
 * every bound item.
 */
package app.collection;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import hairstyes.color.changer.R;

import hairstyle.changer.color.support.source.presenter.StickerGridItem;

import java.util.List;

import sticker.StickerListAdapter;

public class StickerGridAdapter extends StickerListAdapter {

    public StickerGridAdapter(List<StickerGridItem> stickerList, Context context, int selectedId) {
        super(stickerList, context, selectedId);
    }

    @Override
    public void onBindViewHolder(StickerListAdapter.StickerHolder holder, int position) {
        // The base binding runs first and the hide comes after it, so it wins. It has to run on
        // every bind because holders are recycled between positions.
        super.onBindViewHolder(holder, position);
        ((RelativeLayout) holder.itemView.findViewById(R.id.imvEditText)).setVisibility(View.GONE);
    }
}
