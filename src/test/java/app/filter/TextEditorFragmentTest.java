/*
 * Attaches TextEditorFragment with empty arguments and a confirm listener. OK with no text gives
 * no callback. After typing, picking font position 1 and colour position 3, OK must hand back
 * TextData with the message, a font path under font_text/ and the paint colour.
 */
package app.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.editor.sticker.TextData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hairstyes.color.changer.R;

/** The text panel: typed text, a font from font_text/ and a colour come back on OK. */
@RunWith(RobolectricTestRunner.class)
public class TextEditorFragmentTest {
    /**
     * Stays null until the confirm listener runs.
     */
    TextData confirmed;

    @Test
    public void okHandsBackTheTextWithItsFontAndColour() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextEditorFragment panel = new TextEditorFragment();
        panel.setArguments(new Bundle());
        panel.setConfirmListener(textData -> confirmed = textData);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel, "text").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        panel.getView().findViewById(R.id.text_lib_ok).performClick();
        // With empty text, OK does not call the listener.
        assertEquals(null, confirmed);

        panel.editText.setText("Hello");
        panel.getView().findViewById(R.id.text_lib_font).performClick();
        GridView fonts = panel.getView().findViewById(R.id.gridview_font);
        // The font grid has one cell per entry in fontNames.
        assertEquals(panel.fontNames.length, fonts.getCount());
        // The click goes through the grid's item listener with no child view, at position and id
        // 1.
        fonts.performItemClick(null, 1, 1);
        panel.getView().findViewById(R.id.text_lib_color).performClick();
        GridView colors = panel.getView().findViewById(R.id.gridViewColor);
        // The colour at grid position 3 is expected, below, to be #F44336.
        colors.performItemClick(null, 3, 3);
        panel.getView().findViewById(R.id.text_lib_ok).performClick();

        assertNotNull(confirmed);
        assertEquals("Hello", confirmed.message);
        assertEquals("font_text/" + panel.fontNames[1], confirmed.getFontPath());
        assertEquals(Color.parseColor("#F44336"), confirmed.textPaint.getColor());
    }
}
