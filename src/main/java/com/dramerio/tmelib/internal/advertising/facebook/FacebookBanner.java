package com.dramerio.tmelib.internal.advertising.facebook;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dramerio.tmelib.internal.advertising.AdvertisingConfig;
import com.dramerio.tmelib.internal.advertising.banners.BaseBannerAd;
import com.dramerio.tmelib.internal.advertising.banners.BannerConfig;
import com.dramerio.tmelib.internal.advertising.nativeads.AdFailure;

/**
 * Facebook banner adapter. A successful load attaches the view at once through show().
 */
public class FacebookBanner extends BaseBannerAd {
    private AdView adView;
    private com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            // show() runs before the listener is told, so the banner is already in the container
            // when onLoaded fires.
            show();
            listener.onLoaded(FacebookBanner.this);
        }

        @Override
        public void onError(Ad ad, com.facebook.ads.AdError adError) {
            loadState = BannerLoadState.failed;
            listener.onLoadFailed(placementId, new AdFailure());
            Log.d("facebook", adError.getErrorMessage());
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdvertisingConfig.getInstance().onBannerClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    public FacebookBanner(ViewGroup container, Activity activity, String placementId, int maxTimeout, BannerConfig config) {
        super("facebook", container, activity, placementId, maxTimeout, config);
    }

    @Override
    public void load() {
        loadState = BannerLoadState.loading;
        adView = new AdView(activity, adUnitId, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(adListener);

        adView.loadAd();


    }

    @Override
    public void show() {
        // loadState becomes loaded only here, not in the load callback.
        loadState = BannerLoadState.loaded;
        detach();
        // The container is emptied so that this banner is its only child.
        container.removeAllViews();
        container.addView(adView);
    }
}
