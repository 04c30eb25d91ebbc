package com.dramerio.tmelib.internal.advertising.admob;

import com.dramerio.tmelib.TmeLib;
import com.google.android.gms.ads.AdRequest;

/**
 * Builds AdMob requests that carry the configured test devices.
 */
class AdRequestFactory {
    static AdRequest newRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Read from the config at each request; needs TmeLib.initialize first.
        for (String deviceId : TmeLib.getConfig().adMobTestDevices) {
            builder.addTestDevice(deviceId);
        }
        return builder.build();
    }
}
