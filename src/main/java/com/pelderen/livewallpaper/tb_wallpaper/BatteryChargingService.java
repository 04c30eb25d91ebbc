/*
 * Lets just one app among those answering the same broadcast action show its charging screen when
 * a charge broadcast arrives. ChargeReceiver records this app's install time, then sends an
 * ordered broadcast. Each ComputeMaxInstallTime receiver folds its own install time into a running
 * maximum in the result extras. The final result receiver launches BatteryChargingActivity only if
 * that maximum equals this app's time and the running flag is unset. The service itself only asks
 * to be restarted and refuses binds.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2GlobalVarPool;

import java.io.File;

public class BatteryChargingService extends Service {

    /**
     * Written by ChargeReceiver before the ordered broadcast and read by ComputeMaxInstallTime in
     * the same process; as a static long it is 0 until written.
     */
    protected static long mInstallTime;

    public static String MAX_INSTALL_TIME = "maxInstallTime";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class ChargeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent chargeIntent) {
            final SharedPreferences sp = Utils.getSharedPrefs(context);
            if (Utils.isBatteryChargingEnable(sp, context)) {
                Intent computeMaxInstallTimeIntent = new Intent("com.dramerio.computeMaxInstallTime");
                mInstallTime = getInstallTime(context);
                // Null permission, scheduler, data and extras with initial code -1; this anonymous
                // receiver runs last, after every ComputeMaxInstallTime receiver has updated the
                // extras.
                context.sendOrderedBroadcast(computeMaxInstallTimeIntent, null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        //Get all extras
                        Bundle bundle = getResultExtras(true);
                        // Example: install times 1000 and 2000 across two apps leave 2000 here, so
                        // only the app whose mInstallTime is 2000 goes on to launch.
                        long installTimeMax = bundle.getLong(MAX_INSTALL_TIME);
                        //If this app has the newest install time, show the activity
                        if (installTimeMax == mInstallTime && !sp.getBoolean(context.getString(R.string.key_battery_charging_running), false)) {
                            // The flag is set before launching so that a second charge broadcast
                            // cannot open another screen; BatteryChargingActivity.onStop removes
                            // it.
                            sp.edit().putBoolean(context.getString(R.string.key_battery_charging_running), true).apply();
                            Intent activityIntent = new Intent(context, BatteryChargingActivity.class);
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(activityIntent);
                            if (chargeIntent.hasExtra("batteryUsage")) {
                                GL2GlobalVarPool.setBatteryUsageOverride(chargeIntent.getFloatExtra("batteryUsage", -1.f));
                            }
                        }
                    }
                }, null, -1, null, null);
            }
        }

        public static long getInstallTime(Context context) {
            long installed = 0;
            try {
                // firstInstallTime exists from API 9; older versions fall back to the APK file's
                // modification time. A missing package leaves 0.
                if (Build.VERSION.SDK_INT > 8) {
                    installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
                }
                else {
                    String dir = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
                    installed = new File(dir).lastModified();
                }
            }
            catch (PackageManager.NameNotFoundException ignored) {}
            return installed;
        }
    }

    public static class ComputeMaxInstallTime extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utils.isBatteryChargingEnable(Utils.getSharedPrefs(context), context)) {
                //Get all extras
                Bundle bundle = getResultExtras(true);
                // -1 marks that no earlier receiver has written a value, so the first receiver
                // stores its own time outright.
                long oldTime = bundle.getLong(MAX_INSTALL_TIME, -1L);
                long newTime;
                if (-1L == oldTime) {
                    newTime = mInstallTime;
                }
                else
                    newTime = Math.max(oldTime, mInstallTime);
                //Pass on the largest install time seen so far
                bundle.putLong(MAX_INSTALL_TIME, newTime);
            }
        }
    }
}
