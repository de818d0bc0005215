/*
 * Last native step: a failure of the third code hands the fourth code straight to the caller's
 * callback, so that result reaches the caller directly and later codes are never tried.
 */
package ads;

public class LoadChainStep3 implements NativeAdCallback {
	public final LoadChainStep2 step2;

	public LoadChainStep3(LoadChainStep2 step2) {
		this.step2 = step2;
	}

	@Override
	public void onAdLoaded(Object adObj) {
		if (step2.step1.callback != null) {
			step2.step1.callback.onAdLoaded(adObj);
		}
	}

	@Override
	public void onAdFailed() {
		if (step2.step1.networks.size() > 3) {
			AdHelper.requestAdOfNetwork(step2.step1.activity, (String) step2.step1.networks.get(3),
					step2.step1.adContainer, step2.step1.adWidth, step2.step1.showDelayed, step2.step1.callback);
		}
		else {
			if (step2.step1.callback != null) {
				step2.step1.callback.onAdFailed();
			}
		}
	}
}
