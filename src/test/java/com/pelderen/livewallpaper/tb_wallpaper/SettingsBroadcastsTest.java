package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelderen.livewallpaper.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Other apps set the hue and the effects through broadcasts to the running MainActivity. */
public class SettingsBroadcastsTest extends AppTest {

    @Test
    public void hueAndEffectBroadcastsReachTheSettingsWhileMainActivityRuns() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = Utils.getSharedPrefs(app);
        String hueKey = app.getString(R.string.key_hue);

        app.sendBroadcast(new Intent("com.dramerio.intent_set_hue").putExtra("hue", 2));
        // Rain and the listed fourth item (l); each the opposite of its default.
        app.sendBroadcast(new Intent("com.dramerio.intent_set_effect").putExtra("effect", "rl"));
        // Lets the broadcast receivers run before the settings are read.
        Host.idle(200);
        // The default of -1 tells a missing value apart from any hue that was set.
        assertEquals(2, prefs.getInt(hueKey, -1));
        assertFalse(Utils.isWaterEnabled(prefs, app));
        assertTrue(Utils.isAutodropEnabled(prefs, app));
        assertFalse(Utils.isTouchEnabled(prefs, app));
        assertTrue(Utils.isHPotterEnabled(prefs, app));

        // Once the activity is destroyed its receiver is gone, so the later hue of 4 is ignored
        // and 2 stays.
        controller.pause().stop().destroy();
        app.sendBroadcast(new Intent("com.dramerio.intent_set_hue").putExtra("hue", 4));
        Host.idle(200);
        assertEquals(2, prefs.getInt(hueKey, -1));
    }
}
