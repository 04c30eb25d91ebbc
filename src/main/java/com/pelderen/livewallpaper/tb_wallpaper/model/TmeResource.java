package com.pelderen.livewallpaper.tb_wallpaper.model;

/**
 * One entry of a theme resource list: the resource's id, its type and its value (a file name or
 * an asset path).
 */
public class TmeResource {

    /**
     * All fields are final, so an instance never changes after construction.
     */
    private final String id;
    private final String type;
    private final String value;

    public TmeResource(String id, String type, String value) {
        this.id = id;
        this.type = type;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
