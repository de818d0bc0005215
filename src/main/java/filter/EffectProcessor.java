/*
 * Panel of the picture-in-picture effect: it shows the working bitmap that applyEffect gives it,
 * with the chosen parameter, until it is dismissed.
 */
package filter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bramerel.frame.collageFunction.helper.Parameter;

public class EffectProcessor extends Fragment {
    public Bitmap bitmap;
    public Parameter parameter;
    public ImageView preview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = new ImageView(inflater.getContext());
        preview.setImageBitmap(bitmap);
        return preview;
    }

    public void applyEffect(Bitmap bitmap, Parameter parameter) {
        this.bitmap = bitmap;
        this.parameter = new Parameter(parameter);
        if (preview != null) {
            preview.setImageBitmap(bitmap);
        }
    }

    /**
     * Clicks the host does not handle itself; this panel has no buttons of its own.
     */
    public void myClickHandler(View view) {
    }

    /**
     * The panel keeps no inner page, so back is left to the host.
     */
    public boolean handleBackPress() {
        return false;
    }

    public void dismiss() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
