/*
 * Parses JSON with Gson into AdsResponse and CountryResponse and checks that the getters return
 * values taken from the JSON keys.
 */
package com.bramerel.frame.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsResponseTest {

    @Test
    public void houseAdsAreReadByTheirJsonKeys() {
        // The "package" key is read through getPackageName, and the empty "icon" exercises the
        // fallback checked at the end.
        String json = "{\"adsApp\":[{\"icon\":\"\",\"cover\":\"c.png\",\"appName\":\"Frames\","
                + "\"description\":\"d\",\"package\":\"com.example.frames\",\"link\":\"l\",\"actionText\":\"Install\",\"type\":\"app\"}]}";
        AdsResponse response = new Gson().fromJson(json, AdsResponse.class);
        Ads ad = response.getArrayAds().get(0);
        assertEquals("Frames", ad.getAppName());
        assertEquals("com.example.frames", ad.getPackageName());
        assertEquals("Install", ad.getActionText());
        // an empty icon falls back to the cover image
        assertEquals("c.png", ad.getIconLink());
    }

    @Test
    public void countryIsReadFromTheGeoPluginKeys() {
        // The keys carry the geoplugin_ prefix, and the getters keep those names.
        String json = "{\"geoplugin_countryCode\":\"VN\",\"geoplugin_countryName\":\"Vietnam\"}";
        CountryResponse country = new Gson().fromJson(json, CountryResponse.class);
        assertEquals("VN", country.getGeoplugin_countryCode());
        assertEquals("Vietnam", country.getGeoplugin_countryName());
    }
}
