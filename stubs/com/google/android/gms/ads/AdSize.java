/*
 * Stand-in for Google Mobile Ads' AdSize (width and height in dp, not kept: nothing is ever shown).
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }
}
