package com.dramerio.tmelib;

import android.view.ViewGroup;

/**
 * What TmeAppCompatActivity.loadBanner needs: the ad location, the container the banner goes in
 * and the callback told of the outcome.
 */
public class TmeBannerConfig {
    /**
     * Read by loadBanner within the package. location must be set before loading, since findEntry
     * calls equals on it.
     */
    String location;
    ViewGroup container;
    TmeBannerCallback callback;

    public TmeBannerConfig setLocation(String location) {
        this.location = location;
        return this;
    }

    public TmeBannerConfig setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public TmeBannerConfig setCallback(TmeBannerCallback callback) {
        this.callback = callback;
        return this;
    }
}
