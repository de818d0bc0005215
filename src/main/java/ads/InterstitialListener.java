/*
 * Listens to AdManager's shared interstitial, passes its close and display-failure events to an
 * optional InterstitialCallback, and keeps the ad loaded.
 */
package ads;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.concurrent.TimeUnit;

import app.ads.DebugLog;

public class InterstitialListener implements MaxAdListener {

    public final InterstitialCallback callback;

    public InterstitialListener(InterstitialCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        // Reloads first, then reports the display failure.
        AdManager.interstitialAd.loadAd();
        if (callback != null) {
            callback.onAdFailed();
        }
        DebugLog.logVerbose("Applovin onAdDisplayFailed ");
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        DebugLog.logVerbose("Applovin onAdDisplayFailed ");
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // Reports the close first, then reloads so the next showInterstitial call can find a ready
        // ad.
        if (callback != null) {
            callback.onAdClosed();
        }
        AdManager.interstitialAd.loadAd();
        DebugLog.logVerbose("Applovin onAdHidden ");
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // Resets the backoff so the next failure waits 2 seconds again.
        AdManager.interstitialRetryCount = 0;
    }

    @Override
    public void onAdLoadFailed(String placementId, MaxError maxError) {
        DebugLog.logVerbose("Applovin interstital loadFailed: " + maxError + " " + placementId);
        AdManager.interstitialRetryCount++;
        // exponential backoff, capped at 2^6 seconds
        long delaySec = (long) Math.pow(2, Math.min(6, AdManager.interstitialRetryCount));
        long delayMillis = TimeUnit.SECONDS.toMillis(delaySec);
        // The no-argument Handler posts to the Looper of the thread running this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {

    }

}
