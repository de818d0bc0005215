/*
 * Pairs a ViewGroup container with an integer ad type, and both can be replaced through setters;
 * nothing here checks which adsType values are allowed.
 */
package com.bramerel.frame.model;

import android.view.ViewGroup;

public class IronModel {
    private ViewGroup container;

    private int adsType;

    public IronModel(ViewGroup container, int adsType) {
        this.container = container;
        this.adsType = adsType;
    }

    public int getAdsType() {
        return adsType;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setAdsType(int adsType) {
        this.adsType = adsType;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }
}
