/*
 * Sets up the main customization screen and answers the callbacks of its customize and apply
 * fragments. On creation it fetches the custom settings asynchronously, caches a built-in
 * background plus the first two store backgrounds, and writes a default slideshow configuration
 * when none is saved. It also registers a receiver that turns hue and effect broadcasts into
 * native calls and stored interaction settings; onDestroy unregisters it. The loading callbacks
 * all toggle the one shared progress bar, and the show-more callbacks open the matching store tab,
 * some after logging an analytics event.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.LWPUtils;
import com.pelderen.livewallpaper.SlideshowCachedImages;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.ApplyApp;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSlideshowCachedConfig;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.store.StoreFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides implementation for settings, interactions
 */
public class MainActivity extends BaseMainActivity implements ApplyWallpaper.Listener, CustomizeAutoParticle.Listener, CustomizeClockHands.Listener, CustomizeDashboardHands.Listener, CustomizeManualParticle.Listener, CustomizeWallpaper.Listener {

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives as long as the
     * activity.
     */
    private BroadcastReceiver mHueBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(final TmeCustomSettings result) {
                // The two URL lookups below need at least two entries in bgList; index 0 and 1
                // become the two downloaded backgrounds.
                CustomSettings settings = Utils.castOrNull(result, CustomSettings.class);

                final String[] urls = new String[] {
                        settings.storeData.bgList.get(0).url
                        , settings.storeData.bgList.get(1).url
                };

                // Downloading
                SlideshowCachedImages.saveResource(SlideshowCachedImages.getFile(GLSlideshowCachedConfig.Conf.DEFAULT_URL_NAME), R.drawable.bg_1_bg_1024);
                // The two priorities follow the order of urls, so the first store background is
                // fetched ahead of the second.
                SlideshowCachedImages.download(urls, Picasso.Priority.HIGH, Picasso.Priority.LOW);

                // get the settings state
                if (GLSlideshowCachedConfig.get(getApplicationContext(), true) == null) {
                    // The list order is the built-in resource name first, then the two store URLs,
                    // matching what was cached just above.
                    List<String> urlList = new ArrayList<>();
                    urlList.add(GLSlideshowCachedConfig.Conf.DEFAULT_URL_NAME);
                    urlList.add(urls[0]);
                    urlList.add(urls[1]);

                    // The slideshow starts disabled, so the URL list is stored but not used until
                    // it is turned on elsewhere.
                    GLSlideshowCachedConfig.setEnabled(getApplicationContext(), false, false);
                    GLSlideshowCachedConfig.setUrls(getApplicationContext(), urlList, true);
                }
            }
        });

        IntentFilter hueIntentFilter = new IntentFilter();
        hueIntentFilter.addAction("com.dramerio.intent_set_hue");
        hueIntentFilter.addAction("com.dramerio.intent_set_effect");
        mHueBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("hue")) {
                    // hasExtra is checked first, so -1 reaches the native call only when the extra
                    // exists but is not an int.
                    Utils.sendHueToNative(intent.getIntExtra("hue", -1), Utils.getSharedPrefs(context), context);
                }
                if (intent.hasExtra("effect")) {
                    String effect = intent.getStringExtra("effect");
                    if (!TextUtils.isEmpty(effect)) {
                        // Each letter's position is the interaction list index it controls, so the
                        // order here must match CustomizeInteraction.Item.getListed. For example,
                        // effect "ws" stores index 0 on, 1 off, 2 on and 3 off, and sends water
                        // on.
                        char[] letters = new char[]{'w', 'r', 's', 'l'};
                        int selectedListIdx = 0;
                        for (char letter : letters) {
                            // A letter that is absent turns its item off, so each broadcast sets
                            // all four items and not only the ones it names.
                            boolean isItemSelected = effect.contains("" + letter);
                            // Only the water letter drives the native water call.
                            if (letter == 'w') {
                                LWPUtils.sendWaterToNative(isItemSelected);
                            }
                            // Also store the interaction setting
                            LWPUtils.setInteraction(CustomizeInteraction.Item.getListed(selectedListIdx), isItemSelected, getBaseContext());
                            selectedListIdx = selectedListIdx + 1;
                        }
                    }
                }
            }
        };
        registerReceiver(mHueBroadcastReceiver, hueIntentFilter);
        // Disable locker question popup
        if (getIntent().getBooleanExtra("skipLockerQuestion", false)) {
            Utils.getSharedPrefs(MainActivity.this)
                    .edit()
                    .putBoolean(getString(R.string.key_battery_charging_show_activation_popup), false)
                    .apply();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is caught so teardown still finishes.
        if (mHueBroadcastReceiver != null) {
            try {
                unregisterReceiver(mHueBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClockHandsLoading(boolean isLoading) {
        // The progress bar is looked up on each call and skipped if the layout has none or it is
        // not a ProgressBar.
        ProgressBar progressBar = Utils.castOrNull(findViewById(R.id.progress_bar), ProgressBar.class);
        if (progressBar != null) {
            if (isLoading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onDashboardHandsLoading(boolean isLoading) {
        ProgressBar progressBar = Utils.castOrNull(findViewById(R.id.progress_bar), ProgressBar.class);
        if (progressBar != null) {
            if (isLoading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAutoParticleLoading(boolean isLoading) {
        ProgressBar progressBar = Utils.castOrNull(findViewById(R.id.progress_bar), ProgressBar.class);
        if (progressBar != null) {
            if (isLoading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onShowMoreParticles(CustomizeManualParticle fragment) {
        showStoreFragment(StoreFragment.STORE_TYPE_MANUAL_PARTICLES);
    }

    @Override
    public void onShowMoreAutoParticles(CustomizeAutoParticle fragment) {
        showStoreFragment(StoreFragment.STORE_TYPE_AUTO_PARTICLES);
    }

    @Override
    public void onShowMoreWallpapers(CustomizeWallpaper fragment) {
        Analytics.tagEvent(Analytics.Event.VIEW_MORE_BACKGROUNDS);
        showStoreFragment(StoreFragment.STORE_TYPE_BACKGROUNDS);
    }

    @Override
    public void onShowMoreClockHands(CustomizeClockHands fragment) {
        Analytics.tagEvent(Analytics.Event.VIEW_MORE_CLOCK_HANDS);
        showStoreFragment(StoreFragment.STORE_TYPE_CLOCK_HANDS);
    }

    @Override
    public void onShowMoreDashboardHands(CustomizeDashboardHands fragment) {
        Analytics.tagEvent(Analytics.Event.VIEW_MORE_DASHBOARD_HANDS);
        showStoreFragment(StoreFragment.STORE_TYPE_DASHBOARD_HANDS);
    }

    @Override
    public void onWallpaperLoading(boolean isLoading) {
        ProgressBar progressBar = Utils.castOrNull(findViewById(R.id.progress_bar), ProgressBar.class);
        if (progressBar != null) {
            if (isLoading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onWallpaperConfigured(final ApplyApp fragment) {
        // When a wallpaper is configured, the shared next button becomes an apply button bound to
        // the fragment that reported it.
        Button nextButton = Utils.castOrNull(findViewById(R.id.btn_next), Button.class);
        if (nextButton != null) {
            nextButton.setEnabled(true);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.btn_apply);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener keeps a reference to this fragment, so a later configured
                    // callback replaces it with the newer fragment.
                    fragment.applyTheme();
                }
            });
        }
    }
}
