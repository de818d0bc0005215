package hairstyle.changer.color.imageloader;

import android.app.Application;

import ads.AdHelper;

import app.ads.AppPrefs;

/**
 * The application: keeps the one instance for code without a Context at hand and restores the
 * saved ad configuration at start.
 */
public class AppController extends Application {
    public static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AdHelper.initSdkWithDefaults(this, AppPrefs.prefsName);
    }
}
