package com.pelderen.livewallpaper.tb_wallpaper.settings;

import java.io.Serializable;
import java.util.List;

/**
 * A store particle set of the custom settings: typeName is "auto" or "manual", imageList the urls
 * of its particle images.
 */
public class Particle implements Serializable {
    public String name;
    public String preview;
    /**
     * A plain string; nothing here rejects values other than "auto" or "manual".
     */
    public String typeName;
    public List<String> imageList;
}
