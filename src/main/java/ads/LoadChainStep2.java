/*
 * Second native step: a loaded object goes to step1's caller, a failure tries the third code of
 * step1's list with a LoadChainStep3, and with fewer than three codes the caller gets onAdFailed.
 */
package ads;

public class LoadChainStep2 implements NativeAdCallback {
	public final LoadChainStep1 step1;

	public LoadChainStep2(LoadChainStep1 step1) {
		this.step1 = step1;
	}

	@Override
	public void onAdLoaded(Object adObj) {
		if (step1.callback != null) {
			step1.callback.onAdLoaded(adObj);
		}
	}

	@Override
	public void onAdFailed() {
		if (step1.networks.size() > 2) {
			AdHelper.requestAdOfNetwork(step1.activity, (String) step1.networks.get(2),
					step1.adContainer, step1.adWidth, step1.showDelayed, new LoadChainStep3(this));
		}
		else {
			if (step1.callback != null) {
				step1.callback.onAdFailed();
			}
		}
	}
}
