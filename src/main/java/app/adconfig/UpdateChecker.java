/*
 * Fetches a remote JSON configuration array and passes it to listeners. Separately, it decides
 * from stored preferences whether to show an update dialog. checkUpdateWithNetwork checks
 * connectivity and then posts fetchUpdate to the main looper. The download callback goes to
 * handleSuccess or handleFailure, which parse the array through AdConfigParser and notify
 * resultListener and doneListener. checkUpdate makes no network call: it reads only values already
 * in AppPrefs, then shows an optional or forced dialog or calls onFinished at once. openMarket
 * opens the store page and falls back to a browser link.
 */
package app.adconfig;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bramerel.frame.network.Download;
import com.safedk.android.utils.Logger;

import hairstyes.color.changer.R;

import app.ads.AppPrefs;
import app.ads.DebugLog;
import app.ads.RedirectDialogHelper;
import app.ads.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Downloads the remote configuration array and shows update dialogs based on the
 * values stored in AppPrefs.
 *
 * <h3>Update Behavior:</h3>
 * <ul>
 *   <li><b>updateFlag == 1</b>: Optional update (Update + Cancel)</li>
 *   <li><b>updateFlag == 2</b>: Force update (Update + Quit)</li>
 *   <li>Otherwise, or no newer version stored: Callback is invoked with no dialog</li>
 * </ul>
 */
public class UpdateChecker {

    /**
     * Set through setResultListener and may stay null, so every use checks for null first. It gets
     * onResult after a successful download, and onFailure when offline or when the download fails.
     */
    public ResultListener resultListener;
    /**
     * Notified only after a successful download, and after resultListener has run; neither failure
     * path calls it.
     */
    public DoneListener doneListener;



    /**
     * Outcome callback for checkUpdateWithNetwork: the offline path and both download failure
     * paths call onFailure, and a successful download calls onResult.
     */
    public interface ResultListener {
        /**
         * Called when the configuration array is successfully received.
         *
         * @param result  The received JSONArray.
         */
        void onResult(JSONArray result);

        /**
         * Called when there is no network connection or the download failed.
         */
        void onFailure();

    }

    /**
     * Completion signal fired only after a successful fetch, once resultListener has received the
     * array.
     */
    public interface DoneListener {
        void onDone();
    }




    // Helper method for scheduling download
    private void scheduleDownload(Context context, String link, int packageFilter, boolean keepDefault) {
        // Reached only through the Handler post in checkUpdateWithNetwork, so it runs on the main
        // looper; it just forwards its arguments to fetchUpdate.
        fetchUpdate(context, link, packageFilter, keepDefault);
    }

    // Helper method for handling failure
    public static void handleFailure(UpdateChecker checker, Context context, Throwable t) {
        // t may be null; then the stack trace and verbose log are skipped, but the initial
        // response and the listener callback still happen.
        if (t != null) {
            t.printStackTrace();
            DebugLog.logVerbose("onDownloadFailure Caused: " + t.getLocalizedMessage());
        }
        // sendInitialResponse runs before the listener, so it has returned by the time onFailure
        // is called; doneListener is not called on this path.
        AdConfigParser.sendInitialResponse(context);
        if (checker.resultListener != null) {
            checker.resultListener.onFailure();
        }
    }

    // Helper method for handling success
    public static void handleSuccess(UpdateChecker checker, Context context, JSONArray jsonArray, boolean keepDefault, int packageFilter) {
        // When keepDefault is false, the array is not parsed here and only goes to the listeners.
        // When it is true, processConfigArray gets this app's own package name together with
        // packageFilter.
        if (keepDefault) {
            String currentPackageName = context.getPackageName();
            AdConfigParser.processConfigArray(
                    context, jsonArray, currentPackageName, packageFilter);
        }
        // The order is fixed: processConfigArray returns first, then onResult runs, then onDone.
        if (checker.resultListener != null) {
            checker.resultListener.onResult(jsonArray);
        }
        if (checker.doneListener != null) {
            checker.doneListener.onDone();
        }

    }


