/*
 * The "am" network (AdMob, through the Google Mobile Ads SDK), the default when no ads_list is set:
 * banner or medium rectangle into a container, a native ad, and two interstitials, one loaded from
 * am_in (showInterstitial) and the home one from am_home_in (showPrimaryInterstitial). Like the
 * AppLovin and IronSource adapters it shows an interstitial at most once per interval and reports
 * onAdClosed inside it; every other path ends in onAdClosed or onAdFailed, so the chain goes on.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.ads.DebugLog;
import app.ads.StringUtils;

public class AmAdapter {
    /**
     * One loaded ad per slot: interstitialAd serves showInterstitial and primaryInterstitialAd
     * serves showPrimaryInterstitial. Each is cleared when shown and refilled after it closes.
     */
    public static InterstitialAd interstitialAd, primaryInterstitialAd;
    /**
     * One interval for both slots, which also share lastInterstitialShownAt, so showing either
     * interstitial holds back the other as well.
     */
    public static long interstitialIntervalMs;
    /**
     * Starts at 0, so the first interstitial is held back only if the interval is longer than the
     * time since the epoch.
     */
    public static long lastInterstitialShownAt;

    /**
     * Fills the non-primary slot, while preloadInterstitial fills the primary one; both differ
     * only in the slot flag passed to loadInterstitial.
     */
    public static void preload(Context context, String adsId, AdLoadCallback callback) {
        loadInterstitial(context, adsId, false, callback);
    }

    public static void preloadInterstitial(Context context, String adsId, AdLoadCallback callback) {
        loadInterstitial(context, adsId, true, callback);
    }

    public static void loadInterstitial(Context context, String adsId, boolean primary, AdLoadCallback callback) {
        // A null or empty id fails at once, so the caller's chain moves on without a request to
        // the SDK.
        if (StringUtils.isEmpty(adsId)) {
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }
        DebugLog.logVerbose("Admob load interstitial id: " + adsId);
        InterstitialAd.load(context, adsId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The primary flag, fixed when the load starts, decides which slot the ad lands
                // in. A later load for the same slot replaces any ad already there.
                if (primary) {
                    primaryInterstitialAd = ad;
                } else {
                    interstitialAd = ad;
                }
                if (callback != null) {
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                DebugLog.logVerbose(TextBuilder.newBuilder("Admob interstitial failed: ").append(error.getMessage()).toString());
                if (callback != null) {
                    callback.onAdFailed();
                }
            }
        });
    }

    public static void showInterstitial(Activity activity, InterstitialCallback callback, boolean showDelayed) {
        displayInterstitial(activity, false, callback);
    }

    public static void showPrimaryInterstitial(Activity activity, InterstitialCallback callback, boolean showDelayed) {
        displayInterstitial(activity, true, callback);
    }

    public static void displayInterstitial(Activity activity, boolean primary, InterstitialCallback callback) {
        // The time since the last show must exceed the interval. With 30000 ms, a call 20000 ms or
        // exactly 30000 ms after the last show is skipped and reported as onAdClosed, as if an ad
        // had run; at 30001 ms it goes on.
        if (System.currentTimeMillis() - lastInterstitialShownAt <= interstitialIntervalMs) {
            if (callback != null) {
                callback.onAdClosed();
            }
            return;
        }
        InterstitialAd ad = primary ? primaryInterstitialAd : interstitialAd;
        // This id is used to reload the same slot, both when the slot is empty and after the ad
        // closes.
        String adsId = primary ? AdConfig.getInstance().getInterstitialId(activity) : AdConfig.getInstance().getNativeId(activity);
        if (ad == null) {
            // Nothing loaded: request one for the next call and let the chain go on now.
            loadInterstitial(activity, adsId, primary, null);
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }
        // An AdMob interstitial shows once; the slot is refilled after it closes.
        if (primary) {
            primaryInterstitialAd = null;
        } else {
            interstitialAd = null;
        }
        // The callback is set before show so that dismissal and show failure both reach it. A show
        // failure reports onAdFailed without reloading, so the slot stays empty until a later call
        // finds it empty and requests a new ad.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (callback != null) {
                    callback.onAdClosed();
                }
                loadInterstitial(activity, adsId, primary, null);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                if (callback != null) {
                    callback.onAdFailed();
                }
            }
        });
        ad.show(activity);
        // The time is stamped once show is called, not on dismissal, so the interval counts from
        // when the ad went up, and a show that fails later still starts it.
        lastInterstitialShownAt = System.currentTimeMillis();
    }

    public static void showBanner(Activity activity, ViewGroup container, int type, String adsId, BannerCallback callback, boolean showDelayed) {
        if (StringUtils.isEmpty(adsId)) {
            container.setVisibility(View.GONE);
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }
        DebugLog.logVerbose("Admob banner id: " + adsId);
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adsId);
        // Type 2 gives a 300x250 medium rectangle; any other type gives a smart banner sized to
        // the screen width.
        adView.setAdSize(type == 2 ? AdSize.MEDIUM_RECTANGLE : AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (callback != null) {
                    callback.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                DebugLog.logVerbose(TextBuilder.newBuilder("Admob banner failed: ").append(error.getMessage()).toString());
                container.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onAdFailed();
                }
            }
        });
        // The view is added before loadAd, so a loaded ad appears in place with no further step;
        // on failure the container is hidden instead.
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void loadAd(Activity activity, String adsId, NativeAdCallback callback) {
        if (StringUtils.isEmpty(adsId)) {
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }
        DebugLog.logVerbose("Admob native id: " + adsId);
        new AdLoader.Builder(activity, adsId)
                .forNativeAd(nativeAd -> {
                    if (callback != null) {
                        callback.onAdLoaded(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        DebugLog.logVerbose(TextBuilder.newBuilder("Admob native failed: ").append(error.getMessage()).toString());
                        if (callback != null) {
                            callback.onAdFailed();
                        }
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public static void setInterval(long intervalMs) {
        interstitialIntervalMs = intervalMs;
    }
}
