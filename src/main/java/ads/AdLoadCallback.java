/*
 * Callback pair that reports whether an ad load succeeded or failed.
 */
package ads;

public interface AdLoadCallback {

	public void onAdLoaded();

	public void onAdFailed();
}
