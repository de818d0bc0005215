/*
 * Routes ad requests to an ad network chosen by a short code ("am", "fb", "al", "is", "mp", "sa")
 * and falls back through the ordered code list in AdConfig when a network fails. Banners go
 * through showAdOfNetwork with the ShowChainStep classes, native ads through requestAdOfNetwork
 * with the LoadChainStep classes, and interstitials through closeAdOfNetwork with the
 * CloseChainStep classes; each chain tries at most the first four codes. initSdk must run first:
 * it copies saved ids and code lists from AppPrefs into AdConfigKeys and AdConfig, starts the
 * requested SDKs and begins preloading. Null, "sa" and unknown codes never load anything.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import app.ads2.FbBannerAdapter;
import app.ads2.FbInterstitialAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import app.adconfig.AdConfigParser;
import app.ads.AppPrefs;
import app.ads.DebugLog;
import app.ads.StringUtils;
import app.track.SignatureVerifier;

/**
 * Every member is static; state is shared only through AdConfig and AdConfigKeys.
 */
public class AdHelper {

    /**
     * Turns JSON array text into a list of its elements as strings, in order; for example
     * ["am","fb"] gives [am, fb]. Text that is not a JSON array throws JSONException, which the
     * callers in initSdk catch and log.
     */
    public static List<String> parseStringList(String str) throws JSONException {
        JSONArray jsonArr = new JSONArray(str);
        List<String> ret = new ArrayList<String>();
        for (int i = 0; i < jsonArr.length(); i++) {
            String adtype = jsonArr.optString(i);
            ret.add(adtype);
        }
        return ret;
    }

    /**
     * With a configured list, the first code is tried and a ShowChainStep1 carries the remaining
     * attempts; without one, "am" is the only attempt and the caller's callback receives its
     * result directly. The callback may be null, in which case the outcome is not reported.
     */
    public static void showAdWithCallback(final Activity activity, final ViewGroup adContainer, int adWidth,
                                          BannerCallback callback, boolean showDelayed) {
        if (AdConfig.getInstance().hasAdIds()) {

            showAdOfNetwork(activity, adContainer, adWidth, showDelayed,
                    (String) AdConfig.getInstance().getAdIds().get(0), new ShowChainStep1(callback, adContainer, activity, adWidth, showDelayed));
        } else {
            showAdOfNetwork(activity, adContainer, adWidth, showDelayed, "am", callback);
        }
    }

    public static void showAdNoCallback(final Activity activity, final ViewGroup adContainer, int adWidth,
                                        boolean showDelayed) {
        showAdWithCallback(activity, adContainer, adWidth, null, showDelayed);
    }

    /**
     * Shows a banner at once (showDelayed false) with no listener.
     */
    public static void showAdSimple(final Activity activity, final ViewGroup adContainer, int adWidth) {
        showAdNoCallback(activity, adContainer, adWidth, false);
    }

    /**
     * One banner request to the first network of the list ("am" when there is none), without
     * falling back to the next networks.
     */
    public static void adsOnlyOneBanner(final Activity activity, final ViewGroup adContainer, int adWidth) {
        String adtype = AdConfig.getInstance().hasAdIds() ? (String) AdConfig.getInstance().getAdIds().get(0) : "am";
        // The null callback means a failure ends silently, with no retry.
        showAdOfNetwork(activity, adContainer, adWidth, false, adtype, null);
    }

