/*
 * Exports a layer holding one bitmap sticker and one text sticker through
 * StickerRenderer.exportComposite into the MediaStore. The written image is caught in memory
 * through Robolectric's content resolver shadow. The test then checks that each sticker lands
 * where its canvas matrix puts it, with computeTextBounds giving the text box.
 */
package matrixutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.sticker.TextStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import hairstyes.color.changer.R;

@RunWith(RobolectricTestRunner.class)
public class StickerRendererTest {

    @Test
    public void exportDrawsAStickerAndATextStickerAtTheirMatrices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        FrameLayout layer = new FrameLayout(app);
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // A 10x10 red sticker translated to (20, 30) covers x 20..30 and y 30..40.
        StickerView sticker = new StickerView(app, red, null, null, null, "", "", R.drawable.iic_flip, R.drawable.iic_addition);
        sticker.getStickerData().getCanvasMatrix().setTranslate(20, 30);
        layer.addView(sticker);
        TextData text = new TextData(20f);
        text.message = "AB";
        text.yPos = 20;
        text.setBackgroundColor(Color.BLUE);
        text.getCanvasMatrix().setTranslate(50, 40);
        layer.addView(new TextStickerView(app, text));

        // The first row a test's content resolver inserts gets id 1.
        Uri expected = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes the exporter writes to this Uri are captured in out instead of a real file.
        shadowOf(app.getContentResolver()).registerOutputStream(expected, out);

        // An export at the view's own scale: a 100 x 80 original shown at 1:1, 100 px wide.
        Bitmap original = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // The returned Uri must be the inserted row, id 1.
        Uri uri = StickerRenderer.exportComposite(app, 100, 0, null, false, 0, 100, 100, 0, 0, 0, 0, 0,
                original, false, 1f, 80, layer, true, "Test", null);
        assertEquals(expected, uri);
        Bitmap saved = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        assertNotNull(saved);
        assertEquals(100, saved.getWidth());
        // (25, 35) lies inside the red sticker. (15, 35) lies left of it, where only the
        // transparent new original shows.
        assertEquals(Color.RED, saved.getPixel(25, 35));
        assertEquals(0, Color.alpha(saved.getPixel(15, 35)));

        RectF box = new RectF();
        // The box is in the text sticker's own coordinates, so adding its (50, 40) translation
        // gives image pixels. One pixel inside the top-left corner must be the blue background,
        // and three pixels above the box must be transparent.
        TextStickerView.computeTextBounds(text, box, new Rect(), new Rect(), 100);
        assertEquals(Color.BLUE, saved.getPixel(50 + (int) box.left + 1, 40 + (int) box.top + 1));
        assertEquals(0, Color.alpha(saved.getPixel(50 + (int) box.left + 1, 40 + (int) box.top - 3)));
    }
}
