/*
 * Provides entry points for banner, interstitial, rewarded and native ads plus an interval setter
 * for the "mp" network. No SDK of that network is in the app, so nothing loads: each request with
 * a callback reports onAdFailed at once, and the ad chain moves on to the next network.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class MpAdapter {
    public static void initialize() {
    }

    public static void destroyAds() {
    }

    public static void initRewarded(Activity activity, String str, RewardCallback rewardCallback) {
    }

    public static void showInterstitialAd(Activity activity, InterstitialCallback interstitialCallback) {
        if (interstitialCallback != null) {
            interstitialCallback.onAdFailed();
        }
    }

    public static void showBannerAd(Context context, ViewGroup viewGroup, int i, String str, BannerCallback bannerCallback) {
        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
        }
        if (bannerCallback != null) {
            bannerCallback.onAdFailed();
        }
    }

    public static void initNativeAd(Context context, String str, int i, boolean enabled, NativeAdCallback nativeAdCallback) {
        if (nativeAdCallback != null) {
            nativeAdCallback.onAdFailed();
        }
    }

    public static void setAdInterval(long intervalMs) {
    }
}
