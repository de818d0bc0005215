/*
 * Runs a text-entry screen where the user types a message and styles it with a font, text and
 * background colours, opacities and alignment, all written into one TextData instance that the
 * fragment holds. onCreateView builds the views, creates or restores that TextData from the
 * "text_data" argument, and wires grid, seek bar, toolbar, touch and text-change listeners. Each
 * listener updates both the TextData and the EditText, so the preview and the data stay in step.
 * showTab switches which styling panel is visible and highlightTabIcons repaints the toolbar;
 * setAlignment cycles the alignment and its icon. The OK button passes the TextData to the
 * registered OnTextConfirmListener only when the message is not empty.
 */
package app.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.view.TextStickerEditText;
import com.bramerel.frame.collageFunction.textsticker.MyPaint;

import matrixutil.TextStyler;
import hairstyes.color.changer.R;
import p4.ColorAdapter;
import r2.FontLoader;
import helper.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

public class TextEditorFragment extends Fragment {
    // Tab indices of the toolbar panels
    public final int TAB_BG_COLOR = 3;
    /**
     * Tab ids index toolbarButtons and are matched by showTab and highlightTabIcons; the edit-text
     * touch listener calls showTab(0), which relies on TAB_KEYBOARD being 0.
     */
    public final int TAB_COLOR = 2;
    public final int TAB_FONT = 1;
    public final int TAB_KEYBOARD = 0;
    /**
     * The align button increments this and passes it modulo 3 to setAlignment, which stores the
     * reduced value back, so it returns to the range 0..2 after every click.
     */
    public int alignMode = 0; // 0=left, 1=center, 2=right

    public Activity activity;
    public ImageView bgColorButton;
    public GridView bgColorGrid;
    public ImageView alignButton;
    public ImageView colorButton;
    public GridView colorGrid;
    /**
     * May stay null; pressing OK then only hides the keyboard.
     */
    public OnTextConfirmListener confirmListener;
    public ImageView fontButton;
    public FontAdapter fontAdapter;
    public GridView fontGrid;
    public String[] fontNames;
    public ImageView keyboardButton;
    /**
     * Created or restored in onCreateView. Every listener below mutates this instance, and it is
     * the object handed to confirmListener.
     */
    public TextData textData;

    public View bgColorPanel;
    public View colorPanel;

    /**
     * Unselected align icon that highlightTabIcons restores whenever another tab is highlighted;
     * setAlignment keeps it matched to the current alignment.
     */
    public int alignIconResId = R.drawable.iiic_text_aligin_select;

    public ImageView okButton;
    public TextStickerEditText editText;

    public TextEditorFragment() {
    }

    /**
     * Applies the alignment through TextStyler, then shows the selected variant of the matching
     * align icon. Mode 1 picks centre and mode 2 picks right; any other value falls to the left
     * icon.
     */
    public void setAlignment(int mode) {
        alignMode = mode;
        // Set before the branch so that left (or any other) mode keeps this default icon, while
        // centre and right overwrite it.
        alignIconResId = R.drawable.iiic_text_aligin_default;
        TextStyler.applyAlignment(mode, editText, textData);
        int iconResId;
        if (mode == 1) {
            iconResId = R.drawable.iiic_text_aligin_center_select;
            alignIconResId = R.drawable.iiic_text_aligin_center_default;
        } else if (mode == 2) {
            iconResId = R.drawable.iiic_text_aligin_right_select;
            alignIconResId = R.drawable.iiic_text_aligin_right_default;
        } else {
            iconResId = R.drawable.iiic_text_aligin_select;
        }
        alignButton.setImageResource(iconResId);

        // The four tab buttons return to their plain icons, so only the align button appears
        // selected after an alignment change.
        keyboardButton.setImageResource(R.drawable.iiic_text_keyboard);
        fontButton.setImageResource(R.drawable.iiic_text_font);
        colorButton.setImageResource(R.drawable.iiic_text_color);
        bgColorButton.setImageResource(R.drawable.iic_text_bg_color);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the text field each time the fragment resumes, so typing goes straight
        // into it.
        this.editText.requestFocus();
    }

