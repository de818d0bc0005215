/*
 * Callback pair that loadBannerAd fires on load success or failure.
 */
package ads;

public interface BannerCallback {

	public void onAdLoaded();

	public void onAdFailed();
}
