/*
 * The sticker page's list: the bundled stickers and those in the app's "/s/" folder, one
 * thumbnail each; a tap hands the item to the StickerListener, which adds it to the canvas.
 */
package frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.image.ImageUtils;
import app.sticker.callback.StickerListener;
import app.ui.StickerProvider;
import hairstyes.color.changer.R;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.StickerHolder> {
    public final Context context;
    public final StickerListener listener;
    public final List<StickerGridItem> items = new ArrayList<>();
    public int selectedPosition = -1;

    public FrameAdapter(Context context, StickerListener listener) {
        this.context = context;
        this.listener = listener;
        refresh();
    }

    /**
     * Reloads the bundled and downloaded stickers, for example after the shop finished a download.
     */
    public void refresh() {
        items.clear();
        items.addAll(StickerProvider.getStickers(context));
        File[] folders = ImageUtils.getOrCreateDir(context, "/s/", "").listFiles();
        if (folders != null) {
            for (File folder : folders) {
                addFolder(folder);
            }
        }
        notifyDataSetChanged();
    }

    public void addFolder(File folder) {
        File[] files = folder.isDirectory() ? folder.listFiles() : new File[]{folder};
        if (files == null) {
            return;
        }
        for (File file : files) {
            StickerGridItem item = new StickerGridItem(-1, file.getAbsolutePath());
            item.setType(0);
            items.add(item);
        }
    }

    /**
     * Index of the first item whose path contains path, or -1.
     */
    public int findItemIndex(String path) {
        for (int i = 0; path != null && i < items.size(); i++) {
            if (items.get(i).getPathAssets().contains(path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks the item at position and hands it to the listener; out of range does nothing.
     */
    public void selectItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
        listener.onStickerSelected(items.get(position), position);
    }

    /**
     * Adds the stickers of a pack folder of "/s/" (or a single file) that the shop named.
     */
    public void addItem(String path) {
        int before = items.size();
        File file = new File(path);
        addFolder(file.isAbsolute() ? file : new File(ImageUtils.getOrCreateDir(context, "/s/", ""), path));
        notifyItemRangeInserted(before, items.size() - before);
    }

    @NonNull
    @Override
    public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerHolder(LayoutInflater.from(context).inflate(R.layout.iitem_frame_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StickerHolder holder, int position) {
        holder.thumbnail.setImageBitmap(loadThumbnail(items.get(position)));
        holder.thumbnail.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> selectItem(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Bitmap loadThumbnail(StickerGridItem item) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        if (item.getType() != 3) {
            return BitmapFactory.decodeFile(item.getPathAssets(), options);
        }
        try (InputStream in = context.getAssets().open(item.getPathAssets())) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static class StickerHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public StickerHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imv_sticker_thumb);
        }
    }
}
