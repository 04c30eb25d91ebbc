/*
 * Carries a resource category name and two flags; Theme posts these on the default EventBus for
 * subscribers to act on. The two-argument constructor leaves shouldUpdate false, and only the
 * constructors set the fields.
 */
package com.pelderen.livewallpaper.tb_wallpaper.model;

/**
 * Event objects used for notification when an resource was selected
 */
public class ResourceSelectedEvent {

    private String resType;
    private boolean loadDefault;
    private boolean shouldUpdate;

    public ResourceSelectedEvent(String resType, boolean loadDefault){
        this.resType = resType;
        this.loadDefault = loadDefault;
    }

    public ResourceSelectedEvent(String resType, boolean loadDefault, boolean shouldUpdate){
        this.resType = resType;
        this.loadDefault = loadDefault;
        this.shouldUpdate = shouldUpdate;
    }

    public String getResType() {
        return resType;
    }

    public boolean shouldLoadDefault() {
        return loadDefault;
    }

    public boolean shouldUpdate() {
        return shouldUpdate;
    }
}