    /**
     * Preload results go to the callback. "al", "is" and "mp" report loaded at once without
     * requesting anything, which stops preloadFallbackChain at that code. Null, "sa" and unknown
     * codes report failure, so the chain moves on.
     */
    public static void preloadAdOfNetwork(Context activity, String adtype, AdLoadCallback callback) {
        if (adtype == null) {
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }

        if (adtype.equals("sa")) {
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }

        if (adtype.equals("am")) {
            // For am, the callback follows only AmAdapter.preload with the getNativeId id; the
            // interstitial preload has no callback, so its outcome never moves the fallback chain.
            AmAdapter.preload(activity, AdConfig.getInstance().getNativeId(activity), callback);
            AmAdapter.preloadInterstitial(activity, AdConfig.getInstance().getInterstitialId(activity), null);
            return;
        }
        if (adtype.equals("fb")) {
            //preload
            FbBannerAdapter.loadInterstitialWithListener(activity, AdConfig.getInstance().getSupportUrl(activity), callback);
            FbBannerAdapter.loadInterstitialFb(activity, AdConfig.getInstance().getTermsUrl(activity));
            return;
        }
        if (adtype.equals("al")) {
            if (callback != null) {
                callback.onAdLoaded();
            }
            return;
        }
        if (adtype.equals("is")) {
            if (callback != null) {
                callback.onAdLoaded();
            }
            return;
        }
        if (adtype.equals("mp")) {
            if (callback != null) {
                callback.onAdLoaded();
            }
            return;
        }
        if (callback != null) {
            callback.onAdFailed();
        }
    }

    /**
     * showDelayed is checked before the code, so when it is true the container is hidden and the
     * callback is told the ad loaded, even for a null or unknown code; the chain therefore never
     * falls back in that mode.
     */
    public static void showAdOfNetwork(final Activity activity, final ViewGroup adContainer, int adWidth, boolean showDelayed,
                                       String adtype, final BannerCallback callback) {

        if (showDelayed) { //被要求打开隐藏开关
            adContainer.setVisibility(View.GONE);
            if (callback != null) {
                callback.onAdLoaded();
            }
            return;
        }

        if (adtype == null) {
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }

        if (adtype.equals("am")) {
            AmAdapter.showBanner(activity, adContainer, adWidth, AdConfig.getInstance().getBannerId(activity), callback, showDelayed);
            return;
        }

        if (adtype.equals("sa")) {
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }

        if (adtype.equals("fb")) {
            // adWidth == 2 selects a different configured id for fb, al and mp, and any other
            // width, including 0 or negative, uses the other id; for example "fb" with adWidth 2
            // uses getAnalyticsId, and with adWidth 1 it uses getPrivacyUrl.
            if(adWidth == 2) {
                FbBannerAdapter.showBanner(activity, adContainer, adWidth, AdConfig.getInstance().getAnalyticsId(activity), callback);
            }
            else {
                FbBannerAdapter.showBanner(activity, adContainer, adWidth, AdConfig.getInstance().getPrivacyUrl(activity), callback);
            }
            return;
        }

        if (adtype.equals("al")) {
            if(adWidth == 2) {
                // al passes a fixed 2 or 1 to AdManager instead of adWidth, so every width other
                // than 2 arrives as 1.
                AdManager.loadBannerAd(activity, adContainer, 2, AdConfig.getInstance().getPlacementId(activity), callback);
            }
            else {
                AdManager.loadBannerAd(activity, adContainer, 1, AdConfig.getInstance().getVideoId(activity), callback);
            }
            return;
        }

        if (adtype.equals("is")) {
            // is is the only banner branch called without a configured id.
            IsAdapter.showBanner(activity, adContainer, adWidth, callback);
            return;
        }

        if (adtype.equals("mp")) {
            if(adWidth == 2) {
                MpAdapter.showBannerAd(activity, adContainer, adWidth, AdConfig.getInstance().getPromoId(activity), callback);
            }
            else {
                MpAdapter.showBannerAd(activity, adContainer, adWidth, AdConfig.getInstance().getThemeId(activity), callback);
            }
            return;
        }

        // An unknown code, such as a misspelled entry in the saved list, reports failure, so the
        // chain moves to the next code.
        if (callback != null) {
            callback.onAdFailed();
        }
    }

    /**
     * Unlike the banner path, this takes the code list as an argument. A null or empty list means
     * a single "am" attempt with the caller's callback. Otherwise LoadChainStep1 keeps this list
     * for the later steps, so changes to AdConfig after the call do not affect this chain.
     */
    public static void showAdFromList(final Activity activity, final ViewGroup adContainer, int adWidth, boolean showDelayed,
                                      List<String> adtypeList, NativeAdCallback callback) {

        if (adtypeList == null || adtypeList.size() <= 0) {
            requestAdOfNetwork(activity, "am", adContainer, adWidth, showDelayed, callback);
        } else {
            requestAdOfNetwork(activity, adtypeList.get(0), adContainer, adWidth, showDelayed,
                    new LoadChainStep1(callback, adtypeList, activity, adContainer, adWidth, showDelayed));
        }
    }

