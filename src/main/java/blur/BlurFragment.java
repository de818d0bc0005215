/*
 * Inflates a layout whose root is a SeekBar and reports its changes to a BlurListener. maxValue
 * and value are kept in the fragment, so setMaxValue must be called before the view is created to
 * take effect, and a recreated view starts from the last value.
 */
package blur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import hairstyes.color.changer.R;

/** The blur tab of the cut-out and blur editors: one strength slider. */
public class BlurFragment extends Fragment {
    public BlurListener blurListener;
    /**
     * Upper end of the slider; its range is 0 to maxValue.
     */
    public int maxValue = 100;
    public int value;

    public void setBlurListener(BlurListener listener) {
        blurListener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SeekBar seekBar = (SeekBar) inflater.inflate(R.layout.ifragment_blur, container, false);
        seekBar.setMax(maxValue);
        // Runs before the change listener is attached below, so restoring value reports nothing to
        // blurListener.
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Saved so that a new view, for example after returning from the back stack,
                // starts at the same progress.
                value = progress;
                if (blurListener != null) {
                    // Fires for changes made in code as well as drags, because fromUser is not
                    // checked.
                    blurListener.onBlurChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return seekBar;
    }

    public interface BlurListener {
        void onBlurChanged(int strength);
    }
}
