package com.dramerio.tmelib.internal.advertising.tme.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded t-me native ads, which the interstitial screens show.
 */
public class AdRepository {
    private static final AdRepository instance = new AdRepository();

    private final List<CachedAd> ads = new ArrayList<>();
    private int next;

    public static AdRepository getInstance() {
        return instance;
    }

    public List<CachedAd> getAds() {
        return ads;
    }

    /** The ads in turn, or null when there is none. */
    public CachedAd getNextAd() {
        if (ads.isEmpty()) {
            return null;
        }
        return ads.get(next++ % ads.size());
    }

    public void add(CachedAd ad) {
        ads.add(ad);
    }

    public void clear() {
        ads.clear();
    }
}
