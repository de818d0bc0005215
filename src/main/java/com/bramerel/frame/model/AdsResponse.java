/*
 * Wraps the list of ads read from the JSON key "adsApp"; this is the body type that the ads-file
 * request parses into.
 */
package com.bramerel.frame.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AdsResponse implements Serializable {
    /**
     * Stays null when the reply has no "adsApp" key.
     */
    @SerializedName("adsApp")
    private ArrayList<Ads> arrayAds;

    public AdsResponse() {
    }

    public ArrayList<Ads> getArrayAds() {
        return arrayAds;
    }

    public AdsResponse(ArrayList<Ads> arrayAds) {
        this.arrayAds = arrayAds;
    }
}
