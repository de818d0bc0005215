/*
 * Inflates the border-bitmap layout and nothing more. The callback interface is empty, and the
 * reset, bitmap-ready and callback-setter methods have empty bodies, so calling them changes no
 * state.
 */
package app.effect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BorderBitmapFragment extends Fragment {


    public interface BorderCallback {
    }

    public static BorderBitmapFragment newInstance() {
        return new BorderBitmapFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot returns the view unattached, so the fragment manager can
        // add it to the container itself.
        return inflater.inflate(hairstyes.color.changer.R.layout.ifragment_border_bitmap, container, false);
    }

    public void reset() {
    }

    public void onBitmapReady(Bitmap bitmap) {
    }

    public void setBorderCallback(BorderCallback callback) {
    }


}
