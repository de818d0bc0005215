/* Stand-in for the AppLovin MAX SDK's MaxAd (a loaded ad). The stand-in never loads an ad. */
package com.applovin.mediation;

public interface MaxAd {
}
