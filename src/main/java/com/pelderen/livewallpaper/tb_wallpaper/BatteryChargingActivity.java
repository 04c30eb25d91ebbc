/*
 * Full-screen charging screen that shows a GL battery-charging animation and a settings drawer
 * with a switch for the charging screen. onCreate opens the END drawer, sizes the START drawer to
 * the screen width, and adds GLBatteryCharging to the preview as a render system. The settings
 * button and the switch both flip the START drawer through toggleSettingsDrawer, which saves the
 * switch state when it closes the drawer. The activity finishes when a drawer closes while END is
 * no longer open, and onStop clears the running flag that BatteryChargingService's receiver sets
 * before launching it.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.pelderen.livewallpaper.LWPUtils;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLBatteryCharging;

public class BatteryChargingActivity extends TmeAppCompatActivity {

    protected DrawerLayout mDrawerLayout;

    protected GLPreviewBase mGLPreview;

    protected SwitchCompat mBatteryChargingSwitch;

    /**
     * Tracks the START drawer's intended state and is flipped on every toggle rather than read
     * back from the layout.
     */
    protected boolean mSettingsOpen = false;

    protected GLBatteryCharging mGLBatteryCharging;

    @Override
    protected void onStop() {
        // Clearing the flag lets the next charge broadcast launch this screen again; while it is
        // set, ChargeReceiver skips the launch.
        Utils.getSharedPrefs(this).edit().remove(getString(R.string.key_battery_charging_running)).apply();
        super.onStop();
    }

    protected void toggleSettingsDrawer() {
        mSettingsOpen = !mSettingsOpen;

        if (mSettingsOpen) {
            // Locked open so a swipe cannot close the settings drawer without going through this
            // toggle, which is the only place the switch value is saved.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            mDrawerLayout.openDrawer(Gravity.START);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mDrawerLayout.closeDrawer(Gravity.START);
            // The setting is saved only when the drawer closes, and tapping the switch also
            // toggles the drawer, so a tap while the drawer is open saves the new value at once.
            boolean on = mBatteryChargingSwitch.isChecked();
            String alert = LWPUtils.setInteraction(CustomizeInteraction.Item.BATTERY_CHARGING, on, this);
            Analytics.tagEvent(Analytics.Event.CLICK_INTERACTION, new Analytics.ParamValue(Analytics.Param.NAME, alert));
            if (!on) {
                LWPUtils.displayAlert(this, "", getString(R.string.battery_charging_disabled_text));
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_battery_charging_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        View drawer = findViewById(R.id.drawer);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawer.getLayoutParams();
        // Makes the settings drawer span the full screen width.
        params.width = getResources().getDisplayMetrics().widthPixels;
        drawer.setLayoutParams(params);

        // Start with the end drawer open; closing it finishes the activity
        mDrawerLayout.openDrawer(Gravity.END);
        mDrawerLayout.addDrawerListener(new TheDrawerListener());

        mGLPreview = (GLPreviewBase) findViewById(R.id.iv_preview);
        mGLBatteryCharging = new GLBatteryCharging(mGLPreview.getEngineId(), mGLPreview.getGlobalVarPool(), this);
        mGLPreview.addSystem(mGLBatteryCharging);

        mBatteryChargingSwitch = (SwitchCompat) findViewById(R.id.battery_charging_switch);
        mBatteryChargingSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSettingsDrawer();
            }
        });

        findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSettingsDrawer();
            }
        });

        Analytics.tagEvent(Analytics.Event.RUN_CHARGING_LOCKER);
    }

    class TheDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerStateChanged(int state) {
        }

        @Override
        public void onDrawerSlide(View view, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View view) {
        }

        @Override
        public void onDrawerClosed(View view) {
            // onDrawerClosed fires for either drawer, and closing the START settings drawer leaves
            // END open, so only closing END ends the activity.
            if (!mDrawerLayout.isDrawerOpen(Gravity.END)) {
                finish();
            }
        }
    }
}
