/*
 * Hosts a sticker picker and hands the picked sticker back to the caller. The StickerListener
 * callback stores the package name and keyword, then builds the result and finishes in that order.
 */
package hairstyle.changer.color.support.scope.builder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import hairstyes.color.changer.R;

import java.io.File;

import hairstyle.changer.color.support.source.presenter.StickerGridItem;

import display.WindowUtils;

import app.assets.AssetFiles;
import app.image.ImageUtils;

import app.sticker.callback.StickerListener;

public class ShopActivity extends AppCompatActivity implements StickerListener {
    public int requestCode;
    public boolean downloadCompleted;
    public String stickerPackageName;
    public String keyword = "";

    @Override
    public void onStickerSelected(StickerGridItem stickerGridItem, int position) {
        this.stickerPackageName = stickerGridItem.getPackageName();
        keyword = stickerGridItem.getKeyword();
        finishWithResult();
    }

    public final void finishWithResult() {
        prepareResult();
        finish();
    }

    public final void prepareResult() {
        // RESULT_OK is set only when a download completed or a non-empty package name was
        // picked. Otherwise no result is set, so the caller receives the default cancelled result.
        if (downloadCompleted || (this.stickerPackageName != null && !this.stickerPackageName.equals(""))) {
            AssetFiles.listAssets();
            this.setResult(RESULT_OK, (new Intent()).putExtra("is_use_sticker", this.stickerPackageName).putExtra("is_download_completed", this.downloadCompleted).putExtra("is_type", keyword));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.iactivity_shop);
        WindowUtils.setupWindow(this);
        // The starting intent must carry extras; if the request key is absent the value falls back
        // to 0.
        this.requestCode = this.getIntent().getExtras().getInt("request", 0);
        showPacks();
    }

    /**
     * One button per pack folder the app holds for the request: backgrounds ("/bg/") for 2313,
     * stickers ("/s/") otherwise. A tap hands the pack, by its folder name, to onStickerSelected.
     */
    public final void showPacks() {
        File[] packs = ImageUtils.getOrCreateDir(this, requestCode == 2313 ? "/bg/" : "/s/", "").listFiles(File::isDirectory);
        LinearLayout list = findViewById(R.id.ll_shop_packs);
        for (int i = 0; packs != null && i < packs.length; i++) {
            StickerGridItem item = new StickerGridItem(-1, packs[i].getAbsolutePath());
            item.packageName = packs[i].getName();
            Button button = new Button(this);
            button.setText(item.packageName);
            int position = i;
            button.setOnClickListener(v -> onStickerSelected(item, position));
            list.addView(button);
        }
    }
}
