package com.dramerio.tmelib.internal.advertising.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdLoadError;
import com.dramerio.tmelib.internal.advertising.interstitial.AdEventsListener;
import com.dramerio.tmelib.internal.advertising.interstitial.Interstitial;

/**
 * Facebook interstitial adapter. create and createCpm differ only in the type passed to the base
 * class.
 */
public class FacebookAdFactory extends Interstitial {
    private InterstitialAd facebookInterstitial;
    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            FacebookAdFactory.this.onAdLoaded();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // The SDK error's code and message become the AdLoadError arguments.
            onLoadFailed(new AdLoadError(adError.getErrorCode(), adError.getErrorMessage()));
        }

        @Override
        public void onAdClicked(Ad ad) {
            FacebookAdFactory.this.onAdClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            log("onAdOpened");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            onAdClosed();
        }
    };

    public static FacebookAdFactory create(String placementId, AdEventsListener config, TmeAppCompatActivity activity, String id, TmeAdvertisingEventsListener listener) {
        return new FacebookAdFactory("facebook", placementId, config, activity, id, listener);
    }

    public static FacebookAdFactory createCpm(String placementId, AdEventsListener config, TmeAppCompatActivity activity, String id, TmeAdvertisingEventsListener listener) {
        return new FacebookAdFactory("facebook-cpm", placementId, config, activity, id, listener);
    }

    private FacebookAdFactory(String type, String placementId, AdEventsListener config, TmeAppCompatActivity activity, String id, TmeAdvertisingEventsListener listener) {
        super(type, id, config, activity, listener);
        // The SDK is initialised before the InterstitialAd is built.
        FacebookSdkInit.initialize();

        facebookInterstitial = new InterstitialAd(activity, id);
        facebookInterstitial.setAdListener(adListener);
    }


    @Override
    public void retry(int errorCode) {
        // Only this failure state triggers a reload.
        switch (errorCode) {
            // load() does nothing once loadAttempts is 1 or more. This reload therefore requests an
            // ad only if loadAttempts has been lowered since the first load.
            case 2001:
                load();
                break;
        }
    }

    @Override
    public void load() {
        // Only the first call per instance goes further, because this class never lowers
        // loadAttempts.
        if (loadAttempts < 1) {
            loadAttempts++;
            log("loadFacebook");
            state = AdState.loading;
            try {
                facebookInterstitial.loadAd();
            } catch (Exception ex) {
                // A thrown request marks the adapter invalid. The logged message may be null.
                state = AdState.invalid;
                log(ex.getMessage());
            }
        }
    }

    @Override
    public void show(String showId, TmeInterstitialCallback callback) {
        super.show(showId, callback);
        facebookInterstitial.show();
    }

    @Override
    public void destroy() {
        super.destroy();
        // The fields are nulled below and not checked here, so destroy() runs only once per
        // instance.
        facebookInterstitial.destroy();
        facebookInterstitial.setAdListener(null);
        adListener = null;
        facebookInterstitial = null;
    }
}