    public static void showAdFromConfig(Activity activity, ViewGroup adContainer, int adWidth, boolean showDelayed,
                                        NativeAdCallback callback) {
        showAdFromList(activity, adContainer, adWidth, showDelayed, AdConfig.getInstance().getAdIds(), callback);
    }

    /**
     * Only mp receives showDelayed and only is receives the container; the others get an id from
     * AdConfig, and am and fb also get no adWidth.
     */
    public static void requestAdOfNetwork(final Activity activity, String adtype, final ViewGroup adContainer, int adWidth, boolean showDelayed,
                                          final NativeAdCallback callback) {

        if (adtype == null) {
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }

        if (adtype.equals("am")) {
            AmAdapter.loadAd(activity, AdConfig.getInstance().getRectangleId(activity), callback);
            return;
        }

        if (adtype.equals("sa")) {
            if (callback != null) {
                callback.onAdFailed();
            }
            return;
        }

        if (adtype.equals("fb")) {
            FbInterstitialAdapter.loadNativeAd(activity, AdConfig.getInstance().getRewardId(activity), callback);
            return;
        }

        if (adtype.equals("al")) {
            AdManager.loadNativeAd(activity, AdConfig.getInstance().getFooterId(activity), adWidth, callback);
            return;
        }

        if (adtype.equals("is")) {
            IsAdapter.showNativeBanner(activity, adContainer, callback);
            return;
        }

        if (adtype.equals("mp")) {
            MpAdapter.initNativeAd(activity, AdConfig.getInstance().getExtraId(activity), adWidth, showDelayed, callback);
            return;
        }

        if (callback != null) {
            callback.onAdFailed();
        }
    }


    /**
     * A plain interstitial: not delayed and not the primary variant.
     */
    public static void showInterstitial(final Activity activity, final AdActionCallback callback) {
        showInterstitialChain(activity, callback, false, false);
    }

    /**
     * flag is passed as showDelayed; when it is true, closeAdOfNetwork reports closed at once, so
     * no interstitial is shown and the callback is dismissed straight away.
     */
    public static void showInterstitialWithFlag(final Activity activity, final AdActionCallback callback, boolean flag) {
        showInterstitialChain(activity, callback, flag, false);
    }

    /**
     * The home interstitial (am_home_in / fb_home_in) through the same chain.
     */
    public static void showAd(final Activity activity, final AdActionCallback callback) {
        showInterstitialChain(activity, callback, false, true);
    }


    /**
     * Both interstitial outcomes collapse into one AdActionCallback.onAdDismissed, so the caller
     * learns only that it may continue. chainCaller is used directly when no list is configured,
     * and CloseChainStep3 also hands it to the fourth code, so the chain ends there.
     */
    public static void showInterstitialChain(final Activity activity, final AdActionCallback callback, boolean showDelayed, boolean usePrimary) {
        InterstitialCallback chainCaller = new InterstitialCallback() {
            @Override
            public void onAdFailed() {
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }

            @Override
            public void onAdClosed() {
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }
        };

        if (AdConfig.getInstance().hasAdIds()) {

            closeAdOfNetwork(activity, showDelayed, (String) AdConfig.getInstance().getAdIds().get(0), usePrimary,
                    new CloseChainStep1(callback, activity, showDelayed, usePrimary, chainCaller));
        } else {
            closeAdOfNetwork(activity, showDelayed, "am", usePrimary, chainCaller);
        }
    }


