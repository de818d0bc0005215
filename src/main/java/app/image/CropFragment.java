/*
 * Hosts a crop screen: a CropImageView sized to the display wraps the supplied bitmap, and eleven
 * mode buttons switch its crop mode. onCreateView must run before onStart, because it creates
 * selectedModes. setBitmap must be called before onStart, which builds the crop view, wires every
 * button to one shared ToolClickListener and starts in mode 0. Taps go through myClickHandler,
 * which ignores rapid repeats, changes the crop mode and button styling, or reports the crop edges
 * or a cancel to the CropListener. Apply and cancel are ignored until onStart has set initialized.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.crop2.CropImageView;

import hairstyes.color.changer.R;

import java.util.ArrayList;

public class CropFragment extends Fragment {


    /**
     * Stays false until onStart has created cropView, so apply and cancel taps made earlier never touch
     * a null crop view.
     */
    public boolean initialized = false;
    public CropListener cropListener;
    public Context context;
    public Activity activity;
    /**
     * One listener is shared by all mode buttons and the action buttons; myClickHandler tells them
     * apart by view id.
     */
    public View.OnClickListener clickListener = new ToolClickListener();
    /**
     * Both strings are reset to null in onStart, so the crop view is always constructed with a null
     * firstString.
     */
    public String firstString;
    public String secondString;
    public int selectedIndex = 0;

    /**
     * Entry i holds the button with id button(i+1) and stands for crop mode i.
     */
    public Button[] modeButtons;
    /**
     * History of highlighted button indices, with the last entry being the button highlighted now.
     * It is created in onCreateView, seeded with 0 in onStart, and only ever grows.
     */
    public ArrayList<Integer> selectedModes;

    public CropImageView cropView;
    public Bitmap bitmap;


    public class ToolClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CropFragment.this.myClickHandler(v);
        }
    }

    public boolean clicksEnabled = true;
    public long lastClickTime = 0;

    public void myClickHandler(View v) {
        int id = v.getId();
        // Rapid repeated taps disable clicks for half a second
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            // The tap that trips the check is itself dropped, because the flag is read after being
            // cleared here. For example, with taps at 0 ms and 300 ms, the second is ignored and
            // clicks come back at about 800 ms.
            this.clicksEnabled = false;
            new Handler().postDelayed(() -> enableClicks(), 500L);
        }
        // Updated even for ignored taps, so every tap that follows the one before it within 500 ms
        // is dropped, whether or not that earlier tap was handled.
        lastClickTime = SystemClock.elapsedRealtime();
        if (this.clicksEnabled) {
            // Buttons 1 to 11 map to crop modes 0 to 10. Each branch sets the mode, restyles the
            // previously highlighted button, and then marks the new one.
            if (id == R.id.button1) {
                this.cropView.setMode(0);
                highlightSelected(0);
                selectButton(0);
            } else if (id == R.id.button2) {
                this.cropView.setMode(1);
                highlightSelected(1);
                selectButton(1);
            } else if (id == R.id.button3) {
                this.cropView.setMode(2);
                highlightSelected(2);
                selectButton(2);
            } else if (id == R.id.button4) {
                this.cropView.setMode(3);
                highlightSelected(3);
                selectButton(3);
            } else if (id == R.id.button5) {
                this.cropView.setMode(4);
                highlightSelected(4);
                selectButton(4);
            } else if (id == R.id.button6) {
                this.cropView.setMode(5);
                highlightSelected(5);
                selectButton(5);
            } else if (id == R.id.button7) {
                this.cropView.setMode(6);
                highlightSelected(6);
                selectButton(6);
            } else if (id == R.id.button8) {
                this.cropView.setMode(7);
                highlightSelected(7);
                selectButton(7);
            } else if (id == R.id.button9) {
                this.cropView.setMode(8);
                highlightSelected(8);
                selectButton(8);
            } else if (id == R.id.button10) {
                this.cropView.setMode(9);
                highlightSelected(9);
                selectButton(9);
            } else if (id == R.id.button11) {
                this.cropView.setMode(10);
                highlightSelected(10);
                selectButton(10);
            } else if (id == R.id.button_ok || id == R.id.button_apply_action) {
                onApplyButton();
            } else if (id == R.id.button_cancel_action) {
                onCancelButton();
            }
        }
    }

    private void enableClicks() {
        this.clicksEnabled = true;
    }

    /**
     * Text colour always changes. The selected background is applied only on API 16 and above, so
     * older devices show the selection by text colour alone.
     */
    public void selectButton(int index) {
        this.modeButtons[index].setTextColor(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.modeButtons[index].setBackground(getResources().getDrawable(R.drawable.icrop_background_color));
        }
    }

    /**
     * Clears the highlight on the last index in selectedModes, then appends the tapped button's
     * tag parsed as an int. Each tag must be a numeric string, or parseInt throws. This must run
     * before selectButton: if the same button is tapped twice, the reset here would otherwise undo
     * the new highlight.
     */
    public final void highlightSelected(int index) {
        this.modeButtons[this.selectedModes.get(this.selectedModes.size() - 1).intValue()].setBackground(getResources().getDrawable(R.drawable.iborder_linear_layout));
        this.modeButtons[this.selectedModes.get(this.selectedModes.size() - 1).intValue()].setTextColor(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        this.selectedModes.add(Integer.valueOf(Integer.parseInt((String) this.modeButtons[index].getTag())));
    }

    /**
     * Resets text colour only; backgrounds are left as they are.
     */
    public final void resetButtonColors() {
        for (int i = 0; i < this.modeButtons.length; i++) {
            this.modeButtons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.firstString = null;
        this.secondString = null;
        this.initialized = true;
        // Reserves 156 raw pixels, not dp, off the screen height; for example, a 1920 px tall
        // screen gives a crop area 1764 px high.
        int height = getResources().getDisplayMetrics().heightPixels - 156;
        if (this.cropView != null && this.cropView.getParent() != null) ((ViewGroup) this.cropView.getParent()).removeView(this.cropView);
        this.cropView = new CropImageView(this.context, firstString, getResources().getDisplayMetrics().widthPixels, height, this.bitmap, 1);
        this.cropView.setCropGridColor(ContextCompat.getColor(activity, R.color.colorAccent));
        // The crop view keeps its own size and is centred both ways in the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ((RelativeLayout) getView().findViewById(R.id.crop_view_container)).addView(this.cropView, params);
        this.modeButtons = new Button[11];
        this.modeButtons[0] = (Button) getView().findViewById(R.id.button1);
        this.modeButtons[1] = (Button) getView().findViewById(R.id.button2);
        this.modeButtons[2] = (Button) getView().findViewById(R.id.button3);
        this.modeButtons[3] = (Button) getView().findViewById(R.id.button4);
        this.modeButtons[4] = (Button) getView().findViewById(R.id.button5);
        this.modeButtons[5] = (Button) getView().findViewById(R.id.button6);
        this.modeButtons[6] = (Button) getView().findViewById(R.id.button7);
        this.modeButtons[7] = (Button) getView().findViewById(R.id.button8);
        this.modeButtons[8] = (Button) getView().findViewById(R.id.button9);
        this.modeButtons[9] = (Button) getView().findViewById(R.id.button10);
        this.modeButtons[10] = (Button) getView().findViewById(R.id.button11);
        for (Button b : this.modeButtons) {
            b.setOnClickListener(this.clickListener);
        }
        ((Button) getView().findViewById(R.id.button_ok)).setOnClickListener(this.clickListener);
        getView().findViewById(R.id.button_apply_action).setOnClickListener(this.clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(this.clickListener);
        resetButtonColors();
        if (!this.selectedModes.isEmpty()) this.modeButtons[this.selectedModes.get(this.selectedModes.size() - 1).intValue()].setBackground(getResources().getDrawable(R.drawable.iborder_linear_layout));
        selectButton(0);
        // This seed gives the first highlightSelected call an entry to clear; with an empty list,
        // size() - 1 is -1 and get throws.
        this.selectedModes.add(0);
        this.cropView.setMode(0);
    }

    public void setCropListener(CropListener listener) {
        this.cropListener = listener;
    }

    public void setBitmap(Bitmap bitmap2) {
        this.bitmap = bitmap2;
    }

    /**
     * Unlike onCancelButton, this skips the initialized check; it only needs cropListener to be
     * set.
     */
    public void cancelCrop() {
        this.cropListener.onCancel();
    }

    /**
     * Passes the four edges in whatever coordinate frame CropImageView reports them; a crop view
     * made without a photo has no edges, so Apply does nothing.
     */
    public final void onApplyButton() {
        if (this.initialized && this.cropView.topLeft != null) {
            this.cropListener.onCrop(this.cropView.getLeftPos(), this.cropView.getTopPos(), this.cropView.getRightPos(), this.cropView.getBottomPos());
        }
    }

    public final void onCancelButton() {
        if (this.initialized) {
            this.cropListener.onCancel();
        }
    }

    public interface CropListener {
        void onCancel();

        void onCrop(int left, int top, int right, int bottom);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.ifragment_crop, container, false);
        HorizontalScrollView horizontalScrollView = view.findViewById(R.id.horizontalScrollView);
        LinearLayout linearLayout = view.findViewById(R.id.ll_fragment_crop_footer);
        // Created here rather than in onStart, which is why onCreateView has to come first.
        this.selectedModes = new ArrayList<>();
        // Delayed so the footer has been measured; getMeasuredWidth is 0 before layout. The first
        // scroll moves by the width of the footer's first child, and the second, one second later,
        // runs a full scroll.
        horizontalScrollView.postDelayed(new Runnable() {
            public void run() {
                horizontalScrollView.scrollTo(linearLayout.getChildAt(0).getMeasuredWidth(), 0);
            }
        }, 500);
        horizontalScrollView.postDelayed(new Runnable() {
            public void run() {
                horizontalScrollView.fullScroll(View.FOCUS_LEFT);
            }
        }, 1500);
        return view;
    }
}
