/*
 * Holds one shared set of ad unit identifiers and URLs, and turns each stored value into the
 * identifier actually used. The configure methods form a chain. configureWithExtras stores its
 * extra fields and may start a network, then calls configureWithPlacement, which calls
 * configureWithTheme, then configureWithUserId, then configure, and finally loadAdConfigInternal
 * and loadAdConfig, which store the six core ids. Each getter passes one stored field through
 * SignatureVerifier.identity when that field is non-empty, and otherwise asks AdConfigKeys for a
 * default. Because the getters read fields, every step assigns its fields before it decodes them.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import app.ads.DebugLog;
import app.ads.StringUtils;
import app.track.SignatureVerifier;

/**
 * Singleton quản lý toàn bộ cấu hình quảng cáo.
 */
public class AdConfig {

    /**
     * Created lazily by getInstance; every field stays null until a configure call or a setter
     * fills it.
     */
    public static AdConfig instance;

    /**
     * Ordered ad identifiers supplied through setAdIds; hasAdIds treats null and empty alike.
     */
    public List<String> adIds;
    public String bannerAdUnitId;
    public String nativeAdUnitId;
    public String bannerId;
    public String interstitialId;
    public String nativeId;
    public String appOpenId;
    public String rectangleId;
    public String privacyUrl;
    public String termsUrl;
    public String supportUrl;
    public String rewardId;
    public String analyticsId;
    public String consentId;
    public String videoId;
    public String iconId;
    public String footerId;
    public String placementId;
    public String contentId;
    public String headerId;
    public String themeId;
    public String extraId;
    public String promoId;
    public String userId;
    public List<String> secondaryIds;
    public List<String> tertiaryIds;
    public List<String> fallbackIds;
    public String splashId;

    /**
     * Returns the same object on every call after the first, which creates it with all fields
     * null.
     */
    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    /**
     * Stores the privacy, terms and support URLs and the reward, analytics and consent fields,
     * then hands the six core ids and the flag to loadAdConfigInternal; every path shown returns
     * 1.
     */
    public int configure(Context context,
                         String bannerId,
                         String interstitialId,
                         String nativeId,
                         String rectangleId,
                         String appOpenId,
                         String splashId,
                         boolean enableVoice,
                         String privacyUrl,
                         String termsUrl,
                         String supportUrl,
                         String rewardId,
                         String analyticsId,
                         String consentId) {
        this.privacyUrl = privacyUrl;
        this.termsUrl = termsUrl;
        this.supportUrl = supportUrl;
        this.rewardId = rewardId;
        this.analyticsId = analyticsId;
        this.consentId = consentId;
        return loadAdConfigInternal(
                context,
                bannerId,
                interstitialId,
                nativeId,
                rectangleId,
                appOpenId,
                splashId,
                enableVoice
        );
    }

    public int configureWithUserId(Context context,
                                   String bannerId,
                                   String interstitialId,
                                   String nativeId,
                                   String rectangleId,
                                   String appOpenId,
                                   String splashId,
                                   boolean enableVoice,
                                   String privacyUrl,
                                   String termsUrl,
                                   String supportUrl,
                                   String rewardId,
                                   String analyticsId,
                                   String consentId,
                                   String userId) {
        // Must be assigned before getUserId, which decodes this field rather than the parameter.
        this.userId = userId;
        String designId = getUserId(context);
        // A null or empty userId decodes to an empty string and skips the session; otherwise the
        // id is stored, then loaded, then started, in that order.
        if (!StringUtils.isEmpty(designId)) {
            UserSession.setUserId(context, designId);
            UserSession.load(context);
            UserSession.start(context);
        }
        return configure(
                context,
                bannerId,
                interstitialId,
                nativeId,
                rectangleId,
                appOpenId,
                splashId,
                enableVoice,
                privacyUrl,
                termsUrl,
                supportUrl,
                rewardId,
                analyticsId,
                consentId
        );
    }

