package com.dramerio.tmelib.internal.advertising.tme.interstitial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.internal.advertising.tme.activity.CustomInterstitialActivityCarousel;
import com.dramerio.tmelib.internal.advertising.tme.activity.CustomInterstitialActivityStack;
import com.dramerio.tmelib.internal.advertising.tme.activity.TmeAdsInterstitialActivity;
import com.dramerio.tmelib.internal.advertising.tme.cache.AdRepository;
import com.dramerio.tmelib.internal.advertising.tme.cache.CachedAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;

/**
 * The "t-me" interstitial: loads Audience Network native ads into the AdRepository and shows them
 * in a full-screen screen of its own (one ad alone; several in turn in the carousel or the stack).
 * It reports like an Audience Network interstitial, through an InterstitialAdListener.
 *
 * Options: a failed load is retried up to numRetry times when retryEnabled; with cachingEnabled
 * the ads loaded before stay in the repository, otherwise the newest replaces them; with
 * preloadEnabled an ad shows its media view instead of its cover image; showImmediately shows the
 * screen's dismiss button at once; without autoLoad, load() reports an ad already in the
 * repository instead of loading a new one.
 */
public class TmeSdkBanner {
    private static final String ACTION_FINISH = "TmeAdsInterstitialActivityFinish";

    private final TmeAppCompatActivity activity;
    private final String placementId;
    private final int numRetry;
    private final boolean cachingEnabled;
    private final boolean retryEnabled;
    private final boolean preloadEnabled;
    private boolean showImmediately;
    private boolean autoLoad;
    private InterstitialAdListener listener;
    private NativeAd nativeAd;
    private int retries;
    /** Every other screen of several ads is the stack, the others the carousel. */
    private boolean stackNext;

    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            retries = 0;
            if (!cachingEnabled) {
                AdRepository.getInstance().clear();
            }
            AdRepository.getInstance().add(new CachedAd(nativeAd, preloadEnabled));
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (retryEnabled && retries < numRetry) {
                retries++;
                requestAd();
            } else if (listener != null) {
                retries = 0;
                listener.onError(ad, adError);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (listener != null) {
                listener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (listener != null) {
                listener.onLoggingImpression(ad);
            }
        }
    };

    /** The ad screens broadcast their finish; that is the interstitial's dismissal. */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activity.unregisterReceiver(this);
            if (listener != null) {
                listener.onInterstitialDismissed(nativeAd);
            }
        }
    };

    public TmeSdkBanner(TmeAppCompatActivity activity, String placementId, int numRetry, boolean cachingEnabled,
                        boolean retryEnabled, boolean preloadEnabled) {
        this.activity = activity;
        this.placementId = placementId;
        this.numRetry = numRetry;
        this.cachingEnabled = cachingEnabled;
        this.retryEnabled = retryEnabled;
        this.preloadEnabled = preloadEnabled;
    }

    public void setShowImmediately(boolean showImmediately) {
        this.showImmediately = showImmediately;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (!autoLoad && !AdRepository.getInstance().getAds().isEmpty()) {
            if (listener != null) {
                listener.onAdLoaded(nativeAd);
            }
            return;
        }
        requestAd();
    }

    private void requestAd() {
        nativeAd = new NativeAd(activity, placementId);
        nativeAd.setAdListener(adListener);
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    public void show() {
        int count = AdRepository.getInstance().getAds().size();
        Class<?> screen = TmeAdsInterstitialActivity.class;
        if (count > 1) {
            screen = stackNext ? CustomInterstitialActivityStack.class : CustomInterstitialActivityCarousel.class;
            stackNext = !stackNext;
        }
        activity.registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
        activity.startActivity(new Intent(activity, screen).putExtra("com.jb.is_dismiss_ad_button", showImmediately));
        if (listener != null) {
            listener.onInterstitialDisplayed(nativeAd);
        }
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
        }
    }
}
