/*
 * Wraps the IronSource SDK for banners, a rectangle banner handed out as a native view, and
 * interstitials, keeping all state in static fields so only one banner exists at a time. initSdk
 * must run first: it creates the banner cache and starts loading an interstitial. loadBanner and
 * showNativeBanner destroy the current banner, saving its container and type in cachedBanners
 * under the previous owner's activity hash, then record the new owner. resumeBanner looks up the
 * resuming activity's hash and rebuilds its banner. showInterstitial enforces a minimum gap
 * between shows using lastInterstitialShownAt and interstitialIntervalMs.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.bramerel.frame.model.IronModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.ads.DebugLog;
import app.ads.StringUtils;

public class IsAdapter {
/**
 * The one live banner; each create call overwrites it, and destroyBanner sets it to null after
 * telling the SDK to destroy it.
 */
public static IronSourceBannerLayout bannerView;
public static boolean initialized;
/**
 * Time in ms of the last show request; it starts at 0, so the first gap check passes for any
 * interval smaller than the current time.
 */
public static long lastInterstitialShownAt;
/**
 * Minimum ms between shows; at the default 0, any call made at least one millisecond after the
 * last show passes.
 */
public static long interstitialIntervalMs;
public static ViewGroup bannerContainer;
/**
 * Size code of the live banner: 2 for the native path, otherwise whatever loadBanner received.
 */
public static int bannerAdType;
// Banner containers kept per activity hash so they can be restored on resume
public static HashMap<Integer, IronModel> cachedBanners;
/**
 * hashCode of the activity owning bannerView, used as the cache key when that banner is destroyed;
 * 0 until the first banner is made.
 */
public static int bannerOwnerHash;

/**
 * Size codes: 2 gives RECTANGLE, 3 gives SMART, anything else gives BANNER. The owner fields are
 * not touched here, so callers record them after this returns.
 */
public static void showBanner(Activity activity, ViewGroup viewGroup, int i, BannerCallback bannerCallback) {
    ISBannerSize bannerSize;
    if (i == 2) {
        bannerSize = ISBannerSize.RECTANGLE;
    } else if (i == 3) {
        bannerSize = ISBannerSize.SMART;
    } else {
        bannerSize = ISBannerSize.BANNER;
    }
    bannerView = IronSource.createBanner(activity, bannerSize);
    bannerView.setLevelPlayBannerListener(new LevelPlayBannerListener() {
        public void onAdLoaded(AdInfo adInfo) {
            activity.runOnUiThread(() -> {
                if (viewGroup != null) {
                    viewGroup.setVisibility(View.VISIBLE);
                }
            });
            if (bannerCallback != null) {
                bannerCallback.onAdLoaded();
            }
        }

        public void onAdLoadFailed(IronSourceError ironSourceError) {
            DebugLog.logVerbose(TextBuilder.newBuilder("IronSource banner failed: ").append(ironSourceError.getErrorMessage()).toString());
            // The container is hidden through runOnUiThread because view changes must run on the
            // UI thread; the callback below is called directly, not posted.
            activity.runOnUiThread(() -> {
                if (viewGroup != null) {
                    viewGroup.setVisibility(View.GONE);
                }
            });
            if (bannerCallback != null) {
                bannerCallback.onAdFailed();
            }
        }

        public void onAdClicked(AdInfo adInfo) {
        }

        public void onAdLeftApplication(AdInfo adInfo) {
        }

        public void onAdScreenDismissed(AdInfo adInfo) {
        }

        public void onAdScreenPresented(AdInfo adInfo) {
        }
    });
    // Without a container the banner is created but never loaded, so no listener event or callback
    // follows.
    if (viewGroup != null) {
        viewGroup.addView(bannerView);
        IronSource.loadBanner(bannerView);
    }
}

public static void showNativeBanner(Activity activity, ViewGroup viewGroup, NativeAdCallback nativeAdCallback) {
    if (!StringUtils.isValidContext(activity)) {
        if (nativeAdCallback != null) {
            nativeAdCallback.onAdFailed();
        }
    } else {
        // Caches the previous banner's container under its owner's hash before replacing it.
        destroyBanner(bannerOwnerHash);
        bannerView = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);
        bannerView.setLevelPlayBannerListener(new LevelPlayBannerListener() {
            public void onAdClicked(AdInfo adInfo) {
            }

            public void onAdLeftApplication(AdInfo adInfo) {
                DebugLog.logVerbose("IronSource onBannerAdLeftApplication");
            }

            public void onAdLoadFailed(IronSourceError ironSourceError) {
                DebugLog.logVerbose(TextBuilder.newBuilder("IronSource NATIVE failed: ").append(ironSourceError.getErrorMessage()).toString());
                if (nativeAdCallback != null) {
                    nativeAdCallback.onAdFailed();
                }
            }

            public void onAdLoaded(AdInfo adInfo) {
                DebugLog.logVerbose("IronSource NATIVE onBannerAdLoaded");
                if (nativeAdCallback != null) {
                    nativeAdCallback.onAdLoaded(bannerView);
                }
            }

            public void onAdScreenDismissed(AdInfo adInfo) {
            }

            public void onAdScreenPresented(AdInfo adInfo) {
                DebugLog.logVerbose("IronSource onBannerAdScreenPresented");
            }
        });
        DebugLog.logVerbose("IronSource NATIVE loadBanner");
        bannerOwnerHash = activity.hashCode();
        bannerContainer = viewGroup;
        // Type 2 makes resumeBanner rebuild this entry through showBanner as a RECTANGLE banner
        // loaded into the saved container.
        bannerAdType = 2;
        IronSource.loadBanner(bannerView);
    }
}

