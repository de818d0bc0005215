/*
 * Callback pair fired on close, on a show skipped by the interval, or on failure.
 */
package ads;

public interface InterstitialCallback {

	public void onAdClosed();

	public void onAdFailed();
}
