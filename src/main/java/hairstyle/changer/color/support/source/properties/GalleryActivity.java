/*
 * Adds a CollectionFragment to the window's content area on first start only.
 */
package hairstyle.changer.color.support.source.properties;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.collection.CollectionFragment;

/** The album of saved photos: hosts the collection panel. */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // another would stack a second panel.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CollectionFragment()).commit();
        }
    }
}