    public static void checkUpdate(Activity activity, int currentVersionCode, UpdateListenerSupport updateListenerSupport) {
        // The int stored under AppPrefs.userId is used as the newest version code. With a stored
        // 12 and currentVersionCode 10 the dialog flag is checked; with a stored 10 or lower,
        // onFinished is called without a dialog.
        int userId = AppPrefs.getInt2(activity, AppPrefs.userId);


        if (userId > currentVersionCode) {
            // updateInfo selects the branch: 1 shows an optional dialog, 2 a forced one, and any
            // other value counts as no update.
            int updateFlag = AppPrefs.getInt2(activity, AppPrefs.updateInfo);
            String description = AppPrefs.getString2(activity, AppPrefs.description);
            String packageName = AppPrefs.getString2(activity, AppPrefs.packageName);
            String imageUrl = AppPrefs.getString2(activity, AppPrefs.iconName);
            String appName = AppPrefs.getString2(activity, AppPrefs.appName);
            String title = AppPrefs.getString2(activity, AppPrefs.updateTitle);
            String buttonText = AppPrefs.getString2(activity, AppPrefs.updateButton);

            if (updateFlag == 1) {
                // --- Optional Update ---
                RedirectDialogHelper.showRedirectDialog(
                        activity,
                        title,
                        "Update app",
                        appName,
                        description,
                        buttonText,
                        "Cancel",
                        false,
                        imageUrl,
                        (dialog, which) -> {

                            // onFinished fires before openMarket, so the caller's flow goes on
                            // whether or not the store opens.
                            if (updateListenerSupport != null) {
                                updateListenerSupport.onFinished();
                            }


                            // Update
                            openMarket(activity, packageName);



                        },
                        (dialog, which) -> {

                            // Cancel only signals completion and does nothing else here.
                            if (updateListenerSupport != null) {
                                updateListenerSupport.onFinished();
                            }

                            // Cancel --- further initialization and navigation

                        }
                );
            } else if (updateFlag == 2) {
                // --- Force Update ---
                RedirectDialogHelper.showRedirectDialog(
                        activity,
                        title,
                        "Update app",
                        appName,
                        description,
                        buttonText,
                        "Quit",
                        false,
                        imageUrl,
                        (dialog, which) -> {
                            // Update
                            openMarket(activity, packageName);
                            // Both forced-update buttons finish the activity, and neither calls
                            // onFinished, so the caller's continuation never runs on this path.
                            activity.finish();
                        },
                        (dialog, which) -> {
                            // Quit
                            activity.finish();
                        }
                );
            } else {
                // A newer stored version with an unknown flag still counts as finished.
                if (updateListenerSupport != null) {
                    updateListenerSupport.onFinished();
                }
                // no update
            }
        } else {

            if (updateListenerSupport != null){
                updateListenerSupport.onFinished();
            }

            // stored version not newer -> no update
        }
    }

    /**
     * A null intent is ignored without error. A failed start is not caught here, so
     * ActivityNotFoundException reaches openMarket's handlers.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        // Logs a fixed debug marker before every start attempt, even when intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);

    }

    public static void openMarket(Context context, String packageName) {
        try {
            // Try market:// scheme first
            startActivitySafely(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            try {
                // Fallback to browser if market not available
                startActivitySafely(context, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.cannot_open_browser), Toast.LENGTH_LONG).show();
            }
        }
    }



    public void fetchUpdate(Context context, String link, int packageFilter, boolean keepDefault) {

        // The body arrives as a list and is wrapped with JSONArray(Collection). A response that is
        // not 2xx becomes a synthetic Throwable, so both failure kinds go through handleFailure.
        Download.downloadFile(link, new Callback<ArrayList<Object>>() {
            @Override
            public void onResponse(Call<ArrayList<Object>> call, Response<ArrayList<Object>> response) {

                if (response.isSuccessful()) {
                    JSONArray jsonArray = new JSONArray(response.body());
                    // UpdateChecker.this is needed because this code runs inside the anonymous
                    // Callback.
                    handleSuccess(UpdateChecker.this, context, jsonArray, keepDefault, packageFilter);
                } else {
                    Throwable t = new Throwable("Response -> failure");
                    handleFailure(UpdateChecker.this, context, t);
                }

            }

            @Override
            public void onFailure(Call<ArrayList<Object>> call, Throwable t) {
                handleFailure(UpdateChecker.this, context, t);

            }
        });


    }


    public void checkUpdateWithNetwork(Context context, String link, int packageFilter, boolean keepDefault) {

        // Check if there is a network connection
        if (!StringUtils.isNetworkConnected(context)) {
            // No network connection, call onFailure
            if (resultListener != null) {
                resultListener.onFailure();
            }

            return;
        }

        // Use Handler to ensure execution on main thread
        Handler handler = new Handler(Looper.getMainLooper());
        // The download is always posted, so this method returns before it starts, even when called
        // on the main thread.
        handler.post(() -> scheduleDownload(context, link, packageFilter, keepDefault));


    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Replaces any earlier listener; passing null stops completion notices.
     */
    public void setDoneListener(DoneListener finished) {
        this.doneListener = finished;
    }



}
