package com.dramerio.tmelib;

/**
 * Interstitial events for analytics; the times are in milliseconds.
 */
public interface TmeAdvertisingEventsListener {
    /**
     * TmeLib.events passes each of these to every listener added with
     * addAdvertisingEventsListener, in the order added.
     */
    void onInterstitialClicked(TmeAppCompatActivity activity, String showId, String placementId, long msFromShowToClick);

    void onInterstitialDismissed(TmeAppCompatActivity activity, String showId, String placementId, long msShown);

    void onInterstitialReturnedAfterClick(TmeAppCompatActivity activity, String showId, String placementId, long msSinceClick);
}