    /**
     * Delayed mode and null, "sa" and unknown codes report onAdClosed, not onAdFailed, so the
     * chain stops and the caller is dismissed without trying the next code. Only onAdFailed, which
     * no branch here calls itself, moves on to the next code.
     */
    public static void closeAdOfNetwork(Activity activity, boolean showDelayed, String adtype, boolean usePrimary, InterstitialCallback callback) {
        if (showDelayed) {
            if (callback != null) {
                callback.onAdClosed();
            }
            return;
        }

        if (adtype == null) {
            if (callback != null) {
                callback.onAdClosed();
            }
            return;
        }

        if (adtype.equals("sa")) {
            if (callback != null) {
                callback.onAdClosed();
            }
            return;
        }

        if (adtype.equals("am")) {
            // usePrimary changes the call only for am and fb; al, is and mp show the same
            // interstitial either way.
            if (usePrimary) {
                AmAdapter.showPrimaryInterstitial(activity, callback, showDelayed);
            } else {
                AmAdapter.showInterstitial(activity, callback, showDelayed);
            }
            return;
        }

        if (adtype.equals("fb")) {
            if(usePrimary) {
                FbBannerAdapter.showInterstitialFb(activity, callback);
            }
            else {
                FbBannerAdapter.showInterstitial(activity, callback);
            }
            return;
        }

        if (adtype.equals("al")) {
            // al looks up the getIconId id on each call; prepareSplashAd gives the same id to
            // AdManager.initInterstitial.
            AdManager.showInterstitial(activity, AdConfig.getInstance().getIconId(activity), callback);
            return;
        }

        if (adtype.equals("is")) {
            IsAdapter.showInterstitial(activity, callback);
            return;
        }

        if (adtype.equals("mp")) {
            MpAdapter.showInterstitialAd(activity, callback);
            return;
        }

        if (callback != null) {
            callback.onAdClosed();
        }
    }

    /**
     * Its only action is IsAdapter.initSdk with the getContentId id.
     */
    public static void loadSplashAd(Activity activity) {
        IsAdapter.initSdk(activity, AdConfig.getInstance().getContentId(activity));
    }

