/* Stand-in for the AppLovin SDK's AppLovinSdkConfiguration (handed to the init listener; empty). */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
