/*
 * Gson model for settings JSON: the store-data object fills StoreData, whose lists take the
 * background, particles, clock_hands and hands arrays. The SerializedName annotations carry this
 * mapping because the field names differ from the keys.
 */
package com.pelderen.livewallpaper.tb_wallpaper.settings;

import com.google.gson.annotations.SerializedName;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseCustomSettings;

import java.util.List;

public class CustomSettings extends BaseCustomSettings {
    @SerializedName("store-data")
    public StoreData storeData;

    public static class StoreData {
        @SerializedName("background") public List<Background> bgList;
        @SerializedName("particles") public List<Particle> particleList;
        @SerializedName("clock_hands") public List<ClockHands> handsList;
        @SerializedName("hands") public List<DashboardHands> dashboardHands;
    }
}
