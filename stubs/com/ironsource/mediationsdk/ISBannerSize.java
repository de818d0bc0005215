/* Stand-in for the IronSource SDK's ISBannerSize (the sizes the project names). */
package com.ironsource.mediationsdk;

public final class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize("BANNER");
    public static final ISBannerSize SMART = new ISBannerSize("SMART");
    public static final ISBannerSize RECTANGLE = new ISBannerSize("RECTANGLE");

    private final String description;

    private ISBannerSize(String description) {
        this.description = description;
    }
}
