package com.dramerio.tmelib.internal.advertising.facebook;

import com.dramerio.tmelib.TmeLib;
import com.facebook.ads.AdSettings;

/**
 * Registers the configured Audience Network test devices, once.
 */
class FacebookSdkInit {
    private static boolean initialized;

    static void initialize() {
        // Test devices are registered only on the first call. Devices added to the config later
        // are never registered.
        if (initialized) {
            return;
        }
        initialized = true;
        for (String deviceHash : TmeLib.getConfig().facebookTestDevices) {
            AdSettings.addTestDevice(deviceHash);
        }
    }
}
