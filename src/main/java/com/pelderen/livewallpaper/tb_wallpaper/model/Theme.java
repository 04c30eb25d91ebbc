/*
 * Holds one shared set of theme resource state: a list of TmeResource, a custom flag and a zip URL
 * string for each of four categories (icons, backgrounds, keys, fonts). The load methods neither
 * read nor change that state. Each one only posts a ResourceSelectedEvent on the default EventBus
 * with the matching category constant and its flags, so subscribers do the loading. The getters
 * return the stored list objects themselves, so changes made through them are seen by every caller
 * of getInstance.
 */
package com.pelderen.livewallpaper.tb_wallpaper.model;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Model object used to store all the resources of the theme.
 */

public class Theme {

    /**
     * Category names used as the event resType; subscribers tell events apart by them.
     */
    public static final String ICONS = "icons";
    public static final String BACKGROUNDS = "backgrounds";
    public static final String KEYS = "keys";
    public static final String FONTS = "fonts";

    /**
     * Lists start empty, so the getters return a non-null list until a setter stores something
     * else, including null.
     */
    private List<TmeResource> iconResources = new ArrayList<>();
    private List<TmeResource> backgroundResources = new ArrayList<>();
    private List<TmeResource> keyResources = new ArrayList<>();
    private List<TmeResource> fontResources = new ArrayList<>();
    private static Theme INSTANCE = null;

    /**
     * Each flag stays false until its setter runs.
     */
    private boolean hasCustomIcons;
    private boolean hasCustomBackgrounds;
    private boolean hasCustomKeys;
    private boolean hasCustomFonts;

    /**
     * Null until set; nothing in this class reads or downloads them.
     */
    private String iconZipUrl;
    private String backgroundZipUrl;
    private String keyZipUrl;
    private String fontZipUrl;

    private Theme(){}

    /**
     * Creates the instance lazily on the first call; synchronized so that concurrent first calls
     * still share one instance.
     */
    public static synchronized Theme getInstance(){
        if(INSTANCE == null){
            INSTANCE = new Theme();
        }

        return INSTANCE;
    }


    /*
     *  Events
     */

    public void loadIcons(boolean loadWithDefaultIcon){
        // Posts with shouldUpdate false, since the two-argument constructor leaves it unset.
        EventBus.getDefault().post(new ResourceSelectedEvent(ICONS, loadWithDefaultIcon));
    }

    public void loadBackgrounds(boolean loadWithDefaultBg){
        EventBus.getDefault().post(new ResourceSelectedEvent(BACKGROUNDS, loadWithDefaultBg));
    }

    /**
     * Same as the one-argument form, but passes shouldUpdate through to subscribers.
     */
    public void loadBackgrounds(boolean loadWithDefaultBg, boolean shouldUpdate){
        EventBus.getDefault().post(new ResourceSelectedEvent(BACKGROUNDS, loadWithDefaultBg, shouldUpdate));
    }

    /**
     * Keys have only this form, so callers always choose shouldUpdate.
     */
    public void loadKeys(boolean loadWithDefaultKeys, boolean shouldUpdate){
        EventBus.getDefault().post(new ResourceSelectedEvent(KEYS, loadWithDefaultKeys, shouldUpdate));
    }

    public void loadFonts(boolean loadDefaultFonts){
        EventBus.getDefault().post(new ResourceSelectedEvent(FONTS, loadDefaultFonts));
    }

    public void loadFonts(boolean loadDefaultFonts, boolean shouldUpdate){
        EventBus.getDefault().post(new ResourceSelectedEvent(FONTS, loadDefaultFonts, shouldUpdate));
    }


    /*
     *  Getters & Setters
     */

    public List<TmeResource> getIconResources() {
        return iconResources;
    }

    /**
     * Replaces the list reference rather than its contents; lists handed out earlier by the getter
     * keep the old items.
     */
    public void setIconResources(List<TmeResource> iconResources) {
        this.iconResources = iconResources;
    }

    public List<TmeResource> getBackgroundResources() {
        return backgroundResources;
    }

    public void setBackgroundResources(List<TmeResource> backgroundResources) {
        this.backgroundResources = backgroundResources;
    }

    public List<TmeResource> getKeyResources() {
        return keyResources;
    }

    public void setKeyResources(List<TmeResource> keyResources) {
        this.keyResources = keyResources;
    }

    public List<TmeResource> getFontResources() {
        return fontResources;
    }

    public void setFontResources(List<TmeResource> fontResources) {
        this.fontResources = fontResources;
    }

    public boolean hasCustomIcons() {
        return hasCustomIcons;
    }

    public void setHasCustomIcons(boolean hasCustomIcons) {
        this.hasCustomIcons = hasCustomIcons;
    }

    public boolean hasCustomBackgrounds() {
        return hasCustomBackgrounds;
    }

    public void setHasCustomBackgrounds(boolean hasCustomBackgrounds) {
        this.hasCustomBackgrounds = hasCustomBackgrounds;
    }

    public boolean hasCustomKeys() {
        return hasCustomKeys;
    }

    public void setHasCustomKeys(boolean hasCustomKeys) {
        this.hasCustomKeys = hasCustomKeys;
    }

    public boolean hasCustomFonts() {
        return hasCustomFonts;
    }

    public void setHasCustomFonts(boolean hasCustomFonts) {
        this.hasCustomFonts = hasCustomFonts;
    }

    public String getIconZipUrl() {
        return iconZipUrl;
    }

    public void setIconZipUrl(String iconZipUrl) {
        this.iconZipUrl = iconZipUrl;
    }

    public String getBackgroundZipUrl() {
        return backgroundZipUrl;
    }

    public void setBackgroundZipUrl(String backgroundZipUrl) {
        this.backgroundZipUrl = backgroundZipUrl;
    }

    public String getKeyZipUrl() {
        return keyZipUrl;
    }

    public void setKeyZipUrl(String keyZipUrl) {
        this.keyZipUrl = keyZipUrl;
    }

    public String getFontZipUrl() {
        return fontZipUrl;
    }

    public void setFontZipUrl(String fontZipUrl) {
        this.fontZipUrl = fontZipUrl;
    }
}
