package com.dramerio.tmelib;

/**
 * Outcome of a banner request: onReady once the banner shows in its container, onError when none
 * loads.
 */
public class TmeBannerCallback {
    /**
     * Empty defaults, so callers override only the events they need.
     */
    public void onReady() { }

    public void onError() { }
}
