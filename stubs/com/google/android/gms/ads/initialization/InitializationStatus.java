/* Stand-in for the Google Mobile Ads SDK's InitializationStatus (empty: no adapters). */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
