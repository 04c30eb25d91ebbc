package com.dramerio.tmelib.internal.advertising.banners;

/**
 * The network's ad unit id of a banner and the listener told of its load.
 */
public class BannerConfig {
    /**
     * Read by BaseBannerAd's constructor. In loadBanner, adUnitId is the settings entry's
     * placementId.
     */
    final String adUnitId;
    final BaseBannerAd.Listener listener;

    public BannerConfig(String adUnitId, BaseBannerAd.Listener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }
}
