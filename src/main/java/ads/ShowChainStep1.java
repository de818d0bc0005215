/*
 * Carries a banner chain started by AdHelper.showAdWithCallback. Success goes straight to the
 * caller. A failure makes the container visible again and shows the second code from
 * AdConfig.getAdIds(), read at failure time, with a ShowChainStep2 linked back here. With only one
 * code, the caller gets onAdFailed.
 */
package ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ShowChainStep1 implements BannerCallback {
	public final BannerCallback callback;
	public final ViewGroup adContainer;
	public final Activity activity;
	public final int adWidth;
	public final boolean showDelayed;

	public ShowChainStep1(BannerCallback callback, ViewGroup adContainer, Activity activity, int adWidth, boolean showDelayed) {
		this.callback = callback;
		this.adContainer = adContainer;
		this.activity = activity;
		this.adWidth = adWidth;
		this.showDelayed = showDelayed;
	}

	@Override
	public void onAdFailed() {
		if (AdConfig.getInstance().getAdIds().size() > 1) {
			// showDelayed is always false on this path, because a true value ends the first
			// attempt with onAdLoaded.
			adContainer.setVisibility(View.VISIBLE);
			AdHelper.showAdOfNetwork(activity, adContainer, adWidth, showDelayed,
					(String) AdConfig.getInstance().getAdIds().get(1), new ShowChainStep2(this));
		}
		else {
			if(callback != null) {
				callback.onAdFailed();
			}
		}
	}

	@Override
	public void onAdLoaded() {
		if(callback != null) {
			callback.onAdLoaded();
		}
	}
}
