/*
 * Writes a one-colour PNG into the app's files folder, opens SaveAndShareActivity on its path
 * through the "KEY_CHOOSE" extra, and checks the preview and the share flow. The share button must
 * start a chooser whose wrapped ACTION_SEND intent carries a URI of the app's provider. Reading
 * that URI back through the content resolver must give the same pixels.
 */
package hairstyle.changer.color.leading.delegate.timer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hairstyes.color.changer.R;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareActivityTest {

    @Test
    public void showsTheSavedPhotoAndSharesIt() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.png");
        // A flat fill makes any pixel a valid probe; (15, 10) is the centre of the 30 by 20
        // bitmap.
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveAndShareActivity.class)
                .putExtra("KEY_CHOOSE", file.getAbsolutePath());
        SaveAndShareActivity activity = Robolectric.buildActivity(SaveAndShareActivity.class, intent).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imv_saved_photo)).getDrawable()).getBitmap();
        assertEquals(0xFF3366CC, shown.getPixel(15, 10));

        activity.findViewById(R.id.btn_share_photo).performClick();
        // Reading EXTRA_INTENT unwraps the chooser, so the started intent must be a chooser around
        // the send intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("hairstyes.color.changer.provider", shared.getAuthority());
        // Decoding through the content resolver checks that the provider URI maps back to the
        // saved file.
        Bitmap sent = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(shared));
        assertEquals(0xFF3366CC, sent.getPixel(15, 10));
    }
}