public static void initSdk(Activity activity, String str) {
    // An empty id does nothing and leaves cachedBanners null, so destroyBanner never caches and
    // resumeBanner never restores.
    if (!StringUtils.isEmpty(str)) {
        DebugLog.logVerbose("IronSource init id: " + str);
        // Each init starts a fresh cache, dropping entries saved before it.
        cachedBanners = new HashMap<>();
        IronSource.init(activity, str, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);
        loadInterstitial();
        initialized = true;
    }
}

public static void loadInterstitial() {
    IronSource.loadInterstitial();
}

public static boolean destroyBanner(int i) {
    if (bannerView == null) {
        return false;
    }
    IronSource.destroyBanner(bannerView);
    bannerView = null;
    // A key of 0, a null map or no container skips caching. Example: the activity with hash 1234
    // owns the banner and another activity calls loadBanner, so destroyBanner(1234) stores the old
    // container and type under 1234 for resumeBanner. A repeated key replaces the earlier entry.
    if (!(i == 0 || cachedBanners == null || bannerContainer == null)) {
        // Entries of screens that have finished since they were saved are dropped, so their
        // views are not kept.
        Iterator<IronModel> saved = cachedBanners.values().iterator();
        while (saved.hasNext()) {
            if (!StringUtils.isValidContext(saved.next().getContainer().getContext())) {
                saved.remove();
            }
        }
        DebugLog.logVerbose("DestroyBanner put stack " + i);
        cachedBanners.put(i, new IronModel(bannerContainer, bannerAdType));
    }
    // Owner fields keep their old values; callers overwrite them.
    return true;
}

public static void resumeBanner(Activity activity) {
    // An invalid activity only hides the current container.
    if (!StringUtils.isValidContext(activity)) {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
        return;
    }
    int hashCode = activity.hashCode();
    IronModel ironModel = null;
    Iterator it;
    Map.Entry entry;
    if (cachedBanners != null) {
        it = cachedBanners.entrySet().iterator();
        while (it.hasNext()) {
            entry = (Map.Entry) it.next();
            // Linear scan for the resuming activity's hash.
            if (((Integer) entry.getKey()).intValue() == hashCode) {
                // Removing through the map during iteration works only because the loop breaks
                // right after; continuing the iteration would risk
                // ConcurrentModificationException.
                cachedBanners.remove(entry.getKey());
                ironModel = (IronModel) entry.getValue();
                break;
            }
        }
        // No saved entry for this activity leaves the current banner untouched.
        if (ironModel == null) {
            return;
        }
        // Key 0 destroys the current banner without caching it.
        destroyBanner(0);
        DebugLog.logVerbose("IronSource resumeBanner banner: " + activity.hashCode());
        // Rebuilt with no callback, so load results reach only the log and the container's
        // visibility.
        showBanner(activity, ironModel.getContainer(), ironModel.getAdsType(), null);
        bannerOwnerHash = activity.hashCode();
        bannerContainer = ironModel.getContainer();
        bannerAdType = ironModel.getAdsType();
    }
}

public static void setInterstitialInterval(long intervalMs) {
    interstitialIntervalMs = intervalMs;
}

public static void loadBanner(Activity activity, ViewGroup viewGroup, int i, BannerCallback bannerCallback) {
    if (!StringUtils.isValidContext(activity)) {
        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
        }
        if (bannerCallback != null) {
            bannerCallback.onAdFailed();
        }
        return;
    }
    // Caches the outgoing banner under the previous owner; when the same activity calls again, its
    // old container is saved under its own hash.
    destroyBanner(bannerOwnerHash);
    DebugLog.logVerbose("IronSource load banner");
    showBanner(activity, viewGroup, i, bannerCallback);
    bannerOwnerHash = activity.hashCode();
    bannerContainer = viewGroup;
    bannerAdType = i;
}

public static void showInterstitial(Context context, InterstitialCallback interstitialCallback) {
    if (StringUtils.isValidContext(context)) {
        // Replaces the SDK-wide listener on every call, so only the latest callback hears
        // onAdClosed; closing also requests the next ad.
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            public void onAdClicked(AdInfo adInfo) {
            }

            public void onAdOpened(AdInfo adInfo) {
            }

            public void onAdClosed(AdInfo adInfo) {
                if (interstitialCallback != null) {
                    interstitialCallback.onAdClosed();
                }
                IronSource.loadInterstitial();
            }

            public void onAdLoadFailed(IronSourceError ironSourceError) {
                DebugLog.logVerbose(TextBuilder.newBuilder("IronSource interstitial failed: ").append(ironSourceError.getErrorMessage()).toString());
            }

            public void onAdReady(AdInfo adInfo) {
            }

            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                DebugLog.logVerbose(TextBuilder.newBuilder("IronSource onInterstitialAdShowFailed ").append(ironSourceError.getErrorMessage()).toString());
                if (interstitialCallback != null) {
                    interstitialCallback.onAdFailed();
                }
            }

            public void onAdShowSucceeded(AdInfo adInfo) {
            }
        });
        // Example: interval 30000, last show at 100000, call at 120000: the elapsed 20000 is not
        // above 30000, so onAdClosed fires at once and no ad shows.
        if (System.currentTimeMillis() - lastInterstitialShownAt > interstitialIntervalMs) {
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
                // Stamped when the show is requested, not when the ad closes.
                lastInterstitialShownAt = System.currentTimeMillis();
                return;
            }
            // Not ready: request a load for the next call and report failure now.
            IronSource.loadInterstitial();
            if (interstitialCallback != null) {
                interstitialCallback.onAdFailed();
            }
        } else if (interstitialCallback != null) {
            interstitialCallback.onAdClosed();
        }
    } else if (interstitialCallback != null) {
        interstitialCallback.onAdFailed();
    }
}
}
