package com.dramerio.tmelib.internal.advertising.interstitial;

/**
 * Events of one Interstitial, reported to its manager.
 */
public interface AdEventsListener {
    void onAdLoaded(String placementId);

    /**
     * Shown, clicked and dismissed events carry a showId; load events carry only the placement.
     */
    void onAdShown(String placementId, String showId);

    void onAdDismissed(String placementId, String showId);

    void onAdFailedToLoad(String placementId);

    void onAdClicked(String placementId, String showId);
}
