/*
 * Last banner step: a failure of the third code shows the fourth with the caller's own callback,
 * so that result reaches the caller directly and codes past index 3 are never tried.
 */
package ads;

import android.view.View;

public class ShowChainStep3 implements BannerCallback {
	public final ShowChainStep2 step2;

	public ShowChainStep3(ShowChainStep2 step2) {
		this.step2 = step2;
	}

	@Override
	public void onAdFailed() {
		if (AdConfig.getInstance().getAdIds().size() > 3) {
			step2.step1.adContainer.setVisibility(View.VISIBLE);
			AdHelper.showAdOfNetwork(step2.step1.activity, step2.step1.adContainer, step2.step1.adWidth, step2.step1.showDelayed,
					(String) AdConfig.getInstance().getAdIds().get(3), step2.step1.callback);
		}
		else {
			if(step2.step1.callback != null) {
				step2.step1.callback.onAdFailed();
			}
		}
	}

	@Override
	public void onAdLoaded() {
		if(step2.step1.callback != null) {
			step2.step1.callback.onAdLoaded();
		}
	}
}
