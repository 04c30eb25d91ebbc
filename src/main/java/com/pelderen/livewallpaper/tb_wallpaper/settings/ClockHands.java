package com.pelderen.livewallpaper.tb_wallpaper.settings;

import java.io.Serializable;

/**
 * A store clock hands set of the custom settings.
 */
public class ClockHands implements Serializable {
    /**
     * No serialVersionUID is declared, so adding or renaming fields breaks copies serialised
     * before the change.
     */
    public String name;
    public String preview;
}