    public int configureWithTheme(Context context,
                                  String bannerId,
                                  String interstitialId,
                                  String nativeId,
                                  String rectangleId,
                                  String appOpenId,
                                  String splashId,
                                  boolean enableVoice,
                                  String privacyUrl,
                                  String termsUrl,
                                  String supportUrl,
                                  String rewardId,
                                  String analyticsId,
                                  String consentId,
                                  String userId,
                                  String videoId,
                                  String iconId,
                                  String footerId,
                                  String placementId,
                                  String contentId) {
        // Fields are assigned before decoding, so footerId is available both here and later to
        // getIconId, which reads the same field.
        this.videoId = videoId;
        this.footerId = footerId;
        this.placementId = placementId;
        this.contentId = contentId;
        this.iconId = iconId;
        // footerId is decoded only when non-empty, and the interstitial is initialised only for an
        // Activity context, so with an application Context the step is skipped without error.
        String legacyFooterId = footerId != null && !footerId.equals("") ? SignatureVerifier.getInstance().identity(context, this.footerId) : "";
        if (legacyFooterId != null && !legacyFooterId.equals("") && context instanceof Activity) {
            AdManager.initInterstitial((Activity) context, legacyFooterId);
        }
        return configureWithUserId(
                context,
                bannerId,
                interstitialId,
                nativeId,
                rectangleId,
                appOpenId,
                splashId,
                enableVoice,
                privacyUrl,
                termsUrl,
                supportUrl,
                rewardId,
                analyticsId,
                consentId,
                userId
        );
    }

    public int configureWithPlacement(Context context,
                                      String bannerId,
                                      String interstitialId,
                                      String nativeId,
                                      String rectangleId,
                                      String appOpenId,
                                      String splashId,
                                      boolean enableVoice,
                                      String privacyUrl,
                                      String termsUrl,
                                      String supportUrl,
                                      String rewardId,
                                      String analyticsId,
                                      String consentId,
                                      String userId,
                                      String videoId,
                                      String iconId,
                                      String footerId,
                                      String placementId,
                                      String contentId,
                                      String headerId) {
        this.headerId = headerId;
        // headerId is decoded the same way and also backs getContentId; IsAdapter.initSdk runs
        // only when the decoded id is non-empty and the context is an Activity.
        String legacyHeaderId = headerId != null && !headerId.equals("") ? SignatureVerifier.getInstance().identity(context, this.headerId) : "";
        if (legacyHeaderId != null && !legacyHeaderId.equals("") && context instanceof Activity) {
            IsAdapter.initSdk((Activity) context, legacyHeaderId);
        }
        return configureWithTheme(
                context,
                bannerId,
                interstitialId,
                nativeId,
                rectangleId,
                appOpenId,
                splashId,
                enableVoice,
                privacyUrl,
                termsUrl,
                supportUrl,
                rewardId,
                analyticsId,
                consentId,
                userId,
                videoId,
                iconId,
                footerId,
                placementId,
                contentId
        );
    }

    public int configureWithExtras(Context context,
                                   String bannerId,
                                   String interstitialId,
                                   String nativeId,
                                   String rectangleId,
                                   String appOpenId,
                                   String splashId,
                                   boolean enableVoice,
                                   String privacyUrl,
                                   String termsUrl,
                                   String supportUrl,
                                   String rewardId,
                                   String analyticsId,
                                   String consentId,
                                   String userId,
                                   String videoId,
                                   String iconId,
                                   String footerId,
                                   String placementId,
                                   String contentId,
                                   String headerId,
                                   String themeId,
                                   String extraId,
                                   String promoId,
                                   String bannerAdUnitId,
                                   String nativeAdUnitId) {
        // themeId, extraId and nativeAdUnitId are only stored here; they are decoded later by
        // getThemeId, getPromoId and getExtraId respectively.
        this.themeId = themeId;
        this.extraId = extraId;
        this.promoId = promoId;
        this.nativeAdUnitId = nativeAdUnitId;
        this.bannerAdUnitId = bannerAdUnitId;
        // promoId is decoded from the field just assigned; for a non-empty result with an
        // Activity, MpAdapter is initialised before its rewarded ad is set up, with no callback
        // passed.
        String mpId = this.promoId != null && !this.promoId.equals("") ? SignatureVerifier.getInstance().identity(context, this.promoId) : "";
        if (mpId != null && !mpId.equals("") && context instanceof Activity) {
            MpAdapter.initialize();
            MpAdapter.initRewarded((Activity) context, mpId, null);
        }
        // Networks for promoId, headerId and footerId therefore start in that order, all before
        // loadAdConfig stores the core ids.
        return configureWithPlacement(
                context,
                bannerId,
                interstitialId,
                nativeId,
                rectangleId,
                appOpenId,
                splashId,
                enableVoice,
                privacyUrl,
                termsUrl,
                supportUrl,
                rewardId,
                analyticsId,
                consentId,
                userId,
                videoId,
                iconId,
                footerId,
                placementId,
                contentId,
                headerId
        );
    }

    public void setFallbackIds(List<String> fallbackIds) {
        this.fallbackIds = fallbackIds;
    }

