/*
 * Static helpers over the Audience Network SDK for banner and interstitial ads, keeping the
 * current ads in static fields. createInterstitial builds and starts loading an interstitial.
 * loadInterstitial and loadInterstitialFb store its result in interstitialAd or interstitialFbAd,
 * and showInterstitial and showInterstitialFb pass those fields to displayInterstitial. When a
 * stored ad is null, displayInterstitial starts a new load for a later call and reports failure
 * for this one, so a show succeeds only after an earlier load has finished. showBanner builds a
 * new AdView inside the given container and reports the load result through BannerCallback.
 */
package app.ads2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import ads.AdConfig;
import ads.AdLoadCallback;
import ads.BannerCallback;
import ads.InterstitialCallback;
import ads.TextBuilder;
import app.ads.DebugLog;
import app.ads.StringUtils;

public class FbBannerAdapter {
    /**
     * Holds the banner from the latest showBanner call; each call replaces it.
     */
    public static AdView bannerAdView;
    /**
     * interstitialAd is set by loadInterstitial and loadInterstitialWithListener, and
     * interstitialFbAd by loadInterstitialFb. Either is null after an empty id.
     */
    public static InterstitialAd interstitialAd, interstitialFbAd;

    /**
     * Returns null and reports failure for a null or empty id. Otherwise it returns the ad at once
     * while loading goes on in the background, with the outcome sent to callback.
     */
    public static InterstitialAd createInterstitial(Context context, String adsId, AdLoadCallback callback) {
        if (adsId == null || adsId.equals("")) {
            if (callback != null)
                callback.onAdFailed();
            return null;
        }
        DebugLog.logVerbose("FB innit interstitial id: " + adsId);
        InterstitialAd interstitial = new InterstitialAd(context, adsId);
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                DebugLog.logVerbose(TextBuilder.newBuilder("FB Interstitial Init error: ").append(adError.getErrorMessage()).toString());
                if (callback != null)
                    callback.onAdFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                DebugLog.logVerbose("FB Interstitial init success");
                if (callback != null)
                    callback.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        };
        // Loading only starts here, so the returned ad may not be ready yet; displayInterstitial
        // checks isAdLoaded before showing it.
        interstitial.loadAd(
                interstitial.buildLoadAdConfig()
                        .withAdListener(listener)
                        .build());
        return interstitial;
    }

    /**
     * fbInterstitial matters only when interstitial is null: it picks which id getter and which
     * static field the new load uses.
     */
    public static void displayInterstitial(Context context, InterstitialAd interstitial, boolean fbInterstitial, InterstitialCallback callback) {
        if (interstitial != null) {
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    DebugLog.logVerbose(TextBuilder.newBuilder("FB Interstitial error: ").append(adError.getErrorMessage()).toString());
                    if (callback != null)
                        callback.onAdFailed();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (callback != null)
                        callback.onAdClosed();
                    // Starts loading the next ad on the same object after dismissal, so a later
                    // call can show it again.
                    interstitial.loadAd();
                }
            };
            interstitial.buildLoadAdConfig().withAdListener(listener).build();
            // An invalidated ad is not shown: failure is reported and the event is logged, with no
            // reload in this branch.
            if (interstitial.isAdInvalidated()) {
                DebugLog.logVerbose("FB Interstitial invalidated");
                interstitial.buildLoadAdConfig().withAdListener(null).build();
                if (callback != null)
                    callback.onAdFailed();
                EventLogger.logEvent(context, "InterstitialInvalidated");
            } else if (interstitial.isAdLoaded()) {
                interstitial.show();
            } else {
                // Not loaded yet: a new load starts, and the caller gets failure at once instead
                // of waiting for it.
                interstitial.buildLoadAdConfig().withAdListener(null).build();
                interstitial.loadAd();
                if (callback != null)
                    callback.onAdFailed();
            }
        } else {
            DebugLog.logVerbose("FB Interstitial mInterstitialFb = null");
            //Tao moi
            if (fbInterstitial) {
                String adsId = AdConfig.getInstance().getTermsUrl(context);
                loadInterstitialFb(context, adsId);
            } else {
                String adsId = AdConfig.getInstance().getSupportUrl(context);
                loadInterstitial(context, adsId);
            }
            if (callback != null)
                callback.onAdFailed();
        }
    }

    /**
     * No callback is passed, so load results are only logged.
     */
    public static void loadInterstitial(Context context, String adsId) {
        loadInterstitialWithListener(context, adsId, null);
    }

    public static void loadInterstitialWithListener(Context context, String adsId, AdLoadCallback callback) {
        interstitialAd = createInterstitial(context, adsId, callback);
    }

    public static void loadInterstitialFb(Context context, String adsId) {
        interstitialFbAd = createInterstitial(context, adsId, null);
    }

    /**
     * Skips setup when the SDK already reports that it is initialized; the init result is only
     * logged.
     */
    public static void initAudienceNetwork(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(initResult -> {
                        DebugLog.logVerbose(TextBuilder.newBuilder("init fan: ").append(initResult.getMessage()).toString());
                    })
                    .initialize();
        }
    }

    /**
     * When the id is null or empty, or no network is available, this hides the container and
     * reports failure without creating a view.
     */
    public static void showBanner(Context context, ViewGroup container, int iFbSize, String adsId, BannerCallback callback) {
        if (adsId == null || adsId.equals("") || !StringUtils.isNetworkAvailable(context)) {
            container.setVisibility(View.GONE);
            if (callback != null)
                callback.onAdFailed();
            return;
        }
        DebugLog.logVerbose("FB banner id: " + adsId);
        AdSize adSize;
        // Example: iFbSize 2 gives a 250-high rectangle, 3 a 90-high banner, and any other value,
        // 0 included, a 50-high banner.
        switch (iFbSize) {
            case 2:
                adSize = AdSize.RECTANGLE_HEIGHT_250;
                break;
            case 3:
                adSize = AdSize.BANNER_HEIGHT_90;
                break;
            default:
                adSize = AdSize.BANNER_HEIGHT_50;
                break;
        }
        bannerAdView = new AdView(context, adsId, adSize);
        if (container != null)
            container.addView(bannerAdView);

        AdListener adListener = new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                DebugLog.logVerbose(TextBuilder.newBuilder("FB banner error: ").append(error.getErrorMessage()).toString());
                // A failed load hides the whole container, not just the banner view.
                container.setVisibility(View.GONE);
                if (callback != null)
                    callback.onAdFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (callback != null)
                    callback.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        bannerAdView.loadAd(
                bannerAdView.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());
    }

    /**
     * Shows the ad stored by loadInterstitial. The false flag means a null ad is rebuilt from the
     * getSupportUrl id.
     */
    public static void showInterstitial(Context context, InterstitialCallback callback) {
        displayInterstitial(context, interstitialAd, false, callback);
    }

    public static void showInterstitialFb(Context context, InterstitialCallback callback) {
        displayInterstitial(context, interstitialFbAd, true, callback);
    }
}
