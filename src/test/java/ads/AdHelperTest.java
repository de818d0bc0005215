/*
 * Robolectric tests that drive the ad helper's interstitial, banner, native and house-ad paths on
 * a real activity. The tests expect no network ad to fill, so every chain must run to its end and
 * still hand control back: continuations run, containers hide and failure callbacks fire. setUp
 * clears the static config and the cached interstitial so that ids from an earlier test do not
 * leak into the next one. The last test builds a house ad from an asset JSON file.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.ads.AppPrefs;
import hairstyes.color.changer.R;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    private Activity activity;

    @Before
    public void setUp() {
        // These are static, so they would otherwise survive from the previous test in the same
        // JVM.
        AdConfig.instance = null;
        AdManager.interstitialAd = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void interstitialChainReachesTheContinuationThroughEveryNetwork() {
        // start-up as the app does it: ids and the network list come back from the prefs
        AppPrefs.setPrefsName("ads_test");
        // The network list is stored as a JSON array string, in the same form the remote config
        // check saves it.
        AppPrefs.setAdTypeList(activity, "[\"am\",\"fb\",\"al\",\"is\"]");
        AppPrefs.setAmIn(activity, "am-in");
        AppPrefs.setAmHomeIn(activity, "am-home-in");
        AppPrefs.setFbIn(activity, "fb-in");
        AppPrefs.setFbHomeIn(activity, "fb-home-in");
        AppPrefs.setAlIn(activity, "al-in");
        AppPrefs.setIsId(activity, "is-id");
        // This is given the same prefs name that setPrefsName used above, so it reads the ids just
        // stored.
        AdHelper.initSdkWithDefaults(activity, "ads_test");
        AdHelper.prepareSplashAd(activity);
        // The network codes come back from prefs in the order they were stored.
        assertEquals(Arrays.asList("am", "fb", "al", "is"), AdConfig.getInstance().getAdIds());

        // A one-element array lets the lambdas change the counter, because captured locals must be
        // effectively final.
        int[] done = {0};
        AdHelper.showInterstitial(activity, () -> done[0]++);
        AdHelper.showInterstitialWithFlag(activity, () -> done[0]++, false);
        AdHelper.showAd(activity, () -> done[0]++);
        // Each of the three entry points must run its continuation exactly once even when no ad is
        // shown; 3 means none was skipped or doubled.
        assertEquals(3, done[0]);

        // With a list of codes different from the ones above, the chain must still end in the
        // continuation, taking the counter from 3 to 4.
        AdConfig.getInstance().setAdIds(new ArrayList<>(Arrays.asList("mp", "sa")));
        AdHelper.showInterstitial(activity, () -> done[0]++);
        assertEquals(4, done[0]);
    }

    @Test
    public void bannerWithNoFillLeavesTheContainerHiddenAndReportsFailure() {
        // Banner ids are set on AdConfigKeys directly here rather than through prefs.
        AdConfig.getInstance().setAdIds(new ArrayList<>(Arrays.asList("am", "fb", "al", "mp")));
        AdConfigKeys.setBannerAdId("am-ba");
        AdConfigKeys.setFeedAdId("fb-ba");
        AdConfigKeys.setTabAdId("al-ba");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        AdHelper.showAdSimple(activity, container, 1);
        // When nothing fills, the container is hidden instead of being left as empty space.
        assertEquals(View.GONE, container.getVisibility());

        // The container is made visible again so the next assertion shows that adsOnlyOneBanner
        // hid it on its own.
        container.setVisibility(View.VISIBLE);
        AdHelper.adsOnlyOneBanner(activity, container, 1);
        assertEquals(View.GONE, container.getVisibility());

        boolean[] failed = {false};
        AdHelper.showAdWithCallback(activity, container, 2, new BannerCallback() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed() {
                failed[0] = true;
            }
        }, false);
        // Only onAdFailed sets the flag and onAdLoaded is empty, so true means the failure path
        // ran.
        assertTrue(failed[0]);
    }

    @Test
    public void nativeSlotsWithNoFillReportFailureAtTheEndOfTheChain() {
        AdConfigKeys.setListAdId("al-mrec");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        int[] loaded = {0}, failed = {0};
        AdHelper.showAdFromList(activity, container, 0, false, Arrays.asList("al", "is"), new NativeAdCallback() {
            @Override
            public void onAdLoaded(Object ad) {
                loaded[0]++;
            }

            @Override
            public void onAdFailed() {
                failed[0]++;
            }
        });
        assertEquals(0, loaded[0]);
        // Failure is reported once for the whole list, not once for each network in it.
        assertEquals(1, failed[0]);

        // the rectangle of a screen that has since closed is not kept once another screen shows one
        IsAdapter.cachedBanners = new HashMap<>();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        AdHelper.showAdFromList(second.get(), new FrameLayout(second.get()), 0, false, Arrays.asList("is"), null);
        assertTrue(IsAdapter.cachedBanners.containsKey(activity.hashCode()));
        // Finishing the first activity is what lets the next call on the second screen drop that
        // activity's entry.
        activity.finish();
        AdHelper.showAdFromList(second.get(), new FrameLayout(second.get()), 0, false, Arrays.asList("is"), null);
        assertFalse(IsAdapter.cachedBanners.containsKey(activity.hashCode()));
    }

    @Test
    public void houseAdBlockFillsItsContainerFromTheAsset() {
        // Registering Picasso's content provider gives Picasso.get() a context under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        FrameLayout container = new FrameLayout(activity);
        // The container needs an id because AdViewBuilder.show is passed the id, not the view.
        container.setId(View.generateViewId());
        activity.setContentView(container);

        // as HomePresenter.onAfterCreate calls it
        AdViewBuilder.show(AdViewBuilder.newInstance(R.layout.iads_home_3_fragment, "ads.json", R.layout.ilayout_admob_home_3, true),
                false, 16, container.getId(), 0, activity);

        // A single child means the house-ad layout was inflated into the container once.
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Sample App One", ((TextView) container.findViewById(R.id.tv_ads_name)).getText().toString());
        assertEquals("Install", ((TextView) container.findViewById(R.id.btn_ads_action)).getText().toString());
    }
}
