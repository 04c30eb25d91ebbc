package com.dramerio.tmelib.internal.advertising.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dramerio.tmelib.internal.advertising.banners.BaseBannerAd;
import com.dramerio.tmelib.internal.advertising.banners.BannerConfig;
import com.dramerio.tmelib.internal.advertising.nativeads.AdFailure;

/**
 * AdMob banner adapter. The ad view is added to the container only after a load succeeds, never in
 * show().
 */
public class AdMobBanner extends BaseBannerAd {
    private AdView adView;
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // The state is set before the listener is notified, so the listener already sees
            // failed.
            loadState = BannerLoadState.failed;
            listener.onLoadFailed(placementId, new AdFailure());
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            loadState = BannerLoadState.loaded;
            // Whatever the container held stays visible until a new ad arrives, and is swapped
            // here.
            container.removeAllViews();
            container.addView(adView);
            listener.onLoaded(AdMobBanner.this);
        }
    };

    public AdMobBanner(ViewGroup container, Activity activity, String placementId, int maxTimeout, BannerConfig config) {
        super("admob", container, activity, placementId, maxTimeout, config);
    }

    @Override
    public void load() {
        loadState = BannerLoadState.loading;
        // Each load builds a new AdView. The previous one is dropped rather than reused.
        adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = AdRequestFactory.newRequest();
        adView.setAdListener(adListener);
        adView.loadAd(adRequest);
    }

    @Override
    public void show() {
        // This only detaches, because the view was already attached in onAdLoaded.
        detach();
    }
}
