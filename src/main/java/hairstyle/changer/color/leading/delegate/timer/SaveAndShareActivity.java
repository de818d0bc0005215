/*
 * Shows a saved photo and shares it. KEY_CHOOSE holds the photo as a URI string (a gallery save)
 * or as a file path; Share sends it with ACTION_SEND, a file going through the app's FileProvider.
 */
package hairstyle.changer.color.leading.delegate.timer;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.image.ImageUtils;
import hairstyes.color.changer.R;

public class SaveAndShareActivity extends AppCompatActivity {

    public Uri photoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iactivity_save_and_share);
        String chosen = getIntent().getStringExtra("KEY_CHOOSE");
        if (chosen != null && !chosen.isEmpty()) {
            photoUri = Uri.parse(chosen).getScheme() != null ? Uri.parse(chosen) : Uri.fromFile(new File(chosen));
            ((ImageView) findViewById(R.id.imv_saved_photo)).setImageURI(photoUri);
        }
        findViewById(R.id.btn_share_photo).setOnClickListener(view -> share());
    }

    public void share() {
        if (photoUri == null) {
            return;
        }
        Uri uri = "file".equals(photoUri.getScheme()) ? ImageUtils.getShareUri(this, new File(photoUri.getPath()), false) : photoUri;
        ImageUtils.shareImage(this, getString(R.string.app_name), uri);
    }
}
