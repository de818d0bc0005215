/*
 * Static helpers around the AppLovin MAX SDK that load banner, MREC and native ads and show one
 * shared interstitial. initSdk sets the mediation provider to max and starts the SDK.
 * initInterstitial creates the interstitial that showInterstitial shows, and InterstitialListener
 * reloads it and updates interstitialRetryCount. A native load falls back to an MREC from
 * loadRectangleAd when it has no id or fails, and both report through the same NativeAdCallback.
 * Shared static state covers the interstitial, its retry count, its show interval and last show
 * time, and the latest native ad with its loader.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;

import app.ads.DebugLog;
import app.ads.StringUtils;
import hairstyes.color.changer.R;

public class AdManager {
    public static MaxInterstitialAd interstitialAd;
    /**
     * Incremented by InterstitialListener on each load failure to lengthen the retry delay, and
     * reset to 0 on a successful load.
     */
    public static int interstitialRetryCount = 0;
    /**
     * Minimum gap between shows in milliseconds; it stays 0 until setInterstitialInterval is
     * called.
     */
    public static long interstitialIntervalMs;
    /**
     * Epoch milliseconds of the last show; the starting value of 0 lets the first show pass the
     * interval check.
     */
    public static long lastInterstitialShownAt = 0;
    /**
     * The latest loaded native ad and the loader that produced it, kept so the next successful
     * load can destroy both.
     */
    public static MaxAd nativeAd;
    public static MaxNativeAdLoader nativeAdLoader;

    public static void loadNativeAd(Activity activity,
                                    String id,
                                    int layoutId,
                                    final NativeAdCallback callback) {
        // With no id the native attempt is skipped and an MREC is loaded instead, using the id
        // from AdConfig.getPlacementId.
        if (StringUtils.isEmpty(id)) {
            loadRectangleAd(activity, AdConfig.getInstance().getPlacementId(activity), callback);
            return;
        }
        DebugLog.logVerbose("Applovin getNativeView id: " + id);
        final MaxNativeAdLoader loader = new MaxNativeAdLoader(id, activity);
        loader.setRevenueListener(maxAd -> {

        });
        loader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView maxNativeAdView, MaxAd maxAd) {
                // The previous ad is destroyed through the previous loader before the fields are
                // replaced; the old loader itself is destroyed only when a different loader
                // replaces it.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }
                if (nativeAdLoader != null && nativeAdLoader != loader) {
                    nativeAdLoader.destroy();
                }
                nativeAdLoader = loader;
                nativeAd = maxAd;
                NativeAdCallback cb = callback;
                if (cb != null) {
                    cb.onAdLoaded(maxNativeAdView);
                }
            }

            @Override
            public void onNativeAdLoadFailed(String s, MaxError e) {
                DebugLog.logVerbose(TextBuilder.newBuilder("Applovin native failed: ").append(e.getMessage()).append(" - ").append(e.getCode()).toString());
                // On failure the MREC path takes over, so the callback receives either the native
                // view, the MREC view or one failure from loadRectangleAd.
                loadRectangleAd(activity, AdConfig.getInstance().getPlacementId(activity), callback);
            }

            @Override
            public void onNativeAdClicked(MaxAd maxAd) {

            }
        });
        // Binds the views of the layoutId layout, by these ids, to the parts of the native ad.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.ad_headline)
                .setBodyTextViewId(R.id.ad_body)
                .setAdvertiserTextViewId(R.id.ad_sponsor)
                .setIconImageViewId(R.id.ad_app_icon)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.ad_options_view)
                .setCallToActionButtonId(R.id.ad_call_to_action)
                .build();
        // The filled view reaches the callback through onNativeAdLoaded, not through this call.
        loader.loadAd(new MaxNativeAdView(binder, activity));
    }

    public static void loadRectangleAd(Activity activity, String placementId, final NativeAdCallback callback) {
        DebugLog.logVerbose("Applovin getRectangleView id: " + placementId);
        // An empty id reports failure at once and creates no view.
        if (StringUtils.isEmpty(placementId)) {
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }
        // The MREC is sized 300 by 250 dp and centred but not attached to any parent; the caller
        // adds the view it receives in onAdLoaded.
        MaxAdView adView = new MaxAdView(placementId, MaxAdFormat.MREC, activity);
        int width = AppLovinSdkUtils.dpToPx(activity, 300);
        int height = AppLovinSdkUtils.dpToPx(activity, 250);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        adView.setLayoutParams(params);

        // A one-element array lets the anonymous listener change the flag, which limits onAdLoaded
        // to the first load when the same view loads again.
        final boolean[] reported = {false};
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                NativeAdCallback cb = callback;
                if (cb != null && !reported[0]) {
                    reported[0] = true;
                    cb.onAdLoaded(adView);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                DebugLog.logVerbose("Applovin native view MREC failed: " + maxError + " " + s);
                NativeAdCallback cb = callback;
                if (cb != null) {
                    cb.onAdFailed();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(MaxAd maxAd) {

            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {

            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {

            }
        });
        adView.loadAd();
    }

    public static void initSdk(Context context) {
        // The provider is set before initialisation starts; completion is only logged.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                DebugLog.logVerbose("Applovin initialized done");
            }

        });
    }

    /**
     * Initialize default popup (interstitial) ad.
     */
    public static void initInterstitial(Activity activity, String placementId) {
        // A null activity or an empty id returns quietly and leaves any existing interstitial in
        // place.
        if (activity == null) return;
        if (StringUtils.isEmpty(placementId)) {
            return;
        }
        DebugLog.logVerbose("Applovin init interstitial id: " + placementId);
        // Replaces the shared interstitial; its listener has no callback, so loads and retries run
        // unreported until showInterstitial binds one.
        interstitialAd = new MaxInterstitialAd(placementId, activity);
        interstitialAd.setListener(new InterstitialListener(null));
        interstitialAd.loadAd();
    }
    public static void setInterstitialInterval(long millis) {
        interstitialIntervalMs = millis;
    }
    /**
     * type 2 gives a centred 300 by 250 dp MREC; any other value gives a full-width banner whose
     * height comes from R.dimen.banner_height.
     */
    public static void loadBannerAd(Activity activity, final ViewGroup container, int type,
                                    String placementId, final BannerCallback callback) {

        DebugLog.logVerbose("Applovin banner id: " + placementId);

        // An empty id hides the container and reports failure without creating a view.
        if (StringUtils.isEmpty(placementId)) {
            container.setVisibility(View.GONE);
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }

        MaxAdView adView;

        if (type == 2) {
            adView = new MaxAdView(placementId, MaxAdFormat.MREC, activity);

            int width = AppLovinSdkUtils.dpToPx(activity, 300);
            int height = AppLovinSdkUtils.dpToPx(activity, 250);

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER;

            adView.setLayoutParams(params);

        } else {
            adView = new MaxAdView(placementId, activity);

            int heightPx = activity.getResources()
                    .getDimensionPixelSize(R.dimen.banner_height);

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            heightPx
                    );

            adView.setLayoutParams(params);
        }

        MaxAdViewAdListener adViewAdListener = new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                if (callback != null) {
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                DebugLog.logVerbose("Applovin banner failed: " + maxError + " " + s);
                // A failed load also hides the container.
                container.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onAdFailed();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {

            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {

            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {

            }
        };

        adView.setListener(adViewAdListener);
        // The view is added to the container before loading starts.
        container.addView(adView);
        adView.loadAd();
    }
    /**
     * Show default popup (interstitial) ad.
     */
    public static void showInterstitial(final Activity activity, String placementId,
                                        final InterstitialCallback callback) {
        DebugLog.logVerbose("Applovin show interstitial id: " + placementId);
        if (StringUtils.isEmpty(placementId)) {
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }
        // don't use custom id for popup case
        if (interstitialAd != null) {
            // Each call rebinds the listener so that close and failure events of this show reach
            // this callback.
            interstitialAd.setListener(new InterstitialListener(callback));
            // Example: with an interval of 30000 and a show at time T, a call at T+10000 gives
            // 10000 > 30000, which is false, so onAdClosed fires at once with no ad shown; at
            // T+40000 the ad shows if it is ready.
            if (System.currentTimeMillis() - lastInterstitialShownAt > interstitialIntervalMs) {
                if (interstitialAd.isReady()) {
                    // The callback is not called here; InterstitialListener calls it later, when
                    // the ad is hidden or fails to display.
                    interstitialAd.showAd();
                    lastInterstitialShownAt = System.currentTimeMillis();
                    return;
                }
                // An ad that is not ready yet is reported as a failure at once.
                if (callback != null) {
                    callback.onAdFailed();
                }
                return;
            } else {
                if (callback != null) {
                    callback.onAdClosed();
                }
            }
        } else {
            // With no interstitial yet, loading starts with this id and the call still reports
            // failure, so the first request never shows an ad.
            initInterstitial(activity, placementId);
            if (callback != null) {
                callback.onAdFailed();
            }
        }
    }
}
