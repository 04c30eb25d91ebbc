package com.dramerio.tmelib.internal.settings;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeCustomSettings;

/**
 * Gives the ad settings to use: the preferred ones when given, else those of the custom settings
 * (null before they are available).
 */
public class AdSettingsProvider {
    private static final AdSettingsProvider instance = new AdSettingsProvider();

    public static AdSettingsProvider getInstance() {
        return instance;
    }

    public AdSettings.AdSettingsConfig getConfig(TmeAppCompatActivity activity, AdSettings preferred) {
        if (preferred != null) {
            AdSettings.AdSettingsConfig config = new AdSettings.AdSettingsConfig();
            config.settings = preferred;
            return config;
        }
        TmeCustomSettings customSettings = activity.getCustomSettings();
        return customSettings != null ? customSettings.adSettings : null;
    }
}
