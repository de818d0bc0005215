/*
 * Writes a 20x20 PNG into the public Pictures subfolder named by the app's directory string, then
 * attaches a CollectionFragment to a bare FragmentActivity and drains the main looper. It checks
 * that the empty view is hidden and that the grid adapter holds exactly one item. The grid is laid
 * out by hand so position 0 has a view holder to tap. The tap's started intent is then checked for
 * the SaveAndShareActivity target and the photo's path, and the file is deleted.
 */
package app.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import hairstyes.color.changer.R;
import hairstyle.changer.color.leading.delegate.timer.SaveAndShareActivity;

/** The saved-photo grid: the app's saved photos show, a tap opens the save-and-share screen on that photo. */
@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentTest {

    @Test
    public void aSavedPhotoShowsAndATapOpensItToShare() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The folder name comes from the same R.string.directory resource the fragment uses, so
        // the fragment finds the file there. mkdirs is harmless if the folder already exists.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), host.getString(R.string.directory));
        dir.mkdirs();
        File photo = new File(dir, "saved.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CollectionFragment panel = new CollectionFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel, "collection").commitNow();
        // commitNow builds the view at once, but work the fragment posts to the paused Robolectric
        // main looper runs only when it is idled here, and the checks below depend on it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.INVISIBLE, panel.emptyView.getVisibility());
        RecyclerView grid = panel.recyclerView;
        assertEquals(1, grid.getAdapter().getItemCount());
        // A RecyclerView creates view holders only during layout; without measure and layout,
        // findViewHolderForAdapterPosition(0) returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 720);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the absolute path, so it is compared with the path of the very File
        // the test wrote.
        assertEquals(photo.getAbsolutePath(), next.getStringExtra("KEY_CHOOSE"));
        assertEquals(1, next.getIntExtra("fromAct", 0));
        assertTrue(photo.delete());
    }
}
