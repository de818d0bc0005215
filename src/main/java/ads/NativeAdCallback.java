/*
 * Callback pair for native or MREC loads; onAdLoaded receives the ad view.
 */
package ads;

public interface NativeAdCallback {

	public void onAdLoaded(Object ad);

	public void onAdFailed();
}
