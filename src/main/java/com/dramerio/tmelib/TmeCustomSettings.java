package com.dramerio.tmelib;

import com.dramerio.tmelib.internal.settings.AdSettings;

/**
 * Base of the Gson model of the remote custom settings; apps extend it with their own fields.
 */
public class TmeCustomSettings {
    /** The ad settings, under the JSON key "adSettings"; read by AdSettingsProvider. */
    public AdSettings.AdSettingsConfig adSettings;
}
