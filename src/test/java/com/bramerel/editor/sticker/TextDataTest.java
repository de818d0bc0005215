/*
 * Checks that TextData keeps its message, position, paint, background colour and both matrices
 * through a Bundle and Parcel round trip, and how the background and text colours combine with
 * their alpha values.
 */
package com.bramerel.editor.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;

import com.bramerel.frame.collageFunction.textsticker.MyPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextDataTest {

    @Test
    public void survivesABundleRoundTrip() {
        // The constructor's argument is expected back as the text size after the round trip.
        TextData data = new TextData(42f);
        data.message = "Hello\nthere";
        data.xPos = 12;
        data.yPos = 34;
        data.textPaint.setTextAlign(Paint.Align.RIGHT);
        data.setTextColor(Color.BLUE);
        data.textPaint.setAlpha(100);
        data.setBackgroundColor(Color.YELLOW);
        // Colour and alpha are set separately; the expected final background is yellow at alpha
        // 60.
        data.setBackgroundAlpha(60);
        data.getCanvasMatrix().setTranslate(5, 7);
        data.setImageSaveMatrix(data.getCanvasMatrix());

        Bundle bundle = new Bundle();
        // Writing the Bundle to a Parcel and reading it back forces the data through serialization
        // instead of handing back the same object.
        bundle.putSerializable("text_data", data);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, reading would start at the end of what was written.
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        TextData copy = new TextData();
        // The read object is copied into a fresh instance with set, so the assertions cover set as
        // well as the serialized fields.
        copy.set((TextData) read.getSerializable("text_data"));

        assertEquals("Hello\nthere", copy.message);
        assertEquals(34f, copy.yPos, 0f);
        assertEquals(42f, copy.textPaint.getTextSize(), 0f);
        // alignValue is expected to give 2 for right alignment.
        assertEquals(2, MyPaint.alignValue(copy.textPaint));
        // The alpha set after setTextColor survives: blue with alpha 100.
        assertEquals(Color.argb(100, 0, 0, 255), copy.textPaint.getColor());
        assertEquals(Color.argb(60, 255, 255, 0), copy.getBackgroundColorFinal());
        Matrix expected = new Matrix();
        expected.setTranslate(5, 7);
        assertTrue(expected.equals(copy.getCanvasMatrix()));
        assertTrue(expected.equals(copy.getImageSaveMatrix()));
    }

    @Test
    public void noBackgroundStaysTransparentWhateverItsAlpha() {
        TextData data = new TextData();
        // The sentinel colour stands for no background, so even a background alpha of 255 must
        // give a transparent result.
        data.setBackgroundColor(TextData.bgColorSentinel);
        data.setBackgroundAlpha(255);
        assertEquals(Color.TRANSPARENT, data.getBackgroundColorFinal());
        // A new text colour keeps the text's alpha.
        data.textPaint.setAlpha(80);
        // setTextColor returns the resulting colour: red carrying the alpha of 80 already on the
        // paint.
        assertEquals(Color.argb(80, 255, 0, 0), data.setTextColor(Color.RED));
    }
}
