/*
 * The ad block of the home screen. newInstance names the block's layout, the asset that lists the
 * house ads (an AdsResponse in JSON), the layout of a native ad, and whether a native ad is asked
 * for first. show puts a native ad from the ad networks into the container when one loads, and
 * otherwise fills it with the house ad at the given position, padded by the given dp. Tapping the
 * house ad opens its store page.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.frame.model.Ads;
import com.bramerel.frame.model.AdsResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import app.adconfig.UpdateChecker;
import app.ads.DebugLog;
import app.ads.StringUtils;
import hairstyes.color.changer.R;

public class AdViewBuilder {
    public int layoutId;
    public String assetName;
    public int nativeLayoutId;
    public boolean nativeFirst;

    public static AdViewBuilder newInstance(int layoutId, String assetName, int nativeLayoutId, boolean nativeFirst) {
        AdViewBuilder builder = new AdViewBuilder();
        builder.layoutId = layoutId;
        builder.assetName = assetName;
        builder.nativeLayoutId = nativeLayoutId;
        builder.nativeFirst = nativeFirst;
        return builder;
    }

    public static void show(AdViewBuilder builder, boolean showDelayed, int paddingDp, int containerId, int position, Activity activity) {
        ViewGroup container = activity.findViewById(containerId);
        if (container == null) {
            return;
        }
        if (showDelayed) {
            container.setVisibility(View.GONE);
            return;
        }
        if (!builder.nativeFirst) {
            showHouseAd(builder, paddingDp, container, position, activity);
            return;
        }
        // The native layout goes where the networks take a layout id (the MAX native binder).
        AdHelper.showAdFromConfig(activity, container, builder.nativeLayoutId, false, new NativeAdCallback() {
            @Override
            public void onAdLoaded(Object ad) {
                if (ad instanceof View) {
                    container.removeAllViews();
                    container.addView((View) ad);
                    container.setVisibility(View.VISIBLE);
                } else {
                    showHouseAd(builder, paddingDp, container, position, activity);
                }
            }

            @Override
            public void onAdFailed() {
                showHouseAd(builder, paddingDp, container, position, activity);
            }
        });
    }

    public static AdsResponse readAds(Context context, String assetName) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetName), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, AdsResponse.class);
        } catch (IOException | JsonParseException e) {
            DebugLog.logVerbose("House ads not read: " + e.getMessage());
            return null;
        }
    }

    public static void showHouseAd(AdViewBuilder builder, int paddingDp, ViewGroup container, int position, Activity activity) {
        AdsResponse response = readAds(activity, builder.assetName);
        if (response == null || response.getArrayAds() == null || position >= response.getArrayAds().size()) {
            container.setVisibility(View.GONE);
            return;
        }
        Ads ad = response.getArrayAds().get(position);
        View block = activity.getLayoutInflater().inflate(builder.layoutId, container, false);
        int padding = (int) (paddingDp * activity.getResources().getDisplayMetrics().density);
        block.setPadding(padding, padding, padding, padding);
        ((TextView) block.findViewById(R.id.tv_ads_name)).setText(ad.getAppName());
        ((TextView) block.findViewById(R.id.tv_ads_description)).setText(ad.getDescription());
        TextView action = block.findViewById(R.id.btn_ads_action);
        action.setText(ad.getActionText());
        loadImage(ad.getIconLink(), block.findViewById(R.id.imv_ads_icon));
        loadImage(ad.getCoverLink(), block.findViewById(R.id.imv_ads_cover));
        View.OnClickListener open = v -> UpdateChecker.openMarket(activity, ad.getPackageName());
        block.setOnClickListener(open);
        action.setOnClickListener(open);
        container.removeAllViews();
        container.addView(block);
        container.setVisibility(View.VISIBLE);
    }

    private static void loadImage(String link, ImageView imageView) {
        if (!StringUtils.isEmpty(link)) {
            Picasso.get().load(link).into(imageView);
        }
    }
}
