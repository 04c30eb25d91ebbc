package com.dramerio.tmelib;

/**
 * Events of one interstitial request. onClosed always comes last, also when no ad was shown.
 */
public class TmeInterstitialCallback {
    /**
     * Empty defaults; override only the events you need, none are required.
     */
    public void onShow() { }

    public void onDismissed() { }

    /** No ad was ready, or ads are off; onClosed follows. */
    public void onError() { }

    public void onClosed() { }
}
