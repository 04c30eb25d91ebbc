package com.dramerio.tmelib.internal.advertising;

import android.util.Log;

import com.dramerio.tmelib.TmeLib;

/**
 * Whether ads may load (globally and per network); shows and clicks go to the log.
 */
public class AdvertisingConfig {
    private static final String TAG = "TMEAdvertising";
    private static final AdvertisingConfig instance = new AdvertisingConfig();

    public static AdvertisingConfig getInstance() {
        return instance;
    }

    /** Ads are on unless turned off globally; the debug option loads them anyway. */
    public boolean isEnabled() {
        // Needs TmeLib.initialize first, because both calls read its context and config.
        return TmeLib.areAdsEnabledGlobally() || TmeLib.getConfig().debugAlwaysLoadAds;
    }

    /**
     * The per-network checks only repeat the global one, so every network turns on and off
     * together.
     */
    public boolean isAdmobEnabled() {
        return isEnabled();
    }

    public boolean isFacebookEnabled() {
        return isEnabled();
    }

    public boolean isSupersonicEnabled() {
        return isEnabled();
    }

    /**
     * Only logged; no count or limit is kept here.
     */
    public void recordShow() {
        Log.d(TAG, "interstitial shown");
    }

    public void recordClick() {
        Log.d(TAG, "interstitial clicked");
    }

    public void onBannerClicked() {
        Log.d(TAG, "banner clicked");
    }

    public void onNativeClicked() {
        Log.d(TAG, "native clicked");
    }
}
