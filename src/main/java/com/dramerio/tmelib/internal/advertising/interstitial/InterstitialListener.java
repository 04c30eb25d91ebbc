/*
 * Receiver of the manager's aggregate interstitial events; every method is an empty default, so
 * subclasses override only what they need.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

@SuppressWarnings("UnusedParameters")
public abstract class InterstitialListener {
    public void onLoaded() { }

    public void onShown(String placementId) { }

    public void onClicked(String placementId, String showId) { }

    public void onIdle() { }

    public void onDismissed(String showId) { }

    public void onClosed(String placementId, String showId) { }

    public void onAllReady() { }
}
