/*
 * Provides entry points for banner, interstitial, rewarded and native ads plus an interval setter;
 * every method returns at once without calling its callback, so callers waiting on one never hear
 * back.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class MpAdapter {
    public static void destroyAds() {
    }

    public static void initRewarded(Activity activity, String str, RewardCallback rewardCallback) {
    }

    public static void showInterstitialAd(Activity activity, InterstitialCallback interstitialCallback) {
    }

    public static void showBannerAd(Context context, ViewGroup viewGroup, int i, String str, BannerCallback bannerCallback) {
    }

    public static void initNativeAd(Context context, String str, int i, boolean enabled, NativeAdCallback nativeAdCallback) {
    }

    public static void setAdInterval(long intervalMs) {
    }
}
