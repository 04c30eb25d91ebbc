package com.pelderen.livewallpaper.tb_wallpaper.base;

import com.dramerio.tmelib.TmeCustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;

import java.util.List;

/**
 * The app's part of the remote custom settings common to the themes: the promoted themes and
 * whether the designer page follows the start page.
 */
public class BaseCustomSettings extends TmeCustomSettings {
    public List<PromotedThemesResponse> promotedThemes;
    /**
     * When true, DesignerFragment follows the start page.
     */
    public boolean showDesignerFragment;
}
