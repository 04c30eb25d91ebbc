package com.dramerio.tmelib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.dramerio.tmelib.internal.advertising.AdvertisingConfig;
import com.dramerio.tmelib.internal.advertising.admob.AdMobBanner;
import com.dramerio.tmelib.internal.advertising.admob.AdMobNativeExpress;
import com.dramerio.tmelib.internal.advertising.banners.BannerConfig;
import com.dramerio.tmelib.internal.advertising.banners.BaseBannerAd;
import com.dramerio.tmelib.internal.advertising.facebook.FacebookBanner;
import com.dramerio.tmelib.internal.advertising.facebook.FacebookNative;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialListener;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialLoader;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialManager;
import com.dramerio.tmelib.internal.advertising.nativeads.AdFailure;
import com.dramerio.tmelib.internal.advertising.nativeads.BaseNativeAd;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeAdConfig;
import com.dramerio.tmelib.internal.settings.AdSettings;

import java.util.List;

/**
 * Base activity of apps using the library: the custom settings, interstitials, banners and native
 * ads. Its interstitials load once the custom settings (which hold the ad settings) are available.
 */
public class TmeAppCompatActivity extends AppCompatActivity {
    private static final String OPEN_LOCATION = "open";
    /** A banner or native ad still loading after this many ms counts as failed. */
    private static final int AD_TIMEOUT = 10000;

    /**
     * Main-looper handler, so showInterstitial's fallback callbacks run on the main thread, after
     * the call has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialManager interstitialManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager exists only once this callback has run. Until then showInterstitial reports
        // onError and onClosed, and resume, pause and destroy skip it.
        getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings result) {
                // The settings can arrive after the activity is destroyed. A manager made then
                // would never get the destroy call in onDestroy.
                if (!isDestroyed()) {
                    // The manager reports through the ads' own callbacks; this listener needs
                    // nothing of its events.
                    interstitialManager = InterstitialLoader.create(TmeAppCompatActivity.this, null,
                            new InterstitialListener() { }, TmeLib.events);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (interstitialManager != null) {
            interstitialManager.resume();
        }
    }

    @Override
    protected void onPause() {
        if (interstitialManager != null) {
            interstitialManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (interstitialManager != null) {
            interstitialManager.destroy();
        }
        super.onDestroy();
    }

    /** Calls back on the main thread once the custom settings are available. */
    public void getCustomSettings(TmeResultCallback<TmeCustomSettings> callback) {
        TmeLib.getCustomSettings(callback);
    }

    /** The custom settings, or null while none are available. */
    public TmeCustomSettings getCustomSettings() {
        return TmeLib.getCustomSettings();
    }

    /**
     * Shows a ready interstitial that the location's group allows. The callback's onClosed always
     * comes, after onError when no ad is ready or ads are off.
     */
    public void showInterstitial(String location, final TmeInterstitialCallback callback) {
        // Null before the settings arrive, and also when the activity was destroyed before they
        // did.
        if (interstitialManager != null) {
            interstitialManager.showInterstitial(location, callback);
        } else if (callback != null) {
            // Posted rather than called directly, so the caller never gets onError or onClosed
            // while still inside showInterstitial.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                    callback.onClosed();
                }
            });
        }
    }

    /** The interstitial shown when the app opens, from the "open" group. */
    public void showOpenInterstitial(TmeInterstitialCallback callback) {
        showInterstitial(OPEN_LOCATION, callback);
    }

    /** Loads the banner the ad settings give for the location into the container. */
    public void loadBanner(final TmeBannerConfig config) {
        getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings result) {
                // A missing entry, missing ad settings and ads switched off all end here. In each
                // case onError comes and onReady never does.
                AdSettings.AdEntry entry = findEntry(result, true, config.location);
                if (entry == null) {
                    if (config.callback != null) {
                        config.callback.onError();
                    }
                    return;
                }
                BannerConfig bannerConfig = new BannerConfig(entry.placementId, new AdReporter(config.callback));
                // Any network other than "facebook", null included, loads an AdMob banner.
                BaseBannerAd banner = "facebook".equals(entry.network)
                        ? new FacebookBanner(config.container, TmeAppCompatActivity.this, config.location, AD_TIMEOUT, bannerConfig)
                        : new AdMobBanner(config.container, TmeAppCompatActivity.this, config.location, AD_TIMEOUT, bannerConfig);
                // The timeout has run since construction, so a slow load is reported through
                // AdReporter even if the network never answers.
                banner.load();
            }
        });
    }

    /** Loads the native ad the ad settings give for the location into the container. */
    public void loadNative(final TmeNativeConfig config) {
        getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings result) {
                AdSettings.AdEntry entry = findEntry(result, false, config.location);
                // loadNative has no callback, so a missing entry simply loads nothing.
                if (entry == null) {
                    return;
                }
                // With a null callback, a loaded native ad is shown and a failed one is dropped
                // without a report.
                NativeAdConfig nativeConfig = new NativeAdConfig(entry.placementId, new AdReporter(null));
                // Only Audience Network natives take the library's tme_native_ad layout.
                BaseNativeAd nativeAd = "facebook".equals(entry.network)
                        ? new FacebookNative(R.layout.tme_native_ad, config.container, TmeAppCompatActivity.this, config.location, AD_TIMEOUT, nativeConfig)
                        : new AdMobNativeExpress(config.container, TmeAppCompatActivity.this, config.location, AD_TIMEOUT, nativeConfig);
                nativeAd.load();
            }
        });
    }

    /** Calls back with the Audience Network native placement id of the location, or null. */
    protected void getFacebookNativeId(final String location, final TmeResultCallback<String> callback) {
        getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings result) {
                AdSettings.AdEntry entry = findEntry(result, false, location);
                // Also null when the location's native entry belongs to another network.
                callback.onResult(entry != null && "facebook".equals(entry.network) ? entry.placementId : null);
            }
        });
    }

    /** The banner or native entry for the location, or null when there is none or ads are off. */
    private static AdSettings.AdEntry findEntry(TmeCustomSettings settings, boolean banner, String location) {
        // Ads switched off globally, without the debug option, hide every banner and native entry.
        if (settings.adSettings == null || settings.adSettings.settings == null || !AdvertisingConfig.getInstance().isEnabled()) {
            return null;
        }
        List<AdSettings.AdEntry> entries = banner ? settings.adSettings.settings.banners : settings.adSettings.settings.natives;
        if (entries == null) {
            return null;
        }
        // location must not be null. The first matching entry wins, and later entries for the same
        // location are ignored.
        for (AdSettings.AdEntry entry : entries) {
            if (location.equals(entry.location)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Shows a banner or native ad once loaded and tells the banner callback, if any, of the
     * outcome.
     */
    private static class AdReporter implements BaseBannerAd.Listener, BaseNativeAd.Listener {
        /**
         * Null for native ads and for banners loaded without a callback.
         */
        private final TmeBannerCallback callback;

        AdReporter(TmeBannerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoaded(BaseBannerAd ad) {
            // Shown before onReady, so the callback finds the banner already in its container.
            ad.show();
            if (callback != null) {
                callback.onReady();
            }
        }

        @Override
        public void onLoaded(BaseNativeAd ad) {
            ad.show();
        }

        @Override
        public void onLoadFailed(String placementId, AdFailure failure) {
            // One reporter serves both kinds. For native ads the callback is null, so their
            // failures go unreported.
            if (callback != null) {
                callback.onError();
            }
        }
    }
}