    /**
     * Joins the list for a verbose log line, with separators only between items: ["a","b","c"]
     * gives "a, b, c"; a null or empty list logs nothing after the prefix and is still stored.
     */
    public void setAdIds(List<String> adIds) {
        String s = "";
        if (adIds != null) {
            for (int i = 0; i < adIds.size(); i++) {
                String suffix = i == adIds.size() - 1 ? "" : ", ";
                s = TextBuilder.newBuilder(s).append(adIds.get(i)).append(suffix).toString();
            }
        }
        DebugLog.logVerbose("ListAd: " + s);
        // The same list reference is kept, so later changes the caller makes to it show through
        // getAdIds.
        this.adIds = adIds;
    }

    /**
     * Declared final so subclasses cannot override it; it stores the six core ids before any
     * getter below reads them.
     */
    public final int loadAdConfig(Context context,
                                    String bannerId,
                                    String interstitialId,
                                    String nativeId,
                                    String rectangleId,
                                    String appOpenId,
                                    String splashId,
                                    boolean enableVoice) {
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
        this.nativeId = nativeId;
        this.rectangleId = rectangleId;
        this.appOpenId = appOpenId;
        this.splashId = splashId;
        // getAppOpenId decodes the rectangleId field assigned just above, or falls back to
        // AdConfigKeys.getRewardAdId; this local shadows the rewardId field. A non-empty result
        // becomes the app-open unit.
        String rewardId = getAppOpenId(context);
        if (rewardId != null && !rewardId.equals("")) {
            AppOpenAdManager.getInstance().setAdUnitId(rewardId);
        }
        // The fallback chain is preloaded only when enableVoice is false and an interstitialId was
        // stored; passing true skips preloading whatever the ids are.
        if (!enableVoice && !StringUtils.isEmpty(this.interstitialId)) {
            AdHelper.preloadFallbackChain(context);
        }
        // The result is fixed, so callers cannot detect failure from it.
        return 1;
    }

    /**
     * Pattern shared by every getter below: a null or empty field falls back to an AdConfigKeys
     * default, and anything else is passed through SignatureVerifier.identity with the context.
     * Here bannerId is decoded, with getBannerAdId as the default.
     */
    public String getBannerId(Context context) {
        return this.bannerId != null && !this.bannerId.equals("") ? SignatureVerifier.getInstance().identity(context, this.bannerId) : AdConfigKeys.getBannerAdId(context);
    }

    /**
     * Decodes the nativeId field; the default comes from getInterstitialAdId.
     */
    public String getInterstitialId(Context context) {
        return this.nativeId != null && !this.nativeId.equals("") ? SignatureVerifier.getInstance().identity(context, this.nativeId) : AdConfigKeys.getInterstitialAdId(context);
    }

    /**
     * Decodes the interstitialId field; the default comes from getSplashAdId.
     */
    public String getNativeId(Context context) {
        return this.interstitialId != null && !this.interstitialId.equals("") ? SignatureVerifier.getInstance().identity(context, this.interstitialId) : AdConfigKeys.getSplashAdId(context);
    }

    /**
     * Decodes the appOpenId field; the default comes from getNativeAdId.
     */
    public String getRectangleId(Context context) {
        return this.appOpenId != null && !this.appOpenId.equals("") ? SignatureVerifier.getInstance().identity(context, this.appOpenId) : AdConfigKeys.getNativeAdId(context);
    }

    /**
     * Decodes the rectangleId field, with getRewardAdId as the default; loadAdConfig uses this
     * result as the app-open unit.
     */
    public String getAppOpenId(Context context) {
        return this.rectangleId != null && !this.rectangleId.equals("") ? SignatureVerifier.getInstance().identity(context, this.rectangleId) : AdConfigKeys.getRewardAdId(context);
    }

    /**
     * Decodes videoId; the default comes from getTabAdId.
     */
    public String getVideoId(Context context) {
        return this.videoId != null && !this.videoId.equals("") ? SignatureVerifier.getInstance().identity(context, this.videoId) : AdConfigKeys.getTabAdId(context);
    }

    /**
     * Decodes footerId, the same field configureWithTheme uses for the interstitial; the default
     * comes from getSideAdId.
     */
    public String getIconId(Context context) {
        return this.footerId != null && !this.footerId.equals("") ? SignatureVerifier.getInstance().identity(context, this.footerId) : AdConfigKeys.getSideAdId(context);
    }

    /**
     * Decodes the contentId field; the default comes from getDialogAdId.
     */
    public String getFooterId(Context context) {
        return this.contentId != null && !this.contentId.equals("") ? SignatureVerifier.getInstance().identity(context, this.contentId) : AdConfigKeys.getDialogAdId(context);
    }

