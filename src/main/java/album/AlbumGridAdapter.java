/*
 * Feeds a grid RecyclerView with one square ImageView per GridViewItem. Each bind starts a
 * BitmapLoadTask for the photo at GridViewItem.THUMB_SIZE unless cancelPotentialWork returns false
 * for the view. The view shows a TaskDrawable built around the new task until the load finishes.
 * Taps are forwarded with the holder's current adapter position.
 */
package album;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.effect.BitmapLoadTask;
import hairstyle.changer.color.imageloader.state.entity.GridViewItem;

import java.util.List;

/** Square thumbnails of an album's photos, each loaded off the main thread by a BitmapLoadTask. */
public class AlbumGridAdapter extends RecyclerView.Adapter<AlbumGridAdapter.PhotoHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public Activity activity;
    public List<GridViewItem> items;
    public OnItemClickListener listener;

    public AlbumGridAdapter(Activity activity, List<GridViewItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(activity);
        // The parent must use a GridLayoutManager or this cast throws. With a 1080 px wide grid of
        // 3 columns each cell is 360 px square; before layout the width is 0 and the side falls
        // back to half of THUMB_SIZE.
        int columns = ((GridLayoutManager) ((RecyclerView) parent).getLayoutManager()).getSpanCount();
        int side = parent.getWidth() > 0 ? parent.getWidth() / columns : GridViewItem.THUMB_SIZE / 2;
        view.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        // Keys start at 1, so position 0 uses key 1 and position 4 uses key 5.
        long key = position + 1;
        // A new task starts only when this returns true; otherwise the view keeps its current
        // load.
        if (BitmapLoadTask.cancelPotentialWork(key, view)) {
            BitmapLoadTask task = new BitmapLoadTask(activity, view, items.get(position), false, GridViewItem.THUMB_SIZE);
            // The placeholder is set before execute, so the view holds the drawable built on this
            // task before any result can come back.
            view.setImageDrawable(new BitmapLoadTask.TaskDrawable(activity.getResources(), null, task));
            task.execute(key);
        }
        view.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, so it reflects moves made after this bind.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class PhotoHolder extends RecyclerView.ViewHolder {
        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }
}
