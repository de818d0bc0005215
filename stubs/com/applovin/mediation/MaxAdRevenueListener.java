/* Stand-in for the AppLovin MAX SDK's MaxAdRevenueListener. No ad is shown, so it is never called. */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
