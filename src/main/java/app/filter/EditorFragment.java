/*
 * Shows the bitmap passed to setBitmap, scaled to fit between a top header and an equal-height
 * bottom band, inside a CropView where the user traces a region. The CropView calls back through
 * onCropApplied to reveal the eraser button and footer. The eraser button saves the cropped bitmap
 * to a private temporary file and opens CutActivity. onActivityResult reads that same file back
 * into the CropView. The apply, cancel and confirm actions report to the EditCallback set with
 * setListener, and the seek bar sets how many images the CropView uses, never below 1.
 */
package app.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.safedk.android.utils.Logger;

import app.brush.CropView;

import hairstyes.color.changer.R;

import hairstyle.changer.color.support.source.CutActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EditorFragment extends Fragment
        implements View.OnClickListener, CropView.CropListener {
    public FragmentActivity activity;
    public CropView editorView;
    public LinearLayout container;
    public LinearLayout.LayoutParams layoutParams;
    public View rootView;
    public ImageButton applyButton;

    public LinearLayout supportFooter;
    public LinearLayout footerLayout;

    public Bitmap bitmap;
    public final int defaultIndex = -1;
    public AppCompatSeekBar seekBar;
    public TextView countText;
    /**
     * Tags the CutActivity launch so that onActivityResult acts only on the result of that launch.
     */
    public final int requestCode = 2312;
    public int selectedIndex = -1;

    /*
     *  callbacks for the apply and cancel actions
     * */
    public interface EditCallback {
        /**
         * Receives the bitmap rendered by the CropView, and is called only when the apply button
         * is pressed after a crop exists.
         */
        void onApply(Bitmap bitmap);

        /**
         * Receives true only from confirm, and false from cancel or from apply when nothing has
         * been cropped.
         */
        void onFinish(boolean hasApply);
    }

    public EditCallback listener;
    /**
     * Clamps the count to at least 1 and keeps the label and the CropView in step: progress 0
     * shows "1" and sets a count of 1, while progress 7 shows "7" and sets 7.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (i <= 1) {
                countText.setText(String.valueOf(1));
                editorView.setImageCount(1);
            } else {
                countText.setText(String.valueOf(i));
                editorView.setImageCount(i);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * The arguments bundle is left empty, so the bitmap and the listener must be supplied through
     * setBitmap and setListener.
     */
    public static EditorFragment newInstance() {
        EditorFragment fragment = new EditorFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }


    /*
     *  function confirm action after done
     * */
    public void confirm() {
        // Does nothing when no listener has been set.
        if (listener != null) {
            listener.onFinish(true);
        }
    }

    /*
     *  set the bitmap to edit
     * */
    public void setBitmap(Bitmap bmp) {
        // Must be called before onCreateView, which scales this bitmap and replaces the field with
        // the scaled copy.
        this.bitmap = bmp;
    }

    /*
     *  listener click in EditorFragment
     * */
    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    /*
     *  action when BrushEditor is ready
     * */
    @Override
    public void onCropApplied() {
        // The footer starts hidden in onCreateView, and btnReset hides it again.
        rootView.findViewById(R.id.btnEraser).setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
    }

    /*
     *  activity result
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads back the file that the eraser branch wrote before the launch. The intent's
        // contents are never read, and only its being non-null is checked. An IOException,
        // including a missing file, is logged and leaves the CropView unchanged, and the stream is
        // closed either way.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && editorView != null) {
                    try (FileInputStream in = activity.openFileInput("tmp191119")) {
                        Bitmap bm = BitmapFactory.decodeStream(in);
                        editorView.setCroppedBitmap(bm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /*
     *  action click
     * */
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view, and ids other than these four are ignored.
        switch (v.getId()) {
            case R.id.button_apply_action:
                if (editorView == null) {
                    return;
                }
                // When nothing has been cropped, apply behaves like cancel.
                if (editorView.isCropped()) {
                    Bitmap result = editorView.renderBitmap();
                    if (listener != null)
                        listener.onApply(result);
                } else {
                    if (listener != null)
                        listener.onFinish(false);
                }
                break;
            case R.id.button_cancel_action:
                if (listener != null) {
                    listener.onFinish(false);
                }
                break;
            case R.id.btnReset:
                if (editorView != null) {
                    editorView.reset();
                    // Only the footer is hidden here, and the eraser button's visibility stays as
                    // it was.
                    rootView.findViewById(R.id.footer).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btnEraser:
                if (editorView != null) {
                    Bitmap bitmap = editorView.getCroppedBitmap();
                    // The cast is needed because putParcelableArrayListExtra takes an ArrayList.
                    ArrayList<Point> points = (ArrayList<Point>) editorView.getPointsList();

                    // Overwrites the shared temp file with a lossless PNG (the quality argument is
                    // ignored for PNG). If compress returns false or anything throws, the break
                    // skips the launch, so CutActivity starts only after the file has been
                    // written.
                    try (FileOutputStream fos = activity.openFileOutput("tmp191119", Context.MODE_PRIVATE)) {
                        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                            break;
                        }
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                    // Passes the crop path, the point list and the crop bounds, plus a "from"
                    // marker of 999 for CutActivity to read.
                    Intent intent = new Intent(activity, CutActivity.class);
                    intent.putParcelableArrayListExtra("crop_path", points);
                    intent.putExtra("from", 999);
                    intent.putParcelableArrayListExtra("points", editorView.getListPoint());
                    intent.putExtra("boundLeft", editorView.getBoundLeft());
                    intent.putExtra("boundTop", editorView.getBoundTop());
                    // Launches with requestCode, so the result comes back to onActivityResult.
                    safedk_Fragment_startActivityForResult_6fd6bf7695baae8f1a141a4d4340bbe1(this, intent, requestCode);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // The activity captured here is later used for file I/O, the toast and the display size.
        activity = getActivity();
    }


    /*
     *  inflate the layout and place the editor view
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the instance across configuration changes, so the bitmap field, which already
        // holds the scaled copy, is scaled again when the view is recreated.
        setRetainInstance(true);

        rootView = inflater.inflate(R.layout.ifragment_motion, container, false);

        applyButton = rootView.findViewById(R.id.button_apply_action);
        rootView.findViewById(R.id.button_cancel_action).setOnClickListener(this);

        rootView.findViewById(R.id.btnReset).setOnClickListener(this);
        rootView.findViewById(R.id.btnEraser).setOnClickListener(this);

        this.container = rootView.findViewById(R.id.linear);
        FrameLayout headerLayout = rootView.findViewById(R.id.apply_header);

        footerLayout = rootView.findViewById(R.id.footer);
        supportFooter = rootView.findViewById(R.id.supportFooter);

        seekBar = rootView.findViewById(R.id.seekBar);
        countText = rootView.findViewById(R.id.tvCount);

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        applyButton.setOnClickListener(this);
        Toast.makeText(activity, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();

        // fit the bitmap into the space between header and footer
        int widthFrame = activity.getWindowManager().getDefaultDisplay().getWidth();
        // These are the raw display size in pixels, and header_height is reserved at both the top
        // and the bottom.
        int heightFrame = activity.getWindowManager().getDefaultDisplay().getHeight();
        int header = (int) getResources().getDimension(R.dimen.header_height);

        // For example, on a 1080x1920 display with a header of 150, the frame is 1080x1620, and a
        // 2000x1000 bitmap is fitted by width to 1080x540.
        bitmap = ImageUtils.scaleBitmap(bitmap, widthFrame, heightFrame - 2 * header);

        // Continuing the example: top offset = (1620 - 540) / 2 = 540 and left offset = (1080 -
        // 1080) / 2 = 0, which centres the image in the frame.
        int offsetTop = (heightFrame - 2 * header - bitmap.getHeight()) / 2;
        int offsetLeft = (widthFrame - bitmap.getWidth()) / 2;

        editorView = new CropView(getContext(), bitmap, this);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // The equal margins on opposite sides shrink the MATCH_PARENT area to the scaled bitmap's
        // size when the container spans the display.
        layoutParams.setMargins(offsetLeft, header + offsetTop, offsetLeft, header + offsetTop);

        this.container.addView(editorView, this.layoutParams);

        // Keeps the header drawn above the editor view that was just added.
        headerLayout.bringToFront();

        footerLayout.setVisibility(View.INVISIBLE);
        // The listener is already attached, so if the progress changes this also sends a count of
        // 5 to the CropView.
        seekBar.setProgress(5);
        countText.setText("5");

        return rootView;
    }

    /*
     *  release the listener and views
     * */
    @Override
    public void onDetach() {
        // Clears the references on detach, and the null checks in onClick and onActivityResult
        // then turn those actions into no-ops.
        super.onDetach();
        this.listener = null;
        this.editorView = null;
        this.rootView = null;
    }

    /**
     * Logs the call, then starts the activity for a result, and does nothing when the intent is
     * null.
     */
    public static void safedk_Fragment_startActivityForResult_6fd6bf7695baae8f1a141a4d4340bbe1(Fragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
