package com.dramerio.tmelib.internal.advertising.nativeads;

/**
 * The network's ad unit id of a native ad and the listener told of its load.
 */
public class NativeAdConfig {
    final String adUnitId;
    final BaseNativeAd.Listener listener;

    public NativeAdConfig(String adUnitId, BaseNativeAd.Listener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }
}
