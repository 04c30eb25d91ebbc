package com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The value every layout of a preview shares: "battery", the battery level from 0 to 1.
 */
public class GL2GlobalVarPool extends GL2VarPool {

    public static final String VAR_BATTERY = "battery";

    /**
     * Five seconds between battery reads.
     */
    protected static final float BATTERY_CHECK_INTERVAL_S = 5f;

    /**
     * Set from the charge broadcast; while it is 0 or more it replaces the level read from the
     * system.
     */
    protected static float sBatteryUsageOverride = -1f;

    protected final Context mContext;
    protected float mBatteryCheckTime;

    public GL2GlobalVarPool(Context context) {
        mContext = context;
        // Read once here, so "battery" has a value before the first update.
        updateBattery();
    }

    /**
     * Static, so every pool uses the same override; a negative value turns it off.
     */
    public static void setBatteryUsageOverride(float batteryUsage) {
        sBatteryUsageOverride = batteryUsage;
    }

    public void update(float dt) {
        // The level changes slowly, so the sticky broadcast is read only every few seconds.
        mBatteryCheckTime += dt;
        if (mBatteryCheckTime >= BATTERY_CHECK_INTERVAL_S) {
            // Reset to 0, so whatever went past five seconds is not carried over.
            mBatteryCheckTime = 0f;
            updateBattery();
        }
    }

    protected void updateBattery() {
        // The -1 start value means no override is set.
        if (sBatteryUsageOverride >= 0f) {
            set(VAR_BATTERY, sBatteryUsageOverride);
            return;
        }
        // Passing a null receiver only returns the last sticky battery intent and registers
        // nothing.
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Level 45 with scale 100 gives 0.45; with no intent the previous value stays.
        if (battery != null) {
            set(VAR_BATTERY, battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                    / (float) battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
        }
    }
}
