package app.adconfig;

import android.content.Context;

import app.ads.AppPrefs;

/**
 * Holds the ad state flag (set from the hide_ad_home config).
 * The state starts undefined (-1) until explicitly set.
 * It also forwards the hide_my_ad flag to AppPrefs.
 */
public class AdStateHolder {

    public static AdStateHolder instance;
    public int state = -1; // -1 = undefined, 0 = show ads, 1 = hide ads

    /**
     * Returns the singleton instance of AdStateHolder.
     */
    public static AdStateHolder getInstance() {
        if (instance == null) {
            instance = new AdStateHolder();
        }
        return instance;
    }

    /**
     * Returns whether the state is set to 1.
     * @return true if state == 1, otherwise false.
     */
    public boolean getState() { return this.state == 1; }

    /**
     * Sets the state.
     * @param show true → state = 1, false → state = 0.
     */
    public void setState(boolean show) {
        this.state = (show ? 1 : 0);
    }

    /**
     * Stores the flag via AppPrefs.setHideMyAd.
     * @param context  Application context.
     * @param consent  value to store.
     */
    public void setConsent(Context context, boolean consent) {
        AppPrefs.setHideMyAd(context, consent);
    }
}
