package com.dramerio.tmelib;

import android.view.ViewGroup;

/**
 * What TmeAppCompatActivity.loadNative needs: the ad location and the container the native ad
 * goes in.
 */
public class TmeNativeConfig {
    /**
     * Read by loadNative within the package. location must be set, since findEntry calls equals on
     * it.
     */
    String location;
    ViewGroup container;

    public TmeNativeConfig setLocation(String location) {
        this.location = location;
        return this;
    }

    public TmeNativeConfig setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }
}
