/*
 * Holds the ad unit ids of every network as mutable static strings shared by the whole process.
 * AdHelper.initSdk fills them through the setters from saved preferences. Each getter passes the
 * stored value and a Context to SignatureVerifier.identity and returns that call's result, not the
 * raw field. The field names do not match the slot they hold: for example bannerAdId receives the
 * value of AppPrefs.getAmBa and logoAdId the value of AppPrefs.getIsId, so check initSdk before
 * renaming or reusing a field.
 */
package ads;

import android.content.Context;

import app.track.SignatureVerifier;

public class AdConfigKeys {

  /**
   * Each field stays null until its setter runs; a getter called before then passes null on to
   * SignatureVerifier.identity, and the result then depends on that method.
   */
  public static String nativeAdId;

  public static String bannerAdId;

  public static String splashAdId;

  public static String interstitialAdId;

  public static String rewardAdId;

  public static String fullScreenAdId;

  public static String drawAdId;

  public static String feedAdId;

  public static String videoAdId;

  public static String openAdId;

  public static String popupAdId;

  public static String cardAdId;

  public static String pushAdId;

  public static String logoAdId;

  public static String tabAdId;

  public static String sideAdId;

  public static String listAdId;

  public static String tagAdId;

  public static String dialogAdId;

  public static String menuAdId;

  public static String topAdId;

  public static String bottomAdId;

  public static String headerAdId;

  public static String footerAdId;

  /**
   * Setters store the value as given, with no check, and the last write wins; initSdk calls them
   * only with non-empty preference values, so an empty preference leaves the earlier id in place.
   */
  public static void setVideoAdId(String videoAdId) {
    AdConfigKeys.videoAdId = videoAdId;
  }

  public static void setPopupAdId(String popupAdId) {
    AdConfigKeys.popupAdId = popupAdId;
  }

  public static void setOpenAdId(String openAdId) {
    AdConfigKeys.openAdId = openAdId;
  }

  public static void setDrawAdId(String drawAdId) {
    AdConfigKeys.drawAdId = drawAdId;
  }

  public static void setCardAdId(String cardAdId) {
    AdConfigKeys.cardAdId = cardAdId;
  }

  public static void setInterstitialAdId(String interstitialAdId) {
    AdConfigKeys.interstitialAdId = interstitialAdId;
  }

  public static void setSplashAdId(String splashAdId) {
    AdConfigKeys.splashAdId = splashAdId;
  }

  public static void setLogoAdId(String logoAdId) {
    AdConfigKeys.logoAdId = logoAdId;
  }

  public static void setMenuAdId(String menuAdId) {
    AdConfigKeys.menuAdId = menuAdId;
  }

  public static void setBottomAdId(String bottomAdId) {
    AdConfigKeys.bottomAdId = bottomAdId;
  }

  public static void setFooterAdId(String footerAdId) {
    AdConfigKeys.footerAdId = footerAdId;
  }

  public static void setTopAdId(String topAdId) {
    AdConfigKeys.topAdId = topAdId;
  }

  public static void setHeaderAdId(String headerAdId) {
    AdConfigKeys.headerAdId = headerAdId;
  }

  public static void setNativeAdId(String nativeAdId) {
    AdConfigKeys.nativeAdId = nativeAdId;
  }

  public static void setPushAdId(String pushAdId) {
    AdConfigKeys.pushAdId = pushAdId;
  }

  public static void setRewardAdId(String rewardAdId) {
    AdConfigKeys.rewardAdId = rewardAdId;
  }

  /**
   * Getters read the field at call time, so an id set after startup is picked up on the next call;
   * the Context is only forwarded to SignatureVerifier.identity.
   */
  public static String getNativeAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, nativeAdId);
  }

  /**
   * bannerAdId is filled from AppPrefs.getAmBa in initSdk.
   */
  public static String getBannerAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, bannerAdId);
  }

  public static String getSplashAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, splashAdId);
  }

  public static String getInterstitialAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, interstitialAdId);
  }

  public static String getTabAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, tabAdId);
  }

  public static String getSideAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, sideAdId);
  }

  public static String getDialogAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, dialogAdId);
  }

  public static String getListAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, listAdId);
  }

  /**
   * feedAdId is filled from AppPrefs.getFbBa in initSdk.
   */
  public static String getFeedAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, feedAdId);
  }

  public static String getVideoAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, videoAdId);
  }

  public static String getPopupAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, popupAdId);
  }

  public static String getOpenAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, openAdId);
  }

  public static String getDrawAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, drawAdId);
  }

  public static String getLogoAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, logoAdId);
  }

  public static String getMenuAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, menuAdId);
  }

  public static String getTopAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, topAdId);
  }

  public static String getFooterAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, footerAdId);
  }

  public static String getRewardAdId(Context context) {
    return SignatureVerifier.getInstance().identity(context, rewardAdId);
  }

  /**
   * initSdk stores the value of AppPrefs.getAmOa here.
   */
  public static void setFullScreenAdId(String fullScreenAdId) {
    AdConfigKeys.fullScreenAdId = fullScreenAdId;
  }

  public static void setTabAdId(String tabAdId) {
    AdConfigKeys.tabAdId = tabAdId;
  }

  public static void setSideAdId(String sideAdId) {
    AdConfigKeys.sideAdId = sideAdId;
  }

  public static void setDialogAdId(String dialogAdId) {
    AdConfigKeys.dialogAdId = dialogAdId;
  }

  public static void setListAdId(String listAdId) {
    AdConfigKeys.listAdId = listAdId;
  }

  public static void setTagAdId(String tagAdId) {
    AdConfigKeys.tagAdId = tagAdId;
  }

  public static void setBannerAdId(String bannerAdId) {
    AdConfigKeys.bannerAdId = bannerAdId;
  }

  public static void setFeedAdId(String feedAdId) {
    AdConfigKeys.feedAdId = feedAdId;
  }
}