    /**
     * Decodes the iconId field, with getListAdId as the default; AdManager uses this result as the
     * MREC id when a native ad has no id or fails.
     */
    public String getPlacementId(Context context) {
        return this.iconId != null && !this.iconId.equals("") ? SignatureVerifier.getInstance().identity(context, this.iconId) : AdConfigKeys.getListAdId(context);
    }

    /**
     * Decodes privacyUrl; the default comes from getFeedAdId.
     */
    public String getPrivacyUrl(Context context) {
        return this.privacyUrl != null && !this.privacyUrl.equals("") ? SignatureVerifier.getInstance().identity(context, this.privacyUrl) : AdConfigKeys.getFeedAdId(context);
    }

    /**
     * Decodes the rewardId field; the default comes from getPopupAdId.
     */
    public String getTermsUrl(Context context) {
        return this.rewardId != null && !this.rewardId.equals("") ? SignatureVerifier.getInstance().identity(context, this.rewardId) : AdConfigKeys.getPopupAdId(context);
    }

    /**
     * Decodes supportUrl; the default comes from getOpenAdId.
     */
    public String getSupportUrl(Context context) {
        return this.supportUrl != null && !this.supportUrl.equals("") ? SignatureVerifier.getInstance().identity(context, this.supportUrl) : AdConfigKeys.getOpenAdId(context);
    }

    /**
     * Decodes the consentId field; the default comes from getDrawAdId.
     */
    public String getRewardId(Context context) {
        return this.consentId != null && !this.consentId.equals("") ? SignatureVerifier.getInstance().identity(context, this.consentId) : AdConfigKeys.getDrawAdId(context);
    }

    /**
     * Decodes the termsUrl field; the default comes from getVideoAdId.
     */
    public String getAnalyticsId(Context context) {
        return this.termsUrl != null && !this.termsUrl.equals("") ? SignatureVerifier.getInstance().identity(context, this.termsUrl) : AdConfigKeys.getVideoAdId(context);
    }

    /**
     * Decodes the headerId field; the default comes from getLogoAdId.
     */
    public String getContentId(Context context) {
        return this.headerId != null && !this.headerId.equals("") ? SignatureVerifier.getInstance().identity(context, this.headerId) : AdConfigKeys.getLogoAdId(context);
    }

    /**
     * Decodes themeId; the default comes from getMenuAdId.
     */
    public String getThemeId(Context context) {
        return this.themeId != null && !this.themeId.equals("") ? SignatureVerifier.getInstance().identity(context, this.themeId) : AdConfigKeys.getMenuAdId(context);
    }

    /**
     * Decodes the nativeAdUnitId field; the default comes from getFooterAdId.
     */
    public String getExtraId(Context context) {
        return this.nativeAdUnitId != null && !this.nativeAdUnitId.equals("") ? SignatureVerifier.getInstance().identity(context, this.nativeAdUnitId) : AdConfigKeys.getFooterAdId(context);
    }

    /**
     * Decodes the extraId field; the default comes from getTopAdId.
     */
    public String getPromoId(Context context) {
        return this.extraId != null && !this.extraId.equals("") ? SignatureVerifier.getInstance().identity(context, this.extraId) : AdConfigKeys.getTopAdId(context);
    }

    /**
     * The only getter with no AdConfigKeys fallback: a null or empty userId yields an empty
     * string, which configureWithUserId treats as no session.
     */
    public String getUserId(Context context) {
        return this.userId != null && !this.userId.equals("") ? SignatureVerifier.getInstance().identity(context, this.userId) : "";
    }

    public List<String> getAdIds() {
        return adIds;
    }

    /**
     * False for both a null list and an empty one.
     */
    public boolean hasAdIds() {
        return adIds != null && adIds.size() > 0;
    }

    public void setSecondaryIds(List<String> secondaryIds) {
        this.secondaryIds = secondaryIds;
    }

    public void setTertiaryIds(List<String> tertiaryIds) {
        this.tertiaryIds = tertiaryIds;
    }

    /**
     * Runs loadAdConfig, ignores its result and returns 1 itself.
     */
    public int loadAdConfigInternal(Context context,
                                     String bannerId,
                                     String interstitialId,
                                     String nativeId,
                                     String rectangleId,
                                     String appOpenId,
                                     String splashId,
                                     boolean enableVoice) {
        loadAdConfig(
                context,
                bannerId,
                interstitialId,
                nativeId,
                rectangleId,
                appOpenId,
                splashId,
                enableVoice
        );
        return 1;
    }
}
