package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelderen.livewallpaper.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The battery charging screen: opened once on power connected, and switched off from its drawer. */
public class BatteryChargingTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void powerConnectedOpensTheScreenOnceAndItsSwitchTurnsItOff() {
        powerConnected();
        // getNextStartedActivity consumes the intent, so the null below means the second charge
        // started nothing.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryChargingActivity.class.getName(), opened.getComponent().getClassName());
        powerConnected();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Built from the intent the receiver sent.
        BatteryChargingActivity activity = Robolectric.buildActivity(BatteryChargingActivity.class, opened).setup().get();
        activity.findViewById(R.id.settings_button).performClick();
        activity.findViewById(R.id.battery_charging_switch).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.battery_charging_disabled_text), shadowOf(alert).getMessage());
        // The switch writes the setting at once, before the dialog is dismissed.
        assertFalse(Utils.isBatteryChargingEnable(Utils.getSharedPrefs(app), app));

        // Off is kept: leaving the screen allows a new one, but the next charge opens none.
        Robolectric.buildActivity(BatteryChargingActivity.class, opened).setup().pause().stop();
        // This is the third charge; nothing is started because the setting is off.
        powerConnected();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void powerConnected() {
        // Limited to the app's package, so only its own receivers get it.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setPackage(app.getPackageName()));
        // The receiver runs on the main looper, so it has to be idled before anything can be
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
