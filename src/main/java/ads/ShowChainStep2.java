/*
 * Second banner step: on failure with at least three codes, it makes step1's container visible and
 * shows the third with a ShowChainStep3; otherwise, and on success, it reports to step1's caller.
 */
package ads;

import android.view.View;

public class ShowChainStep2 implements BannerCallback {
	public final ShowChainStep1 step1;
	
	public ShowChainStep2(ShowChainStep1 step1) {
		this.step1 = step1;
	}

	@Override
	public void onAdFailed() {
		if (AdConfig.getInstance().getAdIds().size() > 2) {
			step1.adContainer.setVisibility(View.VISIBLE);
			AdHelper.showAdOfNetwork(step1.activity, step1.adContainer, step1.adWidth, step1.showDelayed,
					(String) AdConfig.getInstance().getAdIds().get(2), new ShowChainStep3(this));
		}
		else {
			if(step1.callback != null) {
				step1.callback.onAdFailed();
			}
		}
	}

	@Override
	public void onAdLoaded() {
		if(step1.callback != null) {
			step1.callback.onAdLoaded();
		}
	}
}
