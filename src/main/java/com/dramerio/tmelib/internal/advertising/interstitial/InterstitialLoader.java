/*
 * Builds an InterstitialManager from the ad settings, or returns null when advertising is disabled
 * or the resolved config has no entries. For each entry it loads an ad on the manager, provided
 * the entry's network is enabled in AdvertisingConfig. Supersonic entries first fetch the
 * advertising id on a background thread, then add their ad and resume the manager on the main
 * thread. Those ads therefore join the manager after create has already returned it.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.internal.advertising.AdvertisingConfig;
import com.dramerio.tmelib.internal.settings.AdSettings;
import com.dramerio.tmelib.internal.settings.AdSettingsProvider;

public class InterstitialLoader {

    public static InterstitialManager create(final TmeAppCompatActivity activity, AdSettings adSettings, InterstitialListener listener, TmeAdvertisingEventsListener events) {

        if (!AdvertisingConfig.getInstance().isEnabled()) {
            return null;
        }

        // The manager's constructor resolves this same config again for its own placements and
        // groups.
        AdSettings.AdSettingsConfig settings = AdSettingsProvider.getInstance().getConfig(activity, adSettings);
        if (settings == null || settings.settings == null || settings.settings.entries == null) {
            return null;
        }

        final InterstitialManager manager = new InterstitialManager(listener, activity, adSettings, events);
        for (final AdSettings.AdEntry setting : settings.settings.entries) {
            // A network string that matches no case is skipped without error.
            switch (setting.network) {
                case "admob":
                    if (AdvertisingConfig.getInstance().isAdmobEnabled()) {
                        manager.loadAdmobAd(setting.placementId);
                    }
                    break;
                case "admob-cpm":
                    if (AdvertisingConfig.getInstance().isAdmobEnabled()) {
                        manager.loadAdmobCpmAd(setting.placementId);
                    }
                    break;
                case "facebook":
                    if (AdvertisingConfig.getInstance().isFacebookEnabled()) {
                        manager.loadFacebookAd(setting.placementId);
                    }
                    break;
                case "facebook-cpm":
                    if (AdvertisingConfig.getInstance().isFacebookEnabled()) {
                        manager.loadFacebookCpmAd(setting.placementId);
                    }
                    break;
                // Gated by the Facebook flag and loaded as a Facebook ad with show-immediately,
                // auto-load and one retry.
                case "t-me":
                    if (AdvertisingConfig.getInstance().isFacebookEnabled()) {
                        manager.loadFacebookInterstitial(setting.placementId);
                    }
                    break;
                case "supersonic":
                    if (AdvertisingConfig.getInstance().isSupersonicEnabled()) {
                        // The advertising id has to be fetched off the main thread before the ad is added
                        new AsyncTask<Void, Void, Void>() {

                            // Stays null if the lookup fails, and the ad is still added with a
                            // null id.
                            String advertisingId = null;

                            @Override
                            protected Void doInBackground(Void... params) {
                                AdvertisingIdClient.Info adInfo;
                                try {
                                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                                    advertisingId = adInfo.getId();
                                }  catch (Exception e) {

                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void unused) {
                                super.onPostExecute(unused);

                                // onPostExecute runs on the main thread; resume calls onResume on
                                // every ad added so far, this one included.
                                manager.loadTmeAd(setting.placementId, advertisingId);
                                manager.resume();
                            }
                        }.execute();
                    }
                    break;
            }
        }
        return manager;
    }
}
