/*
 * Keeps app settings as key-value pairs in one SharedPreferences file opened in private mode,
 * whose name is read from prefsName on every call. Each typed setter either forwards to saveString
 * or puts its value directly, then saves with apply, so the in-memory copy changes at once and the
 * disk write follows in the background with no result returned. String getters go through
 * getString2 and return null for a missing key, while the long and int readers return 0. Calling
 * setPrefsName switches every later read and write to another file.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * Not cached: each method looks this up anew, so a change affects only calls made after it,
     * and values already written under the old name stay in that file.
     */
    public static String prefsName = "FRM";

    /**
     * Stores the string as given, with no parsing or check, so getAdTypeList returns it unchanged,
     * or null if it was never set.
     */
    public static void setAdTypeList(Context context, String adTypeList){
        saveString(context, "ad_type_list", adTypeList);
    }

    public static String getAdTypeList(Context context){
        return getString2(context, "ad_type_list");
    }


    public static void setAdRewardTypeList(Context context, String adRewardTypeList){
        saveString(context, "ad_reward_type_list", adRewardTypeList);
    }

    public static String getAdRewardTypeList(Context context){
        return getString2(context, "ad_reward_type_list");
    }

    /**
     * Written with putLong, so this key must be read as a long; reading per_inner through getInt2
     * or getString2 throws ClassCastException.
     */
    public static void setPerInner(Context context, long inner){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("per_inner", inner);
        editor.apply();
    }
    /**
     * Returns 0 both when nothing was stored and when 0 was stored, so the two cases look the same
     * to callers.
     */
    public static long getPerInner(Context context){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getLong("per_inner", 0);
    }

    /**
     * The four redirect fields are saved by separate calls, each with its own apply, so code that
     * reads between them can see a new name alongside an old package, icon or description.
     */
    public static void setRedirectAppName(Context context, String redirectAppName){
        saveString(context, "redirect_app_name", redirectAppName);
    }

    public static void setRedirectPackage(Context context, String redirectPackage){
        saveString(context, "redirect_package", redirectPackage);
    }

    public static void setRedirectIcon(Context context, String redirectIcon){
        saveString(context, "redirect_icon", redirectIcon);
    }

    public static void setRedirectDes(Context context, String redirectDes){
        saveString(context, "redirect_des", redirectDes);
    }

    /**
     * Each getter and setter pair from here on shares one literal key, e.g. setMpBa("x") writes
     * mp_ba and getMpBa then returns "x"; a mismatch in either literal makes the getter return
     * null.
     */
    public static String getMpBa(Context context){
        return getString2(context, "mp_ba");
    }
    public static void setMpBa(Context context, String mpBa){
        saveString(context, "mp_ba", mpBa);
    }

    public static String getMpIn(Context context){
        return getString2(context, "mp_in");
    }
    public static void setMpIn(Context context, String mpIn){
        saveString(context, "mp_in", mpIn);
    }
    public static String getMpNa(Context context){
        return getString2(context, "mp_na");
    }
    public static void setMpNa(Context context, String mpNa){
        saveString(context, "mp_na", mpNa);
    }
    public static String getMpRe(Context context){
        return getString2(context, "mp_re");
    }
    public static void setMpRe(Context context, String mpRe){
        saveString(context, "mp_re", mpRe);
    }
    public static String getMpVi(Context context){
        return getString2(context, "mp_vi");
    }
    public static void setMpVi(Context context, String mpVi){
        saveString(context, "mp_vi", mpVi);
    }



    public static void setFbIn(Context context, String fbIn){
        saveString(context, "fb_in", fbIn);
    }

    public static String getFbIn(Context context){
        return getString2(context, "fb_in");
    }

    /**
     * fb_home_in is a separate key from fb_in, so setting one leaves the other unchanged.
     */
    public static void setFbHomeIn(Context context, String fbHomeIn){
        saveString(context, "fb_home_in", fbHomeIn);
    }

    public static String getFbHomeIn(Context context){
        return getString2(context, "fb_home_in");
    }

    public static void setFbRe(Context context, String fbRe){
        saveString(context, "fb_re", fbRe);
    }

    public static String getFbRe(Context context){
        return getString2(context, "fb_re");
    }

    public static void setFbBa(Context context, String fbBa){
        saveString(context, "fb_ba", fbBa);
    }

    public static String getFbBa(Context context){
        return getString2(context, "fb_ba");
    }

    public static void setFbNa(Context context, String fbNa){
        saveString(context, "fb_na", fbNa);
    }

    public static String getFbNa(Context context){
        return getString2(context, "fb_na");
    }

    public static void setFbVi(Context context, String fbVi){
        saveString(context, "fb_vi", fbVi);
    }

    public static String getFbVi(Context context){
        return getString2(context, "fb_vi");
    }

    public static void setAlIn(Context context, String alIn){
        saveString(context, "al_in", alIn);
    }

    public static String getAlIn(Context context){
        return getString2(context, "al_in");
    }

    public static void setAlRe(Context context, String alRe){
        saveString(context, "al_re", alRe);
    }

    public static String getAlRe(Context context){
        return getString2(context, "al_re");
    }

    public static void setAlBa(Context context, String alBa){
        saveString(context, "al_ba", alBa);
    }

    public static String getAlBa(Context context){
        return getString2(context, "al_ba");
    }

    public static void setAlNa(Context context, String alNa){
        saveString(context, "al_na", alNa);
    }

    public static String getAlNa(Context context){
        return getString2(context, "al_na");
    }

    public static void setAlVi(Context context, String alVi){
        saveString(context, "al_vi", alVi);
    }

    public static String getAlVi(Context context){
        return getString2(context, "al_vi");
    }
    public static void setAmHomeIn(Context context, String amHomeIn){
        saveString(context, "am_home_in", amHomeIn);
    }
    public static String getAmHomeIn(Context context){
        return getString2(context, "am_home_in");
    }
    public static void setAmIn(Context context, String amIn){
        saveString(context, "am_in", amIn);
    }
    public static String getAmIn(Context context){
        return getString2(context, "am_in");
    }
    public static void setAmNa(Context context, String amNa){
        saveString(context, "am_na", amNa);
    }
    public static String getAmNa(Context context){
        return getString2(context, "am_na");
    }
    public static void setAmOa(Context context, String amOa){
        saveString(context, "am_oa", amOa);
    }
    public static String getAmOa(Context context){
        return getString2(context, "am_oa");
    }
    public static void setAmBa(Context context, String amBa){
        saveString(context, "am_ba", amBa);
    }
    public static String getAmBa(Context context){
        return getString2(context, "am_ba");
    }
    public static void setAmVi(Context context, String amVi){
        saveString(context, "am_vi", amVi);
    }
    public static String getAmVi(Context context){
        return getString2(context, "am_vi");
    }

    public static void setIsId(Context context, String isId){
        saveString(context, "is_id", isId);
    }
    public static String getIsId(Context context){
        return getString2(context, "is_id");
    }

    public static void setSaId(Context context, String saId){
        saveString(context, "sa_id", saId);
    }
    public static String getSaId(Context context){
        return getString2(context, "sa_id");
    }

    public static void setAppId(Context context, String appId){
        saveString(context, "app_id", appId);
    }
    public static String getAppId(Context context){
        return getString2(context, "app_id");
    }

    /**
     * Stored as a boolean, so hide_my_ad has to be read with getBoolean; reading it through
     * getString2 or getInt2 would throw ClassCastException.
     */
    public static void setHideMyAd(Context context, boolean isHideMyAd){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hide_my_ad", isHideMyAd);
        editor.apply();
    }

    public static void setIsRedirect(Context context, boolean isRedirect){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_redirect", isRedirect);
        editor.apply();
    }

    /**
     * Affects only later calls and moves no data: after setPrefsName("X"), getMpBa reads mp_ba
     * from file X and returns null even if FRM holds a value.
     */
    public static void setPrefsName(String prefsName) {
        AppPrefs.prefsName = prefsName;
    }

    /**
     * Key names for callers to pass to the generic helpers below; they are mutable statics, so
     * reassigning one changes the key used from then on.
     */
    public static String appName = "app_name";
    public static String description = "des";
    public static String iconName = "icon";
    public static String packageName = "package";
    public static String updateTitle= "update_title";
    public static String updateInfo = "update_info";
    public static String updateButton = "update_button";
    public static String userId = "u_id";

    /**
     * Shared writer for the String setters; a null val removes the key, so the matching getter
     * returns null again.
     */
    public static void saveString(Context context, String key, String val) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.apply();
    }

    /**
     * Int counterpart of saveString; read the key back with getInt2.
     */
    public static void saveInt(Context context, String key,int value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key,value);
        editor.apply();
    }

    /**
     * Returns 0 for a missing key; a key holding a string or a long, such as one written by
     * saveString or setPerInner, makes this throw ClassCastException.
     */
    public static int getInt2(Context context, String i) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(i, 0);
    }

    /**
     * Returns null for a missing key, and each String getter passes that null straight to its
     * caller.
     */
    public static String getString2(Context context, String s) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(s, null);
    }
    
}
