package com.dramerio.tmelib.internal.advertising.facebook;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdLoadError;
import com.dramerio.tmelib.internal.advertising.interstitial.AdEventsListener;
import com.dramerio.tmelib.internal.advertising.interstitial.Interstitial;
import com.dramerio.tmelib.internal.advertising.tme.interstitial.TmeSdkBanner;

/**
 * Interstitial adapter reported as type "t-me". It drives a TmeSdkBanner and maps its callbacks
 * onto the base class.
 */
public class FacebookAdWithOptions extends Interstitial {
    private TmeSdkBanner tmeInterstitial;
    private InterstitialAdListener facebookListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            FacebookAdWithOptions.this.onAdLoaded();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // The SDK error's code and message become the AdLoadError arguments.
            onLoadFailed(new AdLoadError(adError.getErrorCode(), adError.getErrorMessage()));
        }

        @Override
        public void onAdClicked(Ad ad) {
            FacebookAdWithOptions.this.onAdClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            onAdClosed();
        }
    };
    /**
     * These three flags are never changed here. Field initialisers run before the constructor
     * body, so TmeSdkBanner is always built with all three false.
     */
    private boolean cachingEnabled = false;
    private boolean retryEnabled = false;
    private boolean preloadEnabled = false;


    public FacebookAdWithOptions(String placementId, AdEventsListener config, TmeAppCompatActivity activity, String id, TmeAdvertisingEventsListener listener, boolean showImmediately, boolean autoLoad, final int numRetry) {
        super("t-me", id, config, activity, listener);
        Log.d(tag, showImmediately + " " + autoLoad + " " + numRetry);

        // The SDK is initialised before TmeSdkBanner is built.
        FacebookSdkInit.initialize();

        tmeInterstitial = new TmeSdkBanner(activity, id, numRetry, cachingEnabled, retryEnabled, preloadEnabled);
        tmeInterstitial.setShowImmediately(showImmediately);
        tmeInterstitial.setAutoLoad(autoLoad);
        tmeInterstitial.setListener(facebookListener);
    }


    @Override
    public void load() {
        // This is the same once-per-instance guard as the other adapters: loadAttempts reaches 1 and
        // this class never lowers it.
        if (loadAttempts < 1) {
            loadAttempts++;
            state = AdState.loading;
            try {
                // An exception here counts as a failed load.
                tmeInterstitial.load();
            } catch (Exception e) {
                onLoadFailed(new AdLoadError(0, String.valueOf(e)));
            }
        }
    }

    @Override
    public void retry(int errorCode) {

    }

    @Override
    public void show(String showId, TmeInterstitialCallback callback) {
        super.show(showId, callback);
        tmeInterstitial.show();
    }

    @Override
    public void destroy() {
        super.destroy();
        // The wrapper is destroyed, then its listener detached, then the references dropped. There
        // is no null check, so this runs only once per instance.
        tmeInterstitial.destroy();
        tmeInterstitial.setListener(null);
        facebookListener = null;
        tmeInterstitial = null;
    }
}
