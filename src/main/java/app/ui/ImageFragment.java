/*
 * Builds its view in code as a RoundedImageView whose padding, corner radius and image all come
 * from the argument bundle. newInstance creates that bundle and setImageResId adds to it, so
 * setImageResId needs a fragment made by newInstance and must run before the view is created.
 * Without it, Bundle.getInt returns its default of 0 for the image.
 */
package app.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * One slide of the home slider: its image, padded and with rounded corners (both in dp), and a
 * tap reported to the listener.
 */
public class ImageFragment extends Fragment {
    public interface ClickListener {
        void onClick();
    }

    /**
     * Read when the tap happens, so it can be set or replaced after the view exists; while it is
     * null, taps do nothing.
     */
    public ClickListener listener;

    public static ImageFragment newInstance(int paddingDp, int cornerRadiusDp) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // The keys "padding", "radius" and "image" are the ones onCreateView reads back.
        args.putInt("padding", paddingDp);
        args.putInt("radius", cornerRadiusDp);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setImageResId(int imageResId) {
        // getArguments returns null on a fragment not made by newInstance, and this call then
        // throws NullPointerException.
        getArguments().putInt("image", imageResId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        RoundedImageView image = new RoundedImageView(inflater.getContext());
        int padding = dp(args.getInt("padding"));
        image.setPadding(padding, padding, padding, padding);
        image.setCornerRadius(dp(args.getInt("radius")));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(args.getInt("image"));
        image.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
        return image;
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density. For example, 8 dp at density 2 gives 16
        // pixels, and the int cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
