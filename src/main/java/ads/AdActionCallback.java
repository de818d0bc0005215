/*
 * Callback that callers implement to learn that an ad was dismissed.
 */
package ads;

public interface AdActionCallback {

	public void onAdDismissed();
}
