/*
 * Glitch panel: the photo on an EffectPreviewView with a button per effect (RGB split, slices,
 * zoom, scan lines, sweep, wave) and a strength slider; done hands the rendered bitmap to the
 * callback, back closes without a result.
 */
package glitch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.brush.EffectPreviewView;
import app.filter.EditorFragment;
import hairstyes.color.changer.R;

public class GlitchFragment extends Fragment {
    /**
     * Button i is labelled i + 1 and passes MODES[i] to setMode, so the fifth button, labelled 5,
     * sends 13, not 5.
     */
    public static final int[] MODES = {0, 1, 2, 3, 13, 15, 16, 18, 19};
    /**
     * Read only in onCreateView, so it must be set before the view is created; setting it later
     * doesn't reach a preview that already exists.
     */
    public Bitmap sourceBitmap;
    /**
     * Must be set before done or back is tapped, since both call it directly.
     */
    public EditorFragment.EditCallback callback;
    public EffectPreviewView previewView;

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    public void setCallback(EditorFragment.EditCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ifragment_glitch, container, false);
        previewView = new EffectPreviewView(requireContext(), sourceBitmap);
        ((FrameLayout) view.findViewById(R.id.fl_glitch_preview)).addView(previewView);
        LinearLayout modes = view.findViewById(R.id.ll_glitch_modes);
        for (int i = 0; i < MODES.length; i++) {
            // Copied into a local for each pass so that each click listener keeps its own mode.
            int mode = MODES[i];
            Button button = new Button(requireContext());
            button.setText(getString(R.string.glitch_effect, i + 1));
            button.setOnClickListener(v -> previewView.setMode(mode));
            modes.addView(button);
        }
        ((SeekBar) view.findViewById(R.id.skb_glitch_strength)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, whether the user or code made it, passes the raw progress value
                // straight to the preview.
                previewView.setTranslateValues(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The result is read when done is tapped, so it carries the mode and strength chosen last.
        view.findViewById(R.id.btn_glitch_done).setOnClickListener(v -> callback.onApply(previewView.getResultBitmap()));
        view.findViewById(R.id.btn_glitch_back).setOnClickListener(v -> dismiss());
        return view;
    }

    /**
     * Closes the panel without a result.
     */
    public void dismiss() {
        // false tells the callback that no result is being applied.
        callback.onFinish(false);
    }
}