    /**
     * Each branch sets every button, with only the chosen tab using a select drawable and the
     * align button restored from alignIconResId; ids outside 0..3 leave the icons unchanged.
     */
    public final void highlightTabIcons(int tabId) {
        if (tabId == TAB_KEYBOARD) {
            keyboardButton.setImageResource(R.drawable.iiic_text_keyboard_select);
            fontButton.setImageResource(R.drawable.iiic_text_font);
            colorButton.setImageResource(R.drawable.iiic_text_color);
            bgColorButton.setImageResource(R.drawable.iic_text_bg_color);
            alignButton.setImageResource(alignIconResId);
        } else if (tabId == TAB_FONT) {
            keyboardButton.setImageResource(R.drawable.iiic_text_keyboard);
            fontButton.setImageResource(R.drawable.iiic_text_font_select);
            colorButton.setImageResource(R.drawable.iiic_text_color);
            bgColorButton.setImageResource(R.drawable.iic_text_bg_color);
            alignButton.setImageResource(alignIconResId);
        } else if (tabId == TAB_COLOR) {
            keyboardButton.setImageResource(R.drawable.iiic_text_keyboard);
            fontButton.setImageResource(R.drawable.iiic_text_font);
            colorButton.setImageResource(R.drawable.iiic_text_color_select);
            bgColorButton.setImageResource(R.drawable.iic_text_bg_color);
            alignButton.setImageResource(alignIconResId);
        } else if (tabId == TAB_BG_COLOR) {
            keyboardButton.setImageResource(R.drawable.iiic_text_keyboard);
            fontButton.setImageResource(R.drawable.iiic_text_font);
            colorButton.setImageResource(R.drawable.iiic_text_color);
            bgColorButton.setImageResource(R.drawable.iic_text_bg_color);
            alignButton.setImageResource(alignIconResId);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The keyboard is forced open and then requested for editText only when the fragment is
        // already visible.
        if (isVisible()) {
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        TextData newData;
        // attachToRoot is false, so the caller's container attaches the returned view.
        View inflate = layoutInflater.inflate(R.layout.ifragment_canvas_texview, viewGroup, false);

        // Cached for the listeners below, which use it for system services, fonts and toasts.
        this.activity = getActivity();
        SeekBar textOpacityBar = inflate.findViewById(R.id.seekbar_text_color_opacity);
        // Both seek bars share one listener, which tells them apart by view id.
        textOpacityBar.setOnSeekBarChangeListener(this.opacityListener);
        SeekBar backgroundOpacityBar = inflate.findViewById(R.id.seekbar_text_background_color_opacity);
        backgroundOpacityBar.setOnSeekBarChangeListener(this.opacityListener);
        this.keyboardButton = inflate.findViewById(R.id.text_lib_keyboard);
        this.fontButton = inflate.findViewById(R.id.text_lib_font);
        this.colorButton = inflate.findViewById(R.id.text_lib_color);
        this.bgColorButton = inflate.findViewById(R.id.text_lib_bg_color);
        this.alignButton = inflate.findViewById(R.id.text_lib_align);

        this.okButton = inflate.findViewById(R.id.text_lib_ok);
        // Only the four tab buttons go into the array, by tab index; the align and OK buttons are
        // kept out of it.
        this.toolbarButtons[TAB_KEYBOARD] = this.keyboardButton;
        this.toolbarButtons[TAB_FONT] = this.fontButton;
        this.toolbarButtons[TAB_COLOR] = this.colorButton;
        this.toolbarButtons[TAB_BG_COLOR] = this.bgColorButton;
        this.keyboardButton.setOnClickListener(this.toolbarClickListener);
        this.fontButton.setOnClickListener(this.toolbarClickListener);
        this.colorButton.setOnClickListener(this.toolbarClickListener);
        this.bgColorButton.setOnClickListener(this.toolbarClickListener);
        this.alignButton.setOnClickListener(this.toolbarClickListener);
        this.okButton.setOnClickListener(this.toolbarClickListener);
        this.editText = inflate.findViewById(R.id.text_lib_edittext);
        // The flags are ORed onto the existing input type, so any type set in the layout is kept.
        this.editText.setInputType(this.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_FILTER);
        Bundle arguments = getArguments();
        if (arguments != null) {
            TextData savedData = (TextData) arguments.getSerializable("text_data");
            // Without a saved TextData in the arguments, a fresh one is built at the default font
            // size and positioned on screen.
            if (savedData == null) {
                newData = new TextData(this.activity.getResources().getDimension(R.dimen.myFontSize));
                float screenWidth = (float) getResources().getDisplayMetrics().widthPixels;
                float screenHeight = (float) getResources().getDisplayMetrics().heightPixels;
                Rect rect = new Rect();
                newData.textPaint.getTextBounds("", 0, 0, rect);
                // xPos centres the measured text horizontally, using integer halving of the width
                // (201 gives 100); yPos is one third of the height, for example 640 on a 1920 px
                // screen.
                newData.xPos = (screenWidth / 2.0f) - ((float) (rect.width() / 2));
                newData.yPos = screenHeight / 3.0f;
                this.editText.setText("");
                this.textData = new TextData();
                // The field is a separate instance filled from newData through set.
                this.textData.set(newData);
            } else {
                TextData copiedData = new TextData();
                // A new instance is filled from the argument through set, and it is this instance
                // that the fragment edits.
                this.textData = copiedData;
                copiedData.set(savedData);
                if (!this.textData.message.equals("")) {
                    this.editText.setText(this.textData.message, TextView.BufferType.EDITABLE);
                }
                // The alignment is read back from the saved paint, and setAlignment then reapplies
                // it and updates the icons.
                setAlignment(MyPaint.alignValue(this.textData.textPaint));
                this.editText.setTextColor(this.textData.textPaint.getColor());

                this.editText.setText(this.textData.message);
                // A font is restored only when a path was stored. A null typeface from FontLoader
                // leaves the EditText with its current typeface.
                if (this.textData.getFontPath() != null) {
                    TextData fontData = this.textData;
                    fontData.setTextFont(fontData.getFontPath(), this.activity);
                    Typeface typeface = FontLoader.loadTypeface(this.activity, this.textData.getFontPath());
                    if (typeface != null) {
                        this.editText.setTypeface(typeface);
                    }
                }
                // setProgress can fire opacityListener, which applies the same alpha values back
                // to textData and editText.
                backgroundOpacityBar.setProgress(this.textData.getBackgroundAlpha());
                textOpacityBar.setProgress(this.textData.textPaint.getAlpha());
                TextData currentData = this.textData;
                this.editText.setBackgroundColor(currentData.getBackgroundColorFinal());
            }
        }
        this.colorPanel = inflate.findViewById(R.id.gridViewColorContainer);
        this.bgColorPanel = inflate.findViewById(R.id.gridViewBackgroundColorContainer);
        this.fontGrid = inflate.findViewById(R.id.gridview_font);
        try {
            // Lists the font file names in the "font_text" asset folder; on IOException a toast is
            // shown and fontNames keeps its previous value.
            this.fontNames = getActivity().getAssets().list("font_text");
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showToast(getContext(), "Không load được fonts");
        }
        this.fontAdapter = new FontAdapter(this.activity, R.layout.iitem_row_text_sticker, this.fontNames);
        this.fontGrid.setAdapter(this.fontAdapter);
        this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The "font_text/" prefix turns the list entry into an asset path; applyFont also
                // receives that same path, which is what getFontPath later returns on restore.
                Typeface typeface = FontLoader.loadTypeface(TextEditorFragment.this.activity, "font_text/" + TextEditorFragment.this.fontNames[i]);
                TextData textData = TextEditorFragment.this.textData;
                TextEditorFragment textEditorFragment = TextEditorFragment.this;
                TextStyler.applyFont(typeface, textEditorFragment.editText, textData, "font_text/" + TextEditorFragment.this.fontNames[i], TextEditorFragment.this.activity);
            }
        });
        final RelativeLayout container = inflate.findViewById(R.id.text_lib_container);
        final RelativeLayout mainLayout = inflate.findViewById(R.id.text_lib_main_layout);

