package com.dramerio.tmelib;

import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Tags each interstitial event in Localytics, with its show id, placement and time.
 */
public class TmeLocalyticsAdapter implements TmeAdvertisingEventsListener {

    /**
     * Every event carries the same three attributes. The time goes as a decimal string, for
     * example 1500 ms as "1500".
     */
    private static void tag(String event, String showId, String placementId, long ms) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("ShowId", showId);
        attributes.put("Placement", placementId);
        attributes.put("Milliseconds", Long.toString(ms));
        Localytics.tagEvent(event, attributes);
    }

    /**
     * Register with TmeLib.addAdvertisingEventsListener after initialize, which clears all
     * listeners.
     */
    @Override
    public void onInterstitialClicked(TmeAppCompatActivity activity, String showId, String placementId, long msFromShowToClick) {
        tag("InterstitialClicked", showId, placementId, msFromShowToClick);
    }

    @Override
    public void onInterstitialDismissed(TmeAppCompatActivity activity, String showId, String placementId, long msShown) {
        tag("InterstitialDismissed", showId, placementId, msShown);
    }

    @Override
    public void onInterstitialReturnedAfterClick(TmeAppCompatActivity activity, String showId, String placementId, long msSinceClick) {
        tag("InterstitialReturnedAfterClick", showId, placementId, msSinceClick);
    }
}
