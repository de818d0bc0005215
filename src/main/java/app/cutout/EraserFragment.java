package app.cutout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.blur.UndoListener;
import app.blur.UndoStateListener;
import hairstyes.color.changer.R;
import tools.EraserHost;

/**
 * The eraser tab of the cut-out and blur editors: brush size and hardness sliders, erase, restore
 * and zoom tools, undo and redo. Its controller (the editor) does the work; the view being edited
 * reports through UndoStateListener whether undo and redo can run, possibly before this fragment's
 * views exist, so the states are kept and applied when they do.
 */
public class EraserFragment extends Fragment implements EraserHost, UndoStateListener {
    public EraserController controller;
    public UndoListener undoRedoListener;
    public int size;
    public int hardness;
    public boolean undoEnabled;
    public boolean redoEnabled;
    public View eraseButton;
    public View restoreButton;
    public View zoomButton;
    public View undoButton;
    public View redoButton;

    public static EraserFragment newInstance(int size, int hardness) {
        EraserFragment fragment = new EraserFragment();
        fragment.size = size;
        fragment.hardness = hardness;
        return fragment;
    }

    /** Sets the editor that receives the tool changes, and hands it this fragment as its undo state view. */
    public void setController(EraserController controller) {
        this.controller = controller;
        controller.attachView(this);
    }

    public void setUndoRedoListener(UndoListener listener) {
        undoRedoListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ifragment_eraser, container, false);
        eraseButton = root.findViewById(R.id.btn_erase);
        restoreButton = root.findViewById(R.id.btn_restore);
        zoomButton = root.findViewById(R.id.btn_zoom);
        undoButton = root.findViewById(R.id.btn_undo);
        redoButton = root.findViewById(R.id.btn_redo);
        eraseButton.setOnClickListener(this::selectTool);
        restoreButton.setOnClickListener(this::selectTool);
        zoomButton.setOnClickListener(this::selectTool);
        undoButton.setOnClickListener(v -> undoRedoListener.undo());
        redoButton.setOnClickListener(v -> undoRedoListener.redo());
        bindSeekBar(root.findViewById(R.id.seekbar_size), true);
        bindSeekBar(root.findViewById(R.id.seekbar_hardness), false);
        setUndoEnabled(undoEnabled);
        setRedoEnabled(redoEnabled);
        // The views being edited start in erase mode; the brush paints from the start.
        controller.setToolIconsEnabled(true);
        markSelected(eraseButton);
        return root;
    }

    public final void bindSeekBar(SeekBar seekBar, boolean isSize) {
        seekBar.setProgress(isSize ? size : hardness);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (isSize) {
                    size = progress;
                    controller.setSize(progress);
                } else {
                    hardness = progress;
                    controller.setHardness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (isSize) {
                    controller.onSizeTouchEnd();
                } else {
                    controller.onHardnessTouchEnd();
                }
            }
        });
    }

    /** Erase and restore paint with the brush; zoom lets the fingers move and scale the picture instead. */
    public final void selectTool(View tool) {
        controller.setToolIconsEnabled(tool != zoomButton);
        if (tool == eraseButton) {
            controller.selectEraser();
        } else if (tool == restoreButton) {
            controller.selectRedraw();
        }
        markSelected(tool);
    }

    public final void markSelected(View tool) {
        eraseButton.setSelected(tool == eraseButton);
        restoreButton.setSelected(tool == restoreButton);
        zoomButton.setSelected(tool == zoomButton);
    }

    @Override
    public void reset() {
        setUndoEnabled(false);
        setRedoEnabled(false);
        if (eraseButton != null) {
            markSelected(eraseButton);
        }
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        undoEnabled = enabled;
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        redoEnabled = enabled;
        if (redoButton != null) {
            redoButton.setEnabled(enabled);
        }
    }

    public interface EraserController {
        void onHardnessTouchEnd();

        void onSizeTouchEnd();

        void selectRedraw();

        void setToolIconsEnabled(boolean enabled);

        void setHardness(int value);

        void attachView(UndoStateListener view);

        void selectEraser();

        void setSize(int value);
    }
}
