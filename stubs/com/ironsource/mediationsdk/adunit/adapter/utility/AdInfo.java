/* Stand-in for the IronSource LevelPlay SDK's AdInfo (details of a shown ad; empty here). */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
