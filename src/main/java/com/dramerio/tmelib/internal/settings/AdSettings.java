package com.dramerio.tmelib.internal.settings;

import java.util.List;

/**
 * Gson model of the ad settings: the interstitial entries, the placement groups that say which
 * networks may serve a location, and the banner and native entries per location.
 */
public class AdSettings {
    public List<AdEntry> entries;
    public List<PlacementGroup> groups;
    public List<AdEntry> banners;
    public List<AdEntry> natives;

    /**
     * The ad settings as they come in the custom settings.
     */
    public static class AdSettingsConfig {
        public AdSettings settings;
    }

    /**
     * One ad of one network. Interstitial entries order their ads by a count that starts at
     * initialCount and grows by step per show; banner and native entries name their location.
     */
    public static class AdEntry {
        public String network;
        public String placementId;
        public int initialCount;
        public int step;
        public String location;
    }

    /**
     * The networks that may serve the location called name, and the preferred one.
     */
    public static class PlacementGroup {
        public String name;
        public String placementId;
        public List<String> placements;
    }
}