    /**
     * Order matters. The preferences name is set before any AppPrefs read below. Ids and lists are
     * copied before the SDKs start and before preloadFallbackChain reads AdConfig.
     * computeSignatureKey runs last, after preloading has begun. Empty preferences are skipped, so
     * values set earlier survive, and a malformed list is logged while the previous list is kept.
     */
    public static void initSdk(Context context, String prefsName, boolean needAdSdk, boolean needFbSdk, boolean needSkipAd, boolean needAdChoice) {
        AppPrefs.setPrefsName(prefsName);

        // Each saved id goes to the AdConfigKeys field named in its setter call, and that name
        // does not describe the network: am values go to banner, splash, interstitial, native,
        // reward and fullScreen, and fb values to feed, video, open, popup, draw and card.
        String amBa = AppPrefs.getAmBa(context);
        if (!StringUtils.isEmpty(amBa)) {
            AdConfigKeys.setBannerAdId(amBa);
        }

        String amIn = AppPrefs.getAmIn(context);
        if (!StringUtils.isEmpty(amIn)) {
            AdConfigKeys.setSplashAdId(amIn);
        }

        String amHomeIn = AppPrefs.getAmHomeIn(context);
        if (!StringUtils.isEmpty(amHomeIn)) {
            AdConfigKeys.setInterstitialAdId(amHomeIn);
        }

        String amNa = AppPrefs.getAmNa(context);
        if (!StringUtils.isEmpty(amNa)) {
            AdConfigKeys.setNativeAdId(amNa);
        }

        String amVi = AppPrefs.getAmVi(context);
        if (!StringUtils.isEmpty(amVi)) {
            AdConfigKeys.setRewardAdId(amVi);
        }

        String amOa = AppPrefs.getAmOa(context);
        if (!StringUtils.isEmpty(amOa)) {
            AdConfigKeys.setFullScreenAdId(amOa);
        }

        String fbBa = AppPrefs.getFbBa(context);
        if (!StringUtils.isEmpty(fbBa)) {
            AdConfigKeys.setFeedAdId(fbBa);
        }
        String fbRe = AppPrefs.getFbRe(context);
        if (!StringUtils.isEmpty(fbRe)) {
            AdConfigKeys.setVideoAdId(fbRe);
        }
        String fbIn = AppPrefs.getFbIn(context);
        if (!StringUtils.isEmpty(fbIn)) {
            AdConfigKeys.setOpenAdId(fbIn);
        }
        String fbHomeIn = AppPrefs.getFbHomeIn(context);
        if (!StringUtils.isEmpty(fbHomeIn)) {
            AdConfigKeys.setPopupAdId(fbHomeIn);
        }
        String fbNa = AppPrefs.getFbNa(context);
        if (!StringUtils.isEmpty(fbNa)) {
            AdConfigKeys.setDrawAdId(fbNa);
        }
        String fbVi = AppPrefs.getFbVi(context);
        if (!StringUtils.isEmpty(fbVi)) {
            AdConfigKeys.setCardAdId(fbVi);
        }

        String saId = AppPrefs.getSaId(context);
        if (!StringUtils.isEmpty(saId)) {
            AdConfigKeys.setPushAdId(saId);
        }

        // Only a positive value reaches the adapters; zero or a negative value leaves their
        // intervals as they were.
        long perInner = AppPrefs.getPerInner(context);
        if (perInner > 0) {
            setAdCacheDuration(perInner);
        }

        String alBa = AppPrefs.getAlBa(context);
        if (!StringUtils.isEmpty(alBa)) {
            AdConfigKeys.setTabAdId(alBa);
        }
        String alRe = AppPrefs.getAlRe(context);
        if (!StringUtils.isEmpty(alRe)) {
            AdConfigKeys.setListAdId(alRe);
        }
        String alIn = AppPrefs.getAlIn(context);
        if (!StringUtils.isEmpty(alIn)) {
            AdConfigKeys.setSideAdId(alIn);
        }
        String alVi = AppPrefs.getAlVi(context);
        if (!StringUtils.isEmpty(alVi)) {
            AdConfigKeys.setTagAdId(alVi);
        }
        String alNa = AppPrefs.getAlNa(context);
        if (!StringUtils.isEmpty(alNa)) {
            AdConfigKeys.setDialogAdId(alNa);
        }

        String isId = AppPrefs.getIsId(context);
        if (!StringUtils.isEmpty(isId)) {
            AdConfigKeys.setLogoAdId(isId);
        }

        String mpBa = AppPrefs.getMpBa(context);
        if (!StringUtils.isEmpty(mpBa)) {
            AdConfigKeys.setMenuAdId(mpBa);
        }
        String mpRe = AppPrefs.getMpRe(context);
        if (!StringUtils.isEmpty(mpRe)) {
            AdConfigKeys.setTopAdId(mpRe);
        }
        String mpIn = AppPrefs.getMpIn(context);
        if (!StringUtils.isEmpty(mpIn)) {
            AdConfigKeys.setBottomAdId(mpIn);
        }
        String mpVi = AppPrefs.getMpVi(context);
        if (!StringUtils.isEmpty(mpVi)) {
            AdConfigKeys.setHeaderAdId(mpVi);
        }
        String mpNa = AppPrefs.getMpNa(context);
        if (!StringUtils.isEmpty(mpNa)) {
            AdConfigKeys.setFooterAdId(mpNa);
        }

        // Same parsing as parseStringList, written inline; for example ["fb","am"] makes fb the
        // first code every chain tries, then am.
        String adTypeList = AppPrefs.getAdTypeList(context);
        if (!StringUtils.isEmpty(adTypeList)) {
            try {
                JSONArray jsonArr = new JSONArray(adTypeList);
                List<String> myList = new ArrayList<String>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    String adtype = jsonArr.optString(i);
                    myList.add(adtype);
                }
                AdConfig.getInstance().setAdIds(myList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The reward list becomes AdConfig's fallback ids, and the nation_allow and nation_forbid
        // lists below become its secondary and tertiary ids.
        String adfbTypeList = AppPrefs.getAdRewardTypeList(context);
        if (!StringUtils.isEmpty(adfbTypeList)) {

            try {
                List<String> fbList = parseStringList(adfbTypeList);
                AdConfig.getInstance().setFallbackIds(fbList);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String adnationTypeList = AppPrefs.getString2(context, "nation_allow");
        if (!StringUtils.isEmpty(adnationTypeList)) {

            try {
                List<String> fbList = parseStringList(adnationTypeList);
                AdConfig.getInstance().setSecondaryIds(fbList);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String adRestrictTypeList = AppPrefs.getString2(context, "nation_forbid");
        if (!StringUtils.isEmpty(adRestrictTypeList)) {

            try {
                List<String> fbList = parseStringList(adRestrictTypeList);
                AdConfig.getInstance().setTertiaryIds(fbList);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // needSkipAd only calls onSdkReady, which does nothing, and needAdChoice starts AdManager.
        if (needAdSdk) {
            initAds(context);
        }
        if (needFbSdk) {
            FbBannerAdapter.initAudienceNetwork(context);
        }
        if (needSkipAd) {
            onSdkReady(context);
        }
        if (needAdChoice) {
            AdManager.initSdk(context);
        }

        preloadFallbackChain(context);

        SignatureVerifier.getInstance().computeSignatureKey(context);
    }

    /**
     * Preloads the first configured code and moves to the next only on onAdFailed, up to four
     * codes; onAdLoaded ends the chain. The list is re-read from AdConfig on each failure, and a
     * fourth failure is not reported. Example: the list [sa, am] fails sa at once, then preloads
     * am. With no list, only am is preloaded, without a callback.
     */
    public static void preloadFallbackChain(final Context context) {
        if (AdConfig.getInstance().hasAdIds()) {
            preloadAdOfNetwork(context, (String) AdConfig.getInstance().getAdIds().get(0), new AdLoadCallback() {
                @Override
                public void onAdFailed() {
                    if (AdConfig.getInstance().getAdIds().size() > 1) {
                        preloadAdOfNetwork(context, (String) AdConfig.getInstance().getAdIds().get(1), new AdLoadCallback() {
                            @Override
                            public void onAdFailed() {
                                if (AdConfig.getInstance().getAdIds().size() > 2) {
                                    preloadAdOfNetwork(context, (String) AdConfig.getInstance().getAdIds().get(2), new AdLoadCallback() {
                                        @Override
                                        public void onAdFailed() {
                                            if (AdConfig.getInstance().getAdIds().size() > 3) {
                                                preloadAdOfNetwork(context, (String) AdConfig.getInstance().getAdIds().get(3), null);
                                            }
                                        }

                                        @Override
                                        public void onAdLoaded() {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onAdLoaded() {

                            }
                        });
                    }
                }

                @Override
                public void onAdLoaded() {

                }
            });
        } else {
            preloadAdOfNetwork(context, "am", null);
        }
    }

    /**
     * Starts the ad SDK, calls onSdkReady and starts AdManager, but skips the fb SDK.
     */
    public static void initSdkWithDefaults(Context context, String prefsName) {
        initSdk(context, prefsName, true, false, true, true);
    }

    /**
     * The app id is updated through AdConfigParser before MobileAds.initialize; the completion
     * listener only logs whether a status object arrived.
     */
    public static void initAds(Context context) {
        AdConfigParser.updateAppId(context, AppPrefs.getAppId(context));

        MobileAds.initialize(context, initializationStatus -> {
            DebugLog.logVerbose("MobileAds.initialize done " + (initializationStatus != null));
        });
    }

    public static void onSdkReady(Context context) {
        // Intentionally empty.
    }

    /**
     * Starts the is SDK and prepares the al interstitial with the same getIconId id that
     * closeAdOfNetwork later shows.
     */
    public static void prepareSplashAd(Activity activity) {
        loadSplashAd(activity);
        AdManager.initInterstitial(activity, AdConfig.getInstance().getIconId(activity));
    }

    /**
     * The same duration goes to four adapters at once; FbBannerAdapter is not given it.
     */
    public static void setAdCacheDuration(long duration) {
        AmAdapter.setInterval(duration);
        AdManager.setInterstitialInterval(duration);
        IsAdapter.setInterstitialInterval(duration);
        MpAdapter.setAdInterval(duration);
    }
}
