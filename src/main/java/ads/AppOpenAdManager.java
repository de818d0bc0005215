/*
 * Holds the AdMob app-open ad unit (am_vi) that AdConfig.loadAdConfig sets. Nothing in the app
 * shows an app-open ad, so it only keeps the id.
 */
package ads;

public class AppOpenAdManager {
    public static AppOpenAdManager instance;
    public String adUnitId;

    public static AppOpenAdManager getInstance() {
        if (instance == null) {
            instance = new AppOpenAdManager();
        }
        return instance;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
