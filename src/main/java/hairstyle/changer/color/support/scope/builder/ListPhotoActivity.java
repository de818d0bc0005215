/*
 * Shows a three-column grid of photos and reacts to a tap in one of two ways, chosen by the
 * KEY_CHOOSE extra. In mode 3 it loads the device photos, and a tap forwards the item's label to
 * the save-and-share screen. In any other mode a tap opens the frame editor on the IMAGE_PATH
 * image, using the tapped position as the frame index. setupViews reads the extras and builds the
 * list, and setupListeners then picks the title from the same mode.
 */
package hairstyle.changer.color.support.scope.builder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.effect.PhotoAdapter;

import hairstyes.color.changer.R;

import hairstyle.changer.color.imageloader.FrameEditorActivity;
import hairstyle.changer.color.imageloader.animator.datasource.AbstractActivity;
import hairstyle.changer.color.leading.delegate.timer.SaveAndShareActivity;

import java.util.ArrayList;

import ads.AdHelper;

import app.image.ImageUtils;

import app.util.ToggleItem;

import app.filter.BaseLayoutActivity;

import p4.OnItemClickListener;

import helper.AppUtils;

public class ListPhotoActivity extends BaseLayoutActivity implements OnItemClickListener, View.OnClickListener {
    public PhotoAdapter adapter;
    public RecyclerView recyclerView;
    public View backButton;
    public TextView countText;
    public TextView titleText;
    public ArrayList<ToggleItem> photoItems;
    /**
     * Read from KEY_CHOOSE. Only the value 3 loads photos and sends taps to the save-and-share
     * screen.
     */
    public int chooseMode;
    public int maxCount;
    public String imagePath;

    public ListPhotoActivity() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ilayout_list;
    }

    @Override
    public void setupViews() {
        AppUtils.setStatusBar(this);
        AdHelper.adsOnlyOneBanner(this, (FrameLayout) findViewById(R.id.fml_list_photo_sponsored), 1);
        // getExtras() must be non-null here, so the activity has to be started with a bundle
        // holding these extras; a missing int key reads as 0.
        maxCount = getIntent().getExtras().getInt("KEY_MAX_COUNT");
        chooseMode = getIntent().getExtras().getInt("KEY_CHOOSE");
        imagePath = getIntent().getExtras().getString("IMAGE_PATH");

        countText = this.findViewById(R.id.tv_count);
        titleText = this.findViewById(R.id.tv_title);
        backButton = this.findViewById(R.id.btn_back);
        // Only mode 3 fills photoItems; in any other mode the field is still null when it is
        // passed to the adapter below.
        if (chooseMode == 3) {
            photoItems = app.filter.ImageUtils.loadImages(this);
        }

        adapter = new PhotoAdapter(photoItems, activityContext, maxCount, this);
        recyclerView = this.findViewById(R.id.rcv_data);
        LinearLayoutManager layoutManager = new GridLayoutManager(activityContext, 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        backButton.setOnClickListener(this);
        countText.setOnClickListener(this);
    }

    @Override
    public void setupListeners() {
        if (chooseMode == 3) {
            titleText.setText(getString(R.string.gallery));
        } else {
            titleText.setText(getString(R.string.choose_photo));
        }
    }

    @Override
    public void initContent() {
    }

    @Override
    public void onItemClick(int position) {
        if (chooseMode == 3) {
            Bundle bundle = new Bundle();
            // The tapped item's label is forwarded under the same KEY_CHOOSE key, and this screen
            // then finishes so that Back does not return to it.
            bundle.putString("KEY_CHOOSE", photoItems.get(position).getLabel());
            AppUtils.startActivityWithBundle(activityContext, SaveAndShareActivity.class, bundle);
            finish();
        } else {
            // In other modes the image is always the IMAGE_PATH extra and the tap position selects
            // the frame; for example, tapping the fifth cell sends selectedFrameRes 4 with frame
            // type 0. The sample size comes from ImageUtils with a 1500 limit, and this activity
            // stays open underneath.
            int sample_size = ImageUtils.calcSampleSize(this, 1, 1500.0F);
            Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
            intent.putExtra("selectedImagePath", imagePath);
            intent.putExtra("MAX_SIZE", sample_size);
            intent.putExtra("selectedFrameRes", position);
            intent.putExtra("selectedFrameType", 0);
            ImageUtils.doNothing(this);
            ListPhotoActivity.this.startActivity(intent);
        }
    }

    @Override
    public AbstractActivity.ToolbarType getToolbarType() {
        return AbstractActivity.ToolbarType.NONE;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is acted on; clicks on countText also reach this method but match
        // no branch.
        if (view == backButton) {
            onBackPressed();
        }
    }
}
