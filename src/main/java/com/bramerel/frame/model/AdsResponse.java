package com.bramerel.frame.model;

import g1.c_2;

import java.io.Serializable;
import java.util.ArrayList;

public class AdsResponse implements Serializable {
    @c_2("adsApp")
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
