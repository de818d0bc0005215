/*
 * Handles the result of the first interstitial code. On failure it tries the second code from
 * AdConfig.getAdIds(), read at failure time, with a CloseChainStep2 linked back here. With fewer
 * than two codes, or once the ad closes, the caller is dismissed. Its fields are read by the later
 * steps.
 */
package ads;

import android.app.Activity;

public class CloseChainStep1 implements InterstitialCallback {
	public final AdActionCallback callback;
	public final Activity activity;
	public final boolean showDelayed;
	public final boolean usePrimary;
	/**
	 * Passed by CloseChainStep3 as the callback for the fourth code, so that attempt ends the
	 * chain.
	 */
	public final InterstitialCallback chainCaller;

	public CloseChainStep1(AdActionCallback callback, Activity activity, boolean showDelayed, boolean usePrimary, InterstitialCallback chainCaller) {
		this.callback = callback;
		this.activity = activity;
		this.showDelayed = showDelayed;
		this.usePrimary = usePrimary;
		this.chainCaller = chainCaller;
	}

	@Override
	public void onAdFailed() {
		if (AdConfig.getInstance().getAdIds().size() > 1) {
			AdHelper.closeAdOfNetwork(activity, showDelayed, (String) AdConfig.getInstance().getAdIds().get(1), usePrimary, new CloseChainStep2(this));
		}
		else {
			if (callback != null) {
				callback.onAdDismissed();
			}
		}
	}

	@Override
	public void onAdClosed() {
		if (callback != null) {
			callback.onAdDismissed();
		}
	}
}