        // Sizes the container to the area covered by the soft keyboard
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = mainLayout.getHeight();
                Rect rect = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(rect);
                // The keyboard height is the layout height minus the visible frame height. For
                // example, 1800 minus a 1000 px frame gives 800, which is over 150, so the
                // container becomes 800 px tall.
                int i = height - (rect.bottom - rect.top);
                // Differences of 150 px or less are ignored, and the height check stops
                // requestLayout from running again on every global layout pass.
                if (i > 150 && container.getLayoutParams().height != i) {
                    container.getLayoutParams().height = i;
                    container.requestLayout();
                }
            }
        });
        this.editText.requestFocus();
        // Keeps textData.message equal to the field's text on every edit.
        this.editText.addTextChangedListener(new TextInputWatcher());
        this.editText.setFocusableInTouchMode(true);
        this.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only a finger lift switches to the keyboard tab. Returning false in both cases
                // lets the EditText still handle the touch itself, for example to place the
                // cursor.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                TextEditorFragment.this.showTab(0);
                return false;
            }
        });
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.editText, 0);
        this.bgColorGrid = inflate.findViewById(R.id.gridViewBackgroundColor);
        this.bgColorGrid.setAdapter(new ColorAdapter(this.activity, TextData.bgColorSentinel));
        this.bgColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The grid item is an Integer colour. After it is stored, the EditText background
                // comes from textData's final background value rather than the raw pick.
                TextEditorFragment.this.textData.setBackgroundColor((Integer) TextEditorFragment.this.bgColorGrid.getItemAtPosition(i));
                TextEditorFragment.this.editText.setBackgroundColor(TextEditorFragment.this.textData.getBackgroundColorFinal());
            }
        });
        this.colorGrid = inflate.findViewById(R.id.gridViewColor);
        this.colorGrid.setAdapter(new ColorAdapter(this.activity, -1));
        this.colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // textData.setTextColor returns the colour that is then applied to the EditText.
                TextEditorFragment.this.editText.setTextColor(TextEditorFragment.this.textData.setTextColor(((Integer) TextEditorFragment.this.colorGrid.getItemAtPosition(i)).intValue()));
            }
        });
        return inflate;
    }

    @Override
    public void onDestroy() {
        // Clears each Typeface slot in the adapter's list and then drops the list itself, before
        // super.onDestroy.
        if (this.fontAdapter != null) {
            ArrayList<Typeface> arrayList = this.fontAdapter.fonts;
            if (arrayList != null) {
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    this.fontAdapter.fonts.set(i, null);
                }
            }
            this.fontAdapter.fonts = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setConfirmListener(OnTextConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * For tabs 1 to 3 exactly one panel is visible; the keyboard tab hides all three. An unknown
     * id changes nothing, not even the icons.
     */
    public void showTab(int id) {
        if (id == TAB_KEYBOARD) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorPanel.setVisibility(View.GONE);
            this.bgColorPanel.setVisibility(View.GONE);
            highlightTab(TAB_KEYBOARD);
        } else if (id == TAB_FONT) {
            this.fontGrid.setVisibility(View.VISIBLE);
            this.colorPanel.setVisibility(View.GONE);
            this.bgColorPanel.setVisibility(View.GONE);
            highlightTab(TAB_FONT);
        } else if (id == TAB_COLOR) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorPanel.setVisibility(View.VISIBLE);
            this.bgColorPanel.setVisibility(View.GONE);
            highlightTab(TAB_COLOR);
        } else if (id == TAB_BG_COLOR) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorPanel.setVisibility(View.GONE);
            this.bgColorPanel.setVisibility(View.VISIBLE);
            highlightTab(TAB_BG_COLOR);
        }
    }

    public void highlightTab(int id) {
        highlightTabIcons(id);
    }

    /**
     * Receives the fragment's TextData when the user presses OK with a non-empty message.
     */
    public interface OnTextConfirmListener {
        void onTextConfirmed(TextData textData);
    }

    public class OpacityChangeListener implements SeekBar.OnSeekBarChangeListener {
        public OpacityChangeListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.seekbar_text_color_opacity) {
                TextStyler.applyTextAlpha(progress, TextEditorFragment.this.textData, TextEditorFragment.this.editText);
            } else if (id == R.id.seekbar_text_background_color_opacity && progress >= 0 && progress <= 255) {
                TextStyler.applyBackgroundAlpha(progress, TextEditorFragment.this.textData, TextEditorFragment.this.editText);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public class TextInputWatcher implements TextWatcher {
        public TextInputWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String str = "";
            // Any text other than the empty string is copied whole, so textData.message always
            // mirrors the current content.
            if (charSequence.toString().compareToIgnoreCase("") != 0) {
                str = charSequence.toString();
            }
            TextEditorFragment.this.textData.message = str;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    public class ToolbarClickListener implements View.OnClickListener {
        public ToolbarClickListener() {
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.text_lib_font) {
                // The keyboard is hidden before the font grid is shown, so the grid is not
                // covered.
                AppUtils.hideKeyboard(TextEditorFragment.this.getActivity());
                TextEditorFragment.this.showTab(TextEditorFragment.this.TAB_FONT);
            } else if (id == R.id.text_lib_keyboard) {
                TextEditorFragment.this.showTab(TextEditorFragment.this.TAB_KEYBOARD);
                ((InputMethodManager) TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else if (id == R.id.text_lib_color) {
                ((InputMethodManager) TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TextEditorFragment.this.editText.getWindowToken(), 0);
                TextEditorFragment.this.showTab(TextEditorFragment.this.TAB_COLOR);
            } else if (id == R.id.text_lib_bg_color) {
                ((InputMethodManager) TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TextEditorFragment.this.editText.getWindowToken(), 0);
                TextEditorFragment.this.showTab(TextEditorFragment.this.TAB_BG_COLOR);
            } else if (id == R.id.text_lib_align) {
                // Cycles left, centre and right; for example, alignMode 2 becomes 3, and 3 % 3 = 0
                // returns to left.
                TextEditorFragment.this.alignMode++;
                TextEditorFragment.this.setAlignment(TextEditorFragment.this.alignMode % 3);
            } else if (id == R.id.text_lib_ok) {
                String message = TextEditorFragment.this.textData.message;
                // An empty message shows a centred long toast and returns without notifying the
                // listener or hiding the keyboard.
                if (message.compareToIgnoreCase("") == 0 || message.length() == 0) {
                    Toast makeText;
                    if (TextEditorFragment.this.activity == null) {
                        // Refetched if still null, so the toast has a context.
                        TextEditorFragment.this.activity = TextEditorFragment.this.getActivity();
                    }
                    makeText = Toast.makeText(TextEditorFragment.this.activity, TextEditorFragment.this.getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
                    // Keeps centre gravity but halves the toast's default offsets.
                    makeText.setGravity(Gravity.CENTER, makeText.getXOffset() / 2, makeText.getYOffset() / 2);
                    makeText.show();
                    return;
                }
                if (message.length() == 0) {
                    TextEditorFragment.this.textData.message = "";
                } else {
                    TextEditorFragment.this.textData.message = message;
                }
                // The listener gets the TextData before the keyboard is hidden.
                if (TextEditorFragment.this.confirmListener != null) {
                    TextEditorFragment.this.confirmListener.onTextConfirmed(TextEditorFragment.this.textData);
                }
                ((InputMethodManager) TextEditorFragment.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TextEditorFragment.this.editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Four slots, one for each tab constant 0..3.
     */
    public View[] toolbarButtons = new View[4];

    /**
     * Both listeners are created during field initialisation, before onCreateView attaches them to
     * the views.
     */
    public View.OnClickListener toolbarClickListener = new ToolbarClickListener();
    public SeekBar.OnSeekBarChangeListener opacityListener = new OpacityChangeListener();


}
