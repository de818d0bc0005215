/*
 * Full-screen frame picker: the frames of the asset packs under "frames" (or of one pack) and of
 * the app's "/f/" folder are listed over a preview of the photo; the chosen frame is drawn on the
 * preview, and confirming puts it over the editor's image before the callback closes the panel.
 */
package frameimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.filter.StickerGridAdapter;
import app.image.ImageUtils;
import hairstyes.color.changer.R;
import hairstyle.changer.color.imageloader.FrameEditorActivity;
import hairstyle.changer.color.support.source.presenter.StickerGridItem;

public class FrameImageFragment extends Fragment {

    public interface Callback {
        void onFinish(boolean isSuccess);
    }

    public Callback callback;
    public Bitmap previewBitmap;
    public String packageName;
    public List<StickerGridItem> items = new ArrayList<>();
    public int selectedPosition = -1;
    public Bitmap frameBitmap;
    public ImageView previewImage;
    public ImageView frameImage;
    public StickerGridAdapter adapter;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        this.previewBitmap = bitmap;
        if (previewImage != null) {
            previewImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Limits the list to the frames of one pack of "frames".
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
        reloadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ifragment_frame_image, container, false);
        previewImage = view.findViewById(R.id.imv_frame_image_preview);
        frameImage = view.findViewById(R.id.imv_frame_image_frame);
        previewImage.setImageBitmap(previewBitmap);
        frameImage.setImageBitmap(frameBitmap);
        RecyclerView list = view.findViewById(R.id.rcv_frame_image_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        if (items.isEmpty()) {
            items.addAll(loadItems());
        }
        adapter = new StickerGridAdapter(items, getContext(), R.layout.iitem_overlay_pattern);
        adapter.setItemClickListener((item, position) -> setSelectedPosition(position));
        list.setAdapter(adapter);
        view.findViewById(R.id.btn_frame_image_done).setOnClickListener(v -> confirmFrame());
        view.findViewById(R.id.btn_frame_image_back).setOnClickListener(v -> callback.onFinish(false));
        return view;
    }

    public List<StickerGridItem> loadItems() {
        List<StickerGridItem> list = new ArrayList<>();
        try {
            String[] packs = packageName != null ? new String[]{packageName} : requireContext().getAssets().list("frames");
            for (String pack : packs) {
                for (String name : requireContext().getAssets().list("frames/" + pack)) {
                    StickerGridItem item = new StickerGridItem(-1, "frames/" + pack + "/" + name);
                    item.setType(3);
                    list.add(item);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        File[] files = ImageUtils.getOrCreateDir(requireContext(), "/f/", "").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            StickerGridItem item = new StickerGridItem(-1, files[i].getAbsolutePath());
            item.setType(0);
            list.add(item);
        }
        return list;
    }

    /**
     * Lists the frames again, for example after the shop downloaded a pack.
     */
    public void reloadItems() {
        items.clear();
        if (getContext() != null) {
            items.addAll(loadItems());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws the frame at position over the preview; out of range does nothing.
     */
    public void setSelectedPosition(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        selectedPosition = position;
        frameBitmap = loadFrame(items.get(position));
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
        if (frameImage != null) {
            frameImage.setImageBitmap(frameBitmap);
        }
    }

    /**
     * Chooses the frame the shop returned, listing it first if it is not listed yet.
     */
    public void applySticker(String path) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPathAssets().contains(path)) {
                setSelectedPosition(i);
                return;
            }
        }
        StickerGridItem item = new StickerGridItem(-1, path);
        item.setType(new File(path).isAbsolute() ? 0 : 3);
        items.add(0, item);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setSelectedPosition(0);
    }

    /**
     * Puts the chosen frame over the editor's image, then closes through the callback.
     */
    public void confirmFrame() {
        if (frameBitmap != null) {
            ((FrameEditorActivity) requireActivity()).applyBitmap(frameBitmap, selectedPosition);
        }
        callback.onFinish(frameBitmap != null);
    }

    public Bitmap loadFrame(StickerGridItem item) {
        if (item.getType() != 3) {
            return BitmapFactory.decodeFile(item.getPathAssets());
        }
        return ((FrameEditorActivity) requireActivity()).loadAssetBitmap(item.getPathAssets());
    }
}
