/*
 * Stand-in for Facebook Audience Network's AdSettings: test devices are accepted; the stand-in
 * serves no ads either way.
 */
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
