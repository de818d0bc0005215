/*
 * Loads one native ad and passes it to the caller only after checking it. loadNativeAd rejects a
 * null or empty id at once. Otherwise it creates a NativeAd and starts a background load. The
 * listener reports onAdFailed on an SDK error or on any failed check, and onAdLoaded with the ad
 * when every check passes. The class keeps no reference to the ad, so the caller holds the only
 * one after delivery.
 */
package app.ads2;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import ads.NativeAdCallback;
import ads.TextBuilder;
import app.ads.DebugLog;

public class FbInterstitialAdapter {
    public static void loadNativeAd(Context context, String adsId, NativeAdCallback callback) {
        DebugLog.logVerbose("FB native id: " + adsId);
        if (adsId == null || adsId.equals("")) {
            DebugLog.logVerbose("FB NativeAds failed adsId = null");
            if (callback != null)
                callback.onAdFailed();
            return;
        }
        final NativeAd nativeAd = new NativeAd(context, adsId);
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                DebugLog.logVerbose(TextBuilder.newBuilder("FB NativeAds failed: ").append(adError.getErrorMessage()).toString());
                if (callback != null)
                    callback.onAdFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The reported ad must be the same instance this method created. nativeAd is final
                // and set before loading, so only the identity check can fail here.
                if (nativeAd == null || nativeAd != ad) {
                    DebugLog.logVerbose("FB NativeAds failed: null");
                    if (callback != null)
                        callback.onAdFailed();
                    return;
                }
                // The load event alone is not enough: the ad must also report that it is loaded
                // and not invalidated before it is passed on.
                if (!nativeAd.isAdLoaded()) {
                    DebugLog.logVerbose("FB NativeAds failed: not loaded");
                    if (callback != null)
                        callback.onAdFailed();
                    return;
                }
                if (nativeAd.isAdInvalidated()) {
                    DebugLog.logVerbose("FB NativeAds failed: isAdInvalidated");
                    if (callback != null)
                        callback.onAdFailed();
                    return;
                }
                // Detaches any view registered with the ad before the caller receives it.
                nativeAd.unregisterView();
                if (callback != null)
                    callback.onAdLoaded(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        };
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(listener)
                        .build());
    }
}
