package com.dramerio.tmelib.internal.advertising.admob;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dramerio.tmelib.internal.advertising.nativeads.AdFailure;
import com.dramerio.tmelib.internal.advertising.nativeads.BaseNativeAd;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeAdConfig;

/**
 * AdMob native express adapter. Its view is placed in the container before the request, so it
 * occupies space while loading.
 */
public class AdMobNativeExpress extends BaseNativeAd {
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // The state is set and the listener told before the view is pulled out of the
            // container.
            loadState = NativeLoadState.failed;
            listener.onLoadFailed(placementId, new AdFailure());
            container.removeView(nativeExpressAdView);
        }

        @Override
        public void onAdLoaded() {
            loadState = NativeLoadState.loaded;
            listener.onLoaded(AdMobNativeExpress.this);
        }
    };

    public AdMobNativeExpress(ViewGroup container, Activity activity, String placementId, int maxTimeout, NativeAdConfig config) {
        super("admob", 0, container, activity, placementId, maxTimeout, config);
    }

    private NativeExpressAdView nativeExpressAdView;

    @Override
    public void load() {
        loadState = NativeLoadState.loading;

        // Each load creates and adds a new view. Only a failure removes it again.
        nativeExpressAdView = new NativeExpressAdView(context);
        // The AdSize arguments are width and height in dp.
        nativeExpressAdView.setAdSize(new AdSize(300, 150));
        nativeExpressAdView.setAdUnitId(adUnitId);
        nativeExpressAdView.setAdListener(adListener);
        container.addView(nativeExpressAdView);

        AdRequest adRequest = AdRequestFactory.newRequest();
        nativeExpressAdView.loadAd(adRequest);
        nativeExpressAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        // This only detaches, because the view was already attached in load().
        detach();
    }
}
