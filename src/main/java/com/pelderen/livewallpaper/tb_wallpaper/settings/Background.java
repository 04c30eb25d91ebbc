package com.pelderen.livewallpaper.tb_wallpaper.settings;

import java.io.Serializable;
import java.util.List;

/**
 * A store background of the custom settings: its name, preview and full image urls and the hues
 * it offers.
 */
public class Background implements Serializable {
    public String name;
    public String preview;
    public String url;
    /**
     * Hue is Serializable too, so a Background serialises with its hue list. No serialVersionUID
     * is declared, so changing fields breaks older serialised copies.
     */
    public List<Hue> hueList;

    /**
     * One colour of a background: hue in degrees, saturation and value from 0 to 1, with its name
     * and preview image url.
     */
    public static class Hue implements Serializable {
        public float h;
        public float s;
        public float v;
        public String name;
        public String preview;
    }
}
