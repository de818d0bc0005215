/*
 * Stand-in for the store's billing service, which cannot be had here: no purchase can be made or
 * found, so every check answers unpaid and the app keeps its sponsor banner.
 */
package billing;

import android.content.Context;

public class PurchaseChecker {

    public static boolean isPurchased(Context context) {
        return false;
    }
}
