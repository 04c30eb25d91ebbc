package com.dramerio.tmelib.internal.advertising.tme.cache;

import com.facebook.ads.NativeAd;

/**
 * A loaded native ad, and whether it shows its media view rather than its cover image.
 */
public class CachedAd {
    private final NativeAd nativeAd;
    private final boolean useMediaView;

    public CachedAd(NativeAd nativeAd, boolean useMediaView) {
        this.nativeAd = nativeAd;
        this.useMediaView = useMediaView;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public boolean useMediaView() {
        return useMediaView;
    }
}
