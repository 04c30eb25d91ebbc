package com.pelderen.livewallpaper.tb_wallpaper.settings;

import java.io.Serializable;

/**
 * A store dashboard hands set of the custom settings; unlike the others its preview is keyed
 * "previewUrl".
 */
public class DashboardHands implements Serializable {
    public String name;
    /**
     * The preview image url, named after its key rather than preview as in the other items.
     */
    public String previewUrl;
}
