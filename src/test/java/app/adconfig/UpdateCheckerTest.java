/*
 * Robolectric tests of UpdateChecker against a local MockWebServer. The downloaded JSON config is
 * spread into prefs, AdConfig and AdStateHolder, and the outcome is broadcast. Before each test
 * the singletons are cleared and a separate prefs file is chosen. The result listener writes
 * "result" or "failure" into a shared slot, which awaitOutcome polls. The third test covers the
 * update dialog, which is driven by values stored in prefs.
 */
package app.adconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import ads.AdConfig;
import app.ads.AppPrefs;
import app.ads.RedirectDialogHelper;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    /**
     * The array holds a "common" block and a block keyed by the app's package. They differ in
     * interval (60000 vs 30000), ads_list and status, so the assertions can tell which block each
     * saved value came from.
     */
    private static final String CONFIG = "[{\"common\":{\"status\":0,\"version_code\":3,\"hide_ad_home\":false,\"interval\":60000,"
            + "\"ads_list\":[\"fb\"],\"nation_allow\":[\"VN\"]}},"
            + "{\"hairstyes.color.changer\":{\"status\":1,\"version_code\":5,\"ads_list\":[\"al\",\"fb\",\"am\"],"
            + "\"hide_ad_home\":true,\"interval\":30000,\"am_ba\":\"am-ba-1\",\"al_in\":\"al-in-1\",\"is_redirect\":false,"
            + "\"update_info\":{\"des\":\"Fixes\",\"package\":\"hairstyes.color.changer\",\"icon\":\"file:///android_asset/ads/icon.png\","
            + "\"app_name\":\"Hair\",\"update_title\":\"New version\",\"update_button\":\"Update\"}}}]";

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * A one-element array so the anonymous listener can write to it; null means no callback has
     * arrived yet.
     */
    private final String[] outcome = {null};
    private final UpdateChecker checker = new UpdateChecker();

    @Before
    public void setUp() {
        AppPrefs.setPrefsName("update_test");
        AdConfig.instance = null;
        AdStateHolder.instance = null;
        checker.setResultListener(new UpdateChecker.ResultListener() {
            @Override
            public void onResult(JSONArray result) {
                outcome[0] = "result";
            }

            @Override
            public void onFailure() {
                outcome[0] = "failure";
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void awaitOutcome() throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about five seconds, idling the main looper on each
        // pass so that callbacks posted to the main thread get to run.
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, because the list also holds broadcasts sent
        // earlier in the same test.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void remoteConfigFromTheServerLandsInPrefsAndAdState() throws Exception {
        server.enqueue(new MockResponse().setBody(CONFIG));
        // Port 0 lets the system pick a free port, which is why the URL is built from the server
        // after start.
        server.start(InetAddress.getLoopbackAddress(), 0);

        checker.checkUpdateWithNetwork(context, server.url("/downloadinfo.json").toString(), 3, true);
        awaitOutcome();

        assertEquals("result", outcome[0]);
        // takeRequest confirms that the checker asked for exactly the path it was given.
        assertEquals("/downloadinfo.json", server.takeRequest().getPath());
        // the app's own block wins over "common"
        assertEquals(Arrays.asList("al", "fb", "am"), AdConfig.getInstance().getAdIds());
        assertEquals("[\"al\",\"fb\",\"am\"]", AppPrefs.getAdTypeList(context));
        // true here matches hide_ad_home true in the app's block; the common block has false.
        assertTrue(AdStateHolder.getInstance().getState());
        // The app block's 30000 is saved, not the 60000 from common.
        assertEquals(30000, AppPrefs.getPerInner(context));
        assertEquals("am-ba-1", AppPrefs.getAmBa(context));
        // AdConfig's getter returns the same id that was written to prefs.
        assertEquals("am-ba-1", AdConfig.getInstance().getBannerId(context));
        assertEquals("al-in-1", AdConfig.getInstance().getIconId(context));
        // nation_allow appears only in "common", so a key missing from the app's block is taken
        // from common.
        assertEquals("[\"VN\"]", AppPrefs.getString2(context, "nation_allow"));
        // Status 1 is the app block's status; common's value is 0.
        assertEquals(1, lastBroadcast().getIntExtra("status", 0));
    }

    @Test
    public void offlineOrFailedDownloadReportsFailure() throws Exception {
        // An HTTP 500 makes the download fail.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start(InetAddress.getLoopbackAddress(), 0);
        String link = server.url("/downloadinfo.json").toString();

        checker.checkUpdateWithNetwork(context, link, 3, true);
        awaitOutcome();
        assertEquals("failure", outcome[0]);
        assertEquals("com.bramerel.frame.PROCESS_RESPONSE", lastBroadcast().getAction());
        // A failed download still broadcasts, on the same action, with status 2.
        assertEquals(2, lastBroadcast().getIntExtra("status", 0));
        // The ad ids stay null, so nothing from the failed download reached AdConfig.
        assertNull(AdConfig.getInstance().getAdIds());

        // The slot is cleared so the second call's outcome can be seen.
        outcome[0] = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        checker.checkUpdateWithNetwork(context, link, 3, true);
        // There is no awaitOutcome here because the offline failure is reported during the call.
        // The request count stays at 1, so only the first call reached the server.
        assertEquals("failure", outcome[0]);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void updatePromptShowsForANewerVersionOnly() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Prefs are filled directly; the stored 5 is compared with the version passed to
        // checkUpdate below.
        AppPrefs.saveInt(activity, AppPrefs.userId, 5);
        AppPrefs.saveInt(activity, AppPrefs.updateInfo, 1);
        AppPrefs.saveString(activity, AppPrefs.packageName, "hairstyes.color.changer");
        AppPrefs.saveString(activity, AppPrefs.updateButton, "Update");
        int[] finished = {0};

        // The version passed is 3, older than the stored 5, so the dialog shows and the
        // continuation has not run yet.
        UpdateChecker.checkUpdate(activity, 3, () -> finished[0]++);
        assertTrue(RedirectDialogHelper.isDialogShowing());
        assertEquals(0, finished[0]);
        // Tapping the positive button opens the store page for the stored package and runs the
        // continuation once the looper idles.
        RedirectDialogHelper.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished[0]);
        assertEquals("market://details?id=hairstyes.color.changer",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        RedirectDialogHelper.dialog.dismiss();
        // The same version as the stored one shows no dialog, and the continuation runs at once,
        // taking the count to 2.
        UpdateChecker.checkUpdate(activity, 5, () -> finished[0]++);
        assertFalse(RedirectDialogHelper.isDialogShowing());
        assertEquals(2, finished[0]);
    }
}
