/*
 * Last interstitial step: a failure of the third code tries the fourth with step1's chainCaller,
 * which only dismisses the caller, so codes after index 3 are never tried.
 */
package ads;

public class CloseChainStep3 implements InterstitialCallback {

	public final CloseChainStep2 step2;

	public CloseChainStep3(CloseChainStep2 step2) {
		this.step2 = step2;
	}

	@Override
	public void onAdFailed() {
		if (AdConfig.getInstance().getAdIds().size() > 3) {
			AdHelper.closeAdOfNetwork(step2.step1.activity, step2.step1.showDelayed, (String) AdConfig.getInstance().getAdIds().get(3), step2.step1.usePrimary, step2.step1.chainCaller);
		}
		else {
			if (step2.step1.callback != null) {
				step2.step1.callback.onAdDismissed();
			}
		}
	}

	@Override
	public void onAdClosed() {
		if (step2.step1.callback != null) {
			step2.step1.callback.onAdDismissed();
		}
	}
}
