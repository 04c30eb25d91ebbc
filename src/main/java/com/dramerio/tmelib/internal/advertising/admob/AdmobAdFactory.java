package com.dramerio.tmelib.internal.advertising.admob;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdLoadError;
import com.dramerio.tmelib.internal.advertising.interstitial.AdEventsListener;
import com.dramerio.tmelib.internal.advertising.interstitial.Interstitial;

/**
 * AdMob interstitial adapter. create and createCpm differ only in the type string passed to the
 * base class.
 */
public class AdmobAdFactory extends Interstitial {
    private InterstitialAd interstitialAd;
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            onLoadFailed(new AdLoadError(errorCode, "some admob error"));
        }

        @Override
        public void onAdLeftApplication() {
            // Leaving the application is reported as a click.
            AdmobAdFactory.this.onAdClicked();
        }

        @Override
        public void onAdOpened() {
            log("onAdOpened");
        }

        @Override
        public void onAdClosed() {
            AdmobAdFactory.this.onAdClosed();
        }

        @Override
        public void onAdLoaded() {
            AdmobAdFactory.this.onAdLoaded();
        }

    };

    private AdmobAdFactory(String type, String placementId, AdEventsListener config, TmeAppCompatActivity activity, String id, TmeAdvertisingEventsListener listener) {
        super(type, id, config, activity, listener);
        // With a null activity no InterstitialAd is built. load() then dereferences null inside
        // its try and ends in AdState.invalid.
        if (activity != null) {
            // The ad is built on the application context, not on the activity.
            interstitialAd = new InterstitialAd(activity.getApplicationContext());
            interstitialAd.setAdUnitId(id);
            interstitialAd.setAdListener(adListener);
        }
    }


    public static AdmobAdFactory createCpm(String placementId, AdEventsListener config, TmeAppCompatActivity activity, String id, TmeAdvertisingEventsListener listener) {
        return new AdmobAdFactory("admob-cpm", placementId, config, activity, id, listener);
    }

    public static AdmobAdFactory create(String placementId, AdEventsListener config, TmeAppCompatActivity activity, String id, TmeAdvertisingEventsListener listener) {
        return new AdmobAdFactory("admob", placementId, config, activity, id, listener);
    }

    @Override
    public void load() {
        // loadAttempts reaches 1 on the first call and nothing in this class lowers it, so only the
        // first load() per instance requests an ad.
        if (loadAttempts < 1) {
            loadAttempts++;
            log("load" + getPlacementId());
            try {
                state = AdState.loading;
                AdRequest request = AdRequestFactory.newRequest();
                interstitialAd.loadAd(request);
            } catch (Exception e) {
                state = AdState.invalid;
            }
        }
    }

    @Override
    public void retry(int errorCode) {

    }

    @Override
    public void show(String showId, TmeInterstitialCallback callback) {
        super.show(showId, callback);
        interstitialAd.show();
    }


    @Override
    public void destroy() {
        super.destroy();
        if (interstitialAd != null) {
            // The SDK listener is cleared before the references are dropped. The null check makes
            // a repeated destroy skip this block.
            interstitialAd.setAdListener(null);
            adListener = null;
            interstitialAd = null;
        }

    }

}
