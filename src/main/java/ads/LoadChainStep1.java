/*
 * Holds the state of a native-ad chain started by AdHelper.showAdFromList. A loaded object passes
 * straight to the caller, and a failure tries the second code from the captured list with a
 * LoadChainStep2 linked back here. Unlike the banner and interstitial chains, it reads codes from
 * its own list, not from AdConfig.
 */
package ads;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

public class LoadChainStep1 implements NativeAdCallback {
	public final NativeAdCallback callback;
	/**
	 * Code list captured at call time; LoadChainStep2 and LoadChainStep3 read this same object
	 * through step1.
	 */
	public final List networks;
	public final Activity activity;
	public final ViewGroup adContainer;
	public final int adWidth;
	public final boolean showDelayed;

	public LoadChainStep1(NativeAdCallback callback, List networks, Activity activity, ViewGroup adContainer, int adWidth, boolean showDelayed) {
		this.callback = callback;
		this.networks = networks;
		this.activity = activity;
		this.adContainer = adContainer;
		this.adWidth = adWidth;
		this.showDelayed = showDelayed;
	}

	@Override
	public void onAdLoaded(Object adObj) {
		if (callback != null) {
			callback.onAdLoaded(adObj);
		}
	}

	@Override
	public void onAdFailed() {
		if (networks.size() > 1) {
			AdHelper.requestAdOfNetwork(activity, (String) networks.get(1), adContainer, adWidth, showDelayed, new LoadChainStep2(this));
		}
		else {
			if (callback != null) {
				callback.onAdFailed();
			}
		}
	}
}
