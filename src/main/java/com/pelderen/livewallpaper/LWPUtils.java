package com.pelderen.livewallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.pelderen.livewallpaper.tb_wallpaper.CustomizeInteraction;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSlideshowCachedConfig;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpapers.structs.Texture;

/**
 * The wallpaper's settings actions: the interaction switches, the water, the background, and a
 * plain alert.
 */
public class LWPUtils {

    /**
     * Stores the item's switch and, for the preference items, the time it was set (the keys
     * GLNotifReEngage reads); the slideshow switch goes to its cached config. Returns the name to
     * tag for analytics, or null for no item.
     */
    public static String setInteraction(CustomizeInteraction.Item item, boolean on, Context context) {
        if (item == null) {
            return null;
        }
        int keyId;
        int setTimeKeyId;
        String name;
        switch (item) {
            case WATER:
                keyId = R.string.key_water;
                setTimeKeyId = R.string.key_water_set_time;
                name = "Water";
                break;
            case RAIN:
                keyId = R.string.key_autodrop;
                setTimeKeyId = R.string.key_rain_set_time;
                name = "Rain";
                break;
            case STARS:
                keyId = R.string.key_touch;
                setTimeKeyId = R.string.key_stars_set_time;
                name = "Stars";
                break;
            case HPOTTER:
                keyId = R.string.key_hpotter;
                setTimeKeyId = R.string.key_hpotter_set_time;
                name = "HPotter";
                break;
            case BATTERY_CHARGING:
                keyId = R.string.key_battery_charging;
                setTimeKeyId = R.string.key_battery_charging_set_time;
                name = "BatteryCharging";
                break;
            case SLIDESHOW:
            default:
                GLSlideshowCachedConfig.setEnabled(context, on, true);
                return on ? "SlideshowOn" : "SlideshowOff";
        }
        Utils.getSharedPrefs(context).edit()
                .putBoolean(context.getString(keyId), on)
                .putLong(context.getString(setTimeKeyId), System.currentTimeMillis())
                .apply();
        return name + (on ? "On" : "Off");
    }

    public static void sendWaterToNative(boolean on) {
        Native.setWaterToggle(on);
    }

    public static void displayAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Hands the bitmap to the renderer as the background and returns its texture; the background
     * is null for the built-in one, which takes back the config's hue table.
     */
    public static Texture changeBackground(Context context, BitmapDrawable drawable, Background background) {
        Texture texture = new Texture(drawable.getBitmap());
        Native.setBackground(texture);
        if (background == null) {
            Native.addHueChangerData(ConfigUtils.loadHueChangerData(context));
        }
        return texture;
    }
}
