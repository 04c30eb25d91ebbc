/*
 * Holds one promoted theme as parsed by Gson, each field filled from the JSON key in its
 * annotation; the icon key lands in theme_icon.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromotedThemesResponse {
    @SerializedName("package_name") public String package_name;

    @SerializedName("theme_name") public String theme_name;

    @SerializedName("preview_image") public String preview_image;

    @SerializedName("icon") public String theme_icon;

    @SerializedName("screenshots") public ArrayList<String> screenshots;
}
