/*
 * Second interstitial step: a failure of the second code tries the third with a CloseChainStep3,
 * otherwise the step1 caller is dismissed; every value it needs is read from step1.
 */
package ads;

public class CloseChainStep2 implements InterstitialCallback {
	public final CloseChainStep1 step1;

	public CloseChainStep2(CloseChainStep1 step1) {
		this.step1 = step1;
	}

	@Override
	public void onAdFailed() {
		if (AdConfig.getInstance().getAdIds().size() > 2) {
			AdHelper.closeAdOfNetwork(step1.activity, step1.showDelayed, (String) AdConfig.getInstance().getAdIds().get(2), step1.usePrimary, new CloseChainStep3(this));
		}
		else {
			if (step1.callback != null) {
				step1.callback.onAdDismissed();
			}
		}
	}

	@Override
	public void onAdClosed() {
		if (step1.callback != null) {
			step1.callback.onAdDismissed();
		}
	}
}
