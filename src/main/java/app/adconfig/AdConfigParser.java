package app.adconfig;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ads.AdConfig;
import ads.AdHelper;
import ads.TextBuilder;

import app.ads.AppPrefs;
import app.ads.DebugLog;
import app.ads.StringUtils;

import app.track.SignatureVerifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigParser {

    /**
     * Parses the "common" (or given) JSONObject blocks to extract various configurations.
     * This includes nation/ads lists, ad IDs, hide flags for ads, and final application
     * via applyAdState(), applyDisableSa(), etc.
     */
    public static int processConfigArray(Context context, JSONArray configArray, String key, int currentVersion) {
        // Arrays to hold lists of nation/ads from "common" or keyed blocks
        List<String> commonNationAllowList = null;
        List<String> commonNationForbidList = null;
        List<String> commonAdsList = null;
        List<String> commonAdsRewardList = null;
        List<String> clientAdsList = null;
        List<String> clientAdsRewardList = null;
        List<String> fallbackAdsList = null;

        // Flags indicating whether to hide ads, show ads, etc.
        int clientDisableSa = -1;
        int clientHideAdHome = -1;
        int clientHideMyAd = -1;
        int commonDisableSa = -1;
        int commonHideAdHome = -1;
        int commonHideMyAd = -1;

        // Interval values
        long clientInterval = 0;
        long commonInterval = 0;

        int updateAppStatus = 0;

        if (configArray == null) {
            return 0;
        }

        try {
            // Iterate over each JSONObject in the array
            for (int i = 0; i < configArray.length(); ++i) {
                JSONObject configObj = configArray.getJSONObject(i);
                Iterator<String> keys = configObj.keys();

                // Process each "key" block (e.g. "common" or specific config key)
                while (keys.hasNext()) {
                    String name = keys.next();

                    // 1) Handle the main config key
                    if (name.equals(key)) {
                        updateAppStatus = parseUpdateStatus(context, configObj, name, currentVersion);
                        if (updateAppStatus == 2) {
                            // Status 2 stops processing
                            sendProcessResponse(context, true, updateAppStatus);
                            return updateAppStatus;
                        }

                        // The keyed block can have its own ad lists
                        clientAdsList = readStringList(configObj, name, "ads_list");
                        if (clientAdsList != null && clientAdsList.size() > 0) {
                            AdConfig.getInstance().setAdIds(clientAdsList);
                            saveAdsList(context, clientAdsList);
                        }
                        // Parse more ad IDs, disable_sa, hide flags, redirect
                        parseAdConfig(context, configObj, name);
                        clientDisableSa = parseDisableSa(configObj, name);
                        clientAdsRewardList = readStringList(configObj, name, "ads_reward_list");
                        clientHideAdHome = parseHideAdHome(configObj, name);
                        clientHideMyAd = parseHideMyAd(configObj, name);
                        parseRedirect(context, configObj, name);

                        // Interval from the keyed block
                        try {
                            clientInterval = configObj.getJSONObject(name).getLong("interval");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            clientInterval = -1;
                        }
                    }
                    // 2) Handle the "common" block
                    else if (name.equals("common")) {
                        if (updateAppStatus <= 0) {
                            updateAppStatus = parseUpdateStatus(context, configObj, name, currentVersion);
                        }
                        if (updateAppStatus != 2) {
                            commonNationAllowList = readStringList(configObj, "common", "nation_allow");
                            commonNationForbidList = readStringList(configObj, "common", "nation_forbid");

                            AdConfig.getInstance().setSecondaryIds(commonNationAllowList);
                            saveListPref(context, commonNationAllowList, "nation_allow");

                            AdConfig.getInstance().setTertiaryIds(commonNationForbidList);
                            saveListPref(context, commonNationForbidList, "nation_forbid");

                            commonAdsList = readStringList(configObj, "common", "ads_list");
                            commonAdsRewardList = readStringList(configObj, "common", "ads_reward_list");

                            // Parse disable_sa, hide_ad_home, hide_my_ad, redirect
                            commonDisableSa = parseDisableSa(configObj, "common");
                            commonHideAdHome = parseHideAdHome(configObj, "common");
                            commonHideMyAd = parseHideMyAd(configObj, "common");
                            parseRedirect(context, configObj, name);

                            // Interval from the common block
                            try {
                                commonInterval = configObj.getJSONObject(name).getLong("interval");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                commonInterval = -1;
                            }
                        } else {
                            sendProcessResponse(context, true, updateAppStatus);
                            return updateAppStatus;
                        }
                    }
                }
            }

            // After parsing all relevant JSON blocks, apply final fallback logic:

            // Fallback ads list if client's list is empty
            if ((clientAdsList == null || clientAdsList.size() <= 0)
                    && (commonAdsList != null && commonAdsList.size() > 0)) {
                AdConfig.getInstance().setAdIds(commonAdsList);
                saveAdsList(context, commonAdsList);
            }
            fallbackAdsList = AdConfig.getInstance().getAdIds();

            // Ads reward list: prefer client block; fallback to commonAdsRewardList; fallback to ads list
            saveFirstNonEmptyList(context, clientAdsRewardList, commonAdsRewardList, fallbackAdsList);

            // Hide SA flags: fallback from client to common
            applyDisableSa(context, clientDisableSa, commonDisableSa);

            // Hide ads in home screen: fallback from client to common
            applyAdState(clientHideAdHome, commonHideAdHome);

            // Hide my ad: fallback from client to common
            applyConsent(context, clientHideMyAd, commonHideMyAd);

            // Apply interval (if > 0) to AppPrefs and AdHelper
            if (clientInterval > 0) {
                AppPrefs.setPerInner(context, clientInterval);
                AdHelper.setAdCacheDuration(clientInterval);
            } else if (commonInterval > 0) {
                AppPrefs.setPerInner(context, commonInterval);
                AdHelper.setAdCacheDuration(commonInterval);
            }

        } catch (JSONException jsonException) {
            sendProcessResponse(context, false, updateAppStatus);
            return updateAppStatus;
        } catch (Exception generalException) {
            sendProcessResponse(context, false, updateAppStatus);
            return updateAppStatus;
        }

        // If updateAppStatus == -1, default to 0
        if (updateAppStatus == -1) {
            updateAppStatus = 0;
        }
        sendProcessResponse(context, true, updateAppStatus);
        return updateAppStatus;
    }

    /**
     * Sends a failure response with update status 0 and returns 0.
     */
    public static int sendInitialResponse(Context context) {
        return sendResponse(context, true);
    }

    /**
     * Sends a failure response with update status 0 if requested; always returns 0.
     */
    public static int sendResponse(Context context, boolean folder) {
        if (folder) {
            sendProcessResponse(context, false, 0);
        }
        return 0;
    }

    /**
     * Saves the first non-empty list among the given candidates to AdConfig and AppPrefs.
     * If none are non-empty, does nothing.
     */
    public static void saveFirstNonEmptyList(Context context,
                                             List<String> list1,
                                             List<String> list2,
                                             List<String> list3) {
        if (list1 != null && list1.size() > 0) {
            AdConfig.getInstance().setFallbackIds(list1);
            saveAllowList(context, list1);
        } else if (list2 != null && list2.size() > 0) {
            AdConfig.getInstance().setFallbackIds(list2);
            saveAllowList(context, list2);
        } else if (list3 != null && list3.size() > 0) {
            AdConfig.getInstance().setFallbackIds(list3);
            saveAllowList(context, list3);
        }
    }

    /**
     * Applies “ad state” (hide/show ads) based on two potential configs.
     * e.g. if client hideAdHome = 1, set hide = true. If = 0, set hide = false. Otherwise fallback to common.
     */
    public static void applyAdState(int clientHideAdHome, int commonHideAdHome) {
        if (clientHideAdHome == 1) {
            AdStateHolder.getInstance().setState(true);
        } else if (clientHideAdHome == 0) {
            AdStateHolder.getInstance().setState(false);
        } else if (commonHideAdHome == 1) {
            AdStateHolder.getInstance().setState(true);
        } else if (commonHideAdHome == 0) {
            AdStateHolder.getInstance().setState(false);
        }
    }

    /**
     * Applies “disable SA” logic, in which we may remove “sa” from the ad IDs
     * or call AdHelper.onSdkReady(...) if it’s not disabled.
     */
    public static void applyDisableSa(Context context, int clientDisableSa, int commonDisableSa) {
        if (clientDisableSa == 1) {
            if (AdConfig.getInstance().hasAdIds()) {
                AdConfig.getInstance().getAdIds().remove("sa");
            }
        }
        else if (clientDisableSa == 0) {
            AdHelper.onSdkReady(context);
        }
        else if (commonDisableSa == 1) {
            if (AdConfig.getInstance().hasAdIds()) {
                AdConfig.getInstance().getAdIds().remove("sa");
            }
        }
        else if (commonDisableSa == 0) {
            AdHelper.onSdkReady(context);
        }
    }

    /**
     * Applies “hide my ad” logic, storing a boolean via AdStateHolder:
     * clientHideMyAd = 1 → consent = true,
     * = 0 → consent = false,
     * else fallback to commonHideMyAd, etc.
     */
    public static void applyConsent(Context context, int clientHideMyAd, int commonHideMyAd) {
        if (clientHideMyAd == 1) {
            AdStateHolder.getInstance().setConsent(context, true);
        } else if (clientHideMyAd == 0) {
            AdStateHolder.getInstance().setConsent(context, false);
        } else if (commonHideMyAd == 1) {
            AdStateHolder.getInstance().setConsent(context, true);
        } else if (commonHideMyAd == 0) {
            AdStateHolder.getInstance().setConsent(context, false);
        }
    }

    /**
     * Parses the “redirect” data from the given JSON, if is_redirect = true.
     */
    public static void parseRedirect(Context context, JSONObject configObj, String name) {
        try {
            JSONObject clientBlock = configObj.getJSONObject(name);
            boolean isRedirect = clientBlock.getBoolean("is_redirect");
            AppPrefs.setIsRedirect(context, isRedirect);

            if (isRedirect) {
                JSONObject redirectBlock = clientBlock.getJSONObject("redirect");
                String des   = redirectBlock.optString("des");
                String pkg   = redirectBlock.optString("package");
                String icon  = redirectBlock.optString("icon");
                String appNm = redirectBlock.optString("appName");
                AppPrefs.setRedirectDes(context, des);
                AppPrefs.setRedirectPackage(context, pkg);
                AppPrefs.setRedirectIcon(context, icon);
                AppPrefs.setRedirectAppName(context, appNm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the given AdMob APPLICATION_ID into the app's meta-data bundle if it differs.
     * Returns the meta-data Bundle, or null if the ID is empty or the lookup fails.
     */
    public static Bundle updateAppId(Context context, String newAppId) {
        Bundle originalMetaData = null;

        if (!StringUtils.isEmpty(newAppId)) {
            try {
                // Grab the ApplicationInfo that includes meta-data
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(),
                        PackageManager.GET_META_DATA
                );
                // Read the existing meta-data
                originalMetaData = appInfo.metaData;
                String oldAppId = originalMetaData.getString("com.google.android.gms.ads.APPLICATION_ID");

                if (!newAppId.equals(oldAppId)) {
                    // Put new meta-data
                    appInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", newAppId);
                }

                DebugLog.logVerbose("OldAppId: " + oldAppId
                        + " NewAppId: " + originalMetaData.getString("com.google.android.gms.ads.APPLICATION_ID"));

            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.logVerbose(TextBuilder.newBuilder("Failed to changeAppID, NameNotFound: ")
                        .append(e.getMessage()).toString());
            } catch (NullPointerException e) {
                DebugLog.logVerbose(TextBuilder.newBuilder("Failed to changeAppID, NullPointer: ")
                        .append(e.getMessage()).toString());
            }
        }
        return originalMetaData;
    }

    /**
     * Saves the app ID and all ad unit IDs into AppPrefs.
     */
    public static void saveAdPrefs(
            Context context,
            String appId,
            String amBa, String amIn, String amHomeIn, String amVi, String amNa, String amOa,
            String fbBa, String fbRe, String fbIn, String fbHomeIn, String fbVi, String fbNa,
            String saId, String alBa, String alRe, String alIn, String alVi, String alNa, String isId,
            String mpBa, String mpRe, String mpIn, String mpVi, String mpNa
    ) {
        // Save each ID to AppPrefs
        AppPrefs.setAppId(context, appId);
        AppPrefs.setAmBa(context, amBa);
        AppPrefs.setAmIn(context, amIn);
        AppPrefs.setAmHomeIn(context, amHomeIn);
        AppPrefs.setAmNa(context, amNa);
        AppPrefs.setAmVi(context, amVi);
        AppPrefs.setAmOa(context, amOa);

        AppPrefs.setFbBa(context, fbBa);
        AppPrefs.setFbIn(context, fbIn);
        AppPrefs.setFbHomeIn(context, fbHomeIn);
        AppPrefs.setFbNa(context, fbNa);
        AppPrefs.setFbRe(context, fbRe);
        AppPrefs.setFbVi(context, fbVi);

        AppPrefs.setSaId(context, saId);
        AppPrefs.setAlBa(context, alBa);
        AppPrefs.setAlIn(context, alIn);
        AppPrefs.setAlRe(context, alRe);
        AppPrefs.setAlVi(context, alVi);
        AppPrefs.setAlNa(context, alNa);
        AppPrefs.setIsId(context, isId);

        AppPrefs.setMpBa(context, mpBa);
        AppPrefs.setMpIn(context, mpIn);
        AppPrefs.setMpRe(context, mpRe);
        AppPrefs.setMpVi(context, mpVi);
        AppPrefs.setMpNa(context, mpNa);
    }

    /**
     * Saves a list of reward types to AppPrefs in JSON.
     */
    public static void saveAllowList(Context context, List<String> allowList) {
        if (allowList.size() > 0) {
            AppPrefs.setAdRewardTypeList(context, new Gson().toJson(allowList));
        }
    }

    /**
     * Saves a generic list of strings under the specified key in AppPrefs.
     */
    public static void saveListPref(Context context, List<String> list, String key) {
        if (list != null && list.size() > 0) {
            AppPrefs.saveString(context, key, new Gson().toJson(list));
        } else {
            AppPrefs.saveString(context, key, "");
        }
    }

    /**
     * Reads the "disable_sa" boolean from a JSON block.
     * Returns -1 if not found or error.
     */
    private static int parseDisableSa(JSONObject configObj, String key) {
        int disableSa = -1;
        try {
            JSONObject objKey = configObj.getJSONObject(key);
            disableSa = objKey.getBoolean("disable_sa") ? 1 : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return disableSa;
    }

    /**
     * Reads the "hide_ad_home" boolean from a JSON block.
     * Returns -1 if not found or error.
     */
    private static int parseHideAdHome(JSONObject configObj, String key) {
        int hideAdHome = -1;
        try {
            JSONObject objKey = configObj.getJSONObject(key);
            hideAdHome = objKey.getBoolean("hide_ad_home") ? 1 : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hideAdHome;
    }

    /**
     * Reads the "hide_my_ad" boolean from a JSON block.
     * Returns -1 if not found or error.
     */
    private static int parseHideMyAd(JSONObject configObj, String key) {
        int hideMyAd = -1;
        try {
            JSONObject objKey = configObj.getJSONObject(key);
            hideMyAd = objKey.getBoolean("hide_my_ad") ? 1 : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hideMyAd;
    }

    /**
     * Reads the update status and version code from a JSON block and, when the
     * server version is newer, stores the update info. Returns 1 or 2 for those
     * statuses, otherwise 0 (also on error), in which case the stored status is reset to 0.
     */
    public static int parseUpdateStatus(Context context, JSONObject configObj, String key, int currentVersion) {
        try {
            JSONObject objKey = configObj.getJSONObject(key);
            int newVersion = objKey.getInt("status");
            int serverVersion = objKey.getInt("version_code");

            AppPrefs.saveInt(context, AppPrefs.userId, serverVersion);
            if (serverVersion > currentVersion) {
                JSONObject infoObj = objKey.optJSONObject(AppPrefs.updateInfo);
                if (infoObj != null) {
                    String desc = infoObj.optString(AppPrefs.description);
                    String pkg  = infoObj.optString(AppPrefs.packageName);
                    String icon = infoObj.optString(AppPrefs.iconName);
                    String name = infoObj.optString(AppPrefs.appName);
                    String title= infoObj.optString(AppPrefs.updateTitle);
                    String btn  = infoObj.optString(AppPrefs.updateButton);

                    AppPrefs.saveString(context, AppPrefs.description, desc);
                    AppPrefs.saveString(context, AppPrefs.packageName, pkg);
                    AppPrefs.saveString(context, AppPrefs.iconName, icon);
                    AppPrefs.saveString(context, AppPrefs.appName, name);
                    AppPrefs.saveString(context, AppPrefs.updateTitle, title);
                    AppPrefs.saveString(context, AppPrefs.updateButton, btn);
                }
                // Save update status
                AppPrefs.saveInt(context, AppPrefs.updateInfo, newVersion);

                if (newVersion == 1) {
                    return 1;
                } else if (newVersion == 2) {
                    return 2;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPrefs.saveInt(context, AppPrefs.updateInfo, 0);
        return 0;
    }

    /**
     * Sends a broadcast intent with the final success/fail status + update status code.
     * @param context Application context.
     * @param status  true sends status 1, false sends status 2
     * @param update  value of the "update_app" extra
     */
    public static void sendProcessResponse(Context context, boolean status, int update) {
        Intent intent = new Intent();
        intent.setAction("com.bramerel.frame.PROCESS_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (status) {
            intent.putExtra("status", 1);
        } else {
            intent.putExtra("status", 2);
        }
        intent.putExtra("update_app", update);
        context.sendBroadcast(intent);
    }

    /**
     * Stores an entire list of advertising types to AppPrefs for later usage.
     */
    public static void saveAdsList(Context context, List<String> adsList) {
        if (adsList != null && adsList.size() > 0) {
            AppPrefs.setAdTypeList(context, new Gson().toJson(adsList));
        }
    }

    /**
     * Reads a string array from JSON (under parentObjKey -> listKey) and returns it
     * as a List<String>. Returns null if not found or parse error.
     */
    public static List<String> readStringList(JSONObject configObj, String parentObjKey, String listKey) {
        List<String> resultList = null;
        try {
            JSONObject parent = configObj.getJSONObject(parentObjKey);
            JSONArray array = parent.getJSONArray(listKey);
            resultList = new ArrayList<>();
            if (array != null) {
                for (int j = 0; j < array.length(); j++) {
                    resultList.add(array.optString(j));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Extracts app IDs and ad IDs from JSON, then writes them to AppPrefs and AdConfig.
     * Returns the result of the AdConfig update, or 0 on a JSON error.
     */
    public static int parseAdConfig(Context context, JSONObject configObj, String key) {
        try {
            JSONObject clientObj = configObj.getJSONObject(key);

            String amBaId     = clientObj.optString("am_ba");
            String amInId     = clientObj.optString("am_in");
            String amHomeInId = clientObj.optString("am_home_in");
            String amViId     = clientObj.optString("am_vi");
            String amNaId     = clientObj.optString("am_na");
            String amOaId     = clientObj.optString("am_oa");

            String fbBaId     = clientObj.optString("fb_ba");
            String fbInId     = clientObj.optString("fb_in");
            String fbHomeInId = clientObj.optString("fb_home_in");
            String fbReId     = clientObj.optString("fb_re");
            String fbNaId     = clientObj.optString("fb_na");
            String fbViId     = clientObj.optString("fb_vi");

            String saId = clientObj.optString("sa_id");

            String alBaId = clientObj.optString("al_ba");
            String alInId = clientObj.optString("al_in");
            String alReId = clientObj.optString("al_re");
            String alViId = clientObj.optString("al_vi");
            String alNaId = clientObj.optString("al_na");
            String isId   = clientObj.optString("is_id");

            String mpBaId = clientObj.optString("mp_ba");
            String mpReId = clientObj.optString("mp_re");
            String mpInId = clientObj.optString("mp_in");
            String mpNaId = clientObj.optString("mp_na");
            String mpViId = clientObj.optString("mp_vi");

            // Check whether the stored interstitial ID matches the received am_in
            boolean isSame = false;
            String currentIsId = AdConfig.getInstance().getNativeId(context);
            if (currentIsId != null && amInId != null) {
                String encryptedId = SignatureVerifier.getInstance().identity(context, amInId);
                isSame = encryptedId.equals(AdConfig.getInstance().getNativeId(context));
            }
            DebugLog.logVerbose(
                    "is Same Interstitial: " + isSame
                            + " pref: " + AdConfig.getInstance().getNativeId(context)
                            + " onl: " + SignatureVerifier.getInstance().identity(context, amInId)
            );

            // Apply the app_id to the meta-data bundle
            String appIdFromServer = clientObj.optString("app_id");
            updateAppId(context, appIdFromServer);

            // Save these IDs in AppPrefs
            saveAdPrefs(
                    context,
                    appIdFromServer,
                    amBaId, amInId, amHomeInId, amViId, amNaId, amOaId,
                    fbBaId, fbReId, fbInId, fbHomeInId, fbViId, fbNaId,
                    saId,
                    alBaId, alReId, alInId, alViId, alNaId,
                    isId,
                    mpBaId, mpReId, mpInId, mpViId, mpNaId
            );

            // Pass the new IDs to AdConfig
            return AdConfig.getInstance().configureWithExtras(
                    context,
                    amBaId, amInId, amHomeInId, amViId, amNaId, amOaId, isSame,
                    fbBaId, fbReId, fbInId, fbHomeInId, fbViId, fbNaId,
                    saId,
                    alBaId, alReId, alInId, alViId, alNaId,
                    isId,
                    mpBaId, mpReId, mpInId, mpViId, mpNaId
            );

        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
