/*
 * Drives the sticker shop the way the frame editor reaches it. The editor is started with the
 * extras the home screen sends, its sticker list is counted, and a pack folder is placed under
 * files/s. The shop button's for-result launch is caught. The shop is then built from that same
 * intent; it must list the pack as one button and, on a tap, finish with RESULT_OK and the pack
 * name in "is_use_sticker". Handing that result back to the editor must grow the sticker list by
 * the pack's two images.
 */
package hairstyle.changer.color.support.scope.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import hairstyes.color.changer.R;
import hairstyle.changer.color.imageloader.FrameEditorActivity;

/** The shop as the frame editor's sticker page opens it, and the pack it hands back. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    /**
     * Writes a 60 by 40 PNG of one colour to file and returns the same file, so a call can wrap
     * the File constructor.
     */
    private static File png(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void stickerShopHandsThePickedPackToTheEditor() throws Exception {
        // Sets up Picasso's content provider before any activity is built, so Picasso has a
        // context when images load.
        Robolectric.setupContentProvider(PicassoProvider.class);
        File photo = png(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png"), Color.BLUE);
        // the extras PermissionHost.openFrameEditor sends for a photo from the home screen
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", photo.getAbsolutePath()).putExtra("MAX_SIZE", 1)
                .putExtra("fromFile", true).putExtra("selectedSticker", "sticker").putExtra("shop", false)
                .putExtra("selectedFrameType", -2);
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, start).setup().get();
        // Runs posted main-thread work so the editor is settled before the clicks below.
        ShadowLooper.idleMainLooper();
        // the "sticker" extra opens the sticker page; a tap on its tab closes it, a second opens its list
        editor.myClickHandler(editor.findViewById(R.id.button_pip_sticker));
        editor.myClickHandler(editor.findViewById(R.id.button_pip_sticker));
        RecyclerView list = editor.findViewById(R.id.rcv_sticker_list);
        // Counted before the pack exists, so the last assertion measures only what the returned
        // pack adds.
        int before = list.getAdapter().getItemCount();
        // a pack the app holds in its sticker folder, stored as the shop keeps packs (no png/jpg names)
        File pack = new File(editor.getFilesDir(), "s/flowers");
        pack.mkdirs();
        png(new File(pack, "0"), Color.RED);
        png(new File(pack, "1"), Color.GREEN);

        editor.myClickHandler(editor.findViewById(R.id.btn_sticker_shop));
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(2311, request.requestCode);
        // Built from the captured request intent, so the shop sees exactly the extras the editor
        // sent.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, request.intent).setup().get();
        LinearLayout packs = shop.findViewById(R.id.ll_shop_packs);
        // One button only, since the new folder is the only pack; the folder name is its label.
        assertEquals(1, packs.getChildCount());
        assertEquals("flowers", ((Button) packs.getChildAt(0)).getText().toString());
        packs.getChildAt(0).performClick();

        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        Intent result = shadowOf(shop).getResultIntent();
        assertEquals("flowers", result.getStringExtra("is_use_sticker"));
        // Delivers the shop's result to the editor against the same request, as onActivityResult
        // would get it.
        shadowOf(editor).receiveResult(request.intent, shadowOf(shop).getResultCode(), result);
        ShadowLooper.idleMainLooper();
        // Two more items, one for each image file in the pack.
        assertEquals(before + 2, list.getAdapter().getItemCount());
    }
}
