/*
 * Stand-in for Google Play services' AdvertisingIdClient. As on a device without Google Play
 * services, asking for the advertising id fails.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    /**
     * No main-thread check, unlike the real client.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services is not available");
    }

    public static final class Info {
        private Info() {
        }

        /** Never reached: no Info is ever made. */
        public String getId() {
            return null;
        }
    }
}
