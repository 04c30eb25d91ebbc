/*
 * Keeps three one-way flags in the default shared preferences and opens a Play Store page. Each
 * setter only writes true and each getter defaults to false, so a flag reads false until its
 * setter has run once; apply() saves asynchronously. openStore tries the Play Store app first and
 * falls back to the web page.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

public class UiUtils {


    public static void setApplyWallpaper(final Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("com.timmy.wallpaper_applied", true)
                .apply();
    }

    public static boolean isWallpaperApplied(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("com.timmy.wallpaper_applied", false);
    }

    public static void setShowApplyWallpaperNotification(final Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("com.timmy.SHOW_APPLY_NOTIFICATION", true)
                .apply();
    }

    public static boolean isShowApplyWallpaperNotification(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("com.timmy.SHOW_APPLY_NOTIFICATION", false);
    }

    public static void setShowRateNotification(final Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("com.timmy.SHOW_RATE_NOTIFICATION", true)
                .apply();
    }

    public static boolean isShowRateNotification(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("com.timmy.SHOW_RATE_NOTIFICATION", false);
    }

    public static void openStore(String appPackageName, Context activity) {
        try {
            // Pinning the package to com.android.vending makes startActivity throw
            // ActivityNotFoundException when the Play Store app is missing, which sends control to
            // the browser link below.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

}
