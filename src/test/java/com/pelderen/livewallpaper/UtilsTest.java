package com.pelderen.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelderen.livewallpaper.tb_wallpaper.AppTest;
import com.pelderen.livewallpaper.tb_wallpaper.CustomizeInteraction.Item;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSlideshowCachedConfig;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = Utils.getSharedPrefs(context);

    @Test
    public void castOrNullKeepsOnlyInstancesOfTheType() {
        Object text = "text";
        assertSame(text, Utils.castOrNull(text, CharSequence.class));
        assertNull(Utils.castOrNull(text, Integer.class));
        assertNull(Utils.castOrNull(null, String.class));
    }

    /** Each item's switch reaches the read the wallpaper uses, with the set time GLNotifReEngage reads. */
    @Test
    public void setInteractionStoresEachItemAndNamesIt() throws IOException {
        Item[] items = {Item.WATER, Item.RAIN, Item.STARS, Item.HPOTTER, Item.BATTERY_CHARGING};
        String[] names = {"Water", "Rain", "Stars", "HPotter", "BatteryCharging"};
        int[] setTimeKeys = {R.string.key_water_set_time, R.string.key_rain_set_time, R.string.key_stars_set_time,
                R.string.key_hpotter_set_time, R.string.key_battery_charging_set_time};
        List<BiPredicate<SharedPreferences, Context>> reads = Arrays.asList(Utils::isWaterEnabled,
                Utils::isAutodropEnabled, Utils::isTouchEnabled, Utils::isHPotterEnabled, Utils::isBatteryChargingEnable);
        long before = System.currentTimeMillis();
        for (int i = 0; i < items.length; i++) {
            for (boolean on : new boolean[]{true, false}) {
                assertEquals(names[i] + (on ? "On" : "Off"), LWPUtils.setInteraction(items[i], on, context));
                assertEquals(names[i], on, reads.get(i).test(prefs, context));
            }
            long setTime = prefs.getLong(context.getString(setTimeKeys[i]), 0L);
            assertTrue(names[i], setTime >= before && setTime <= System.currentTimeMillis());
        }

        File conf = new File(context.getFilesDir(), context.getString(R.string.file_slide_show_config));
        for (boolean on : new boolean[]{true, false}) {
            assertEquals(on ? "SlideshowOn" : "SlideshowOff", LWPUtils.setInteraction(Item.SLIDESHOW, on, context));
            assertEquals(on, GLSlideshowCachedConfig.get(context, true).isEnabled());
            // What the wallpaper loads after a restart.
            assertEquals(on, new Gson().fromJson(Files.readString(conf.toPath()), GLSlideshowCachedConfig.Conf.class).isEnabled());
        }
        assertNull(LWPUtils.setInteraction(null, true, context));
    }

    @Test
    public void hueIndexIsStored() {
        // Nothing stored yet: the resend falls back to the default resource, which must parse.
        Utils.sendHueToNative(prefs, context);
        Utils.sendHueToNative(3, prefs, context);
        assertEquals(3, prefs.getInt(context.getString(R.string.key_hue), -1));
    }

    @Test
    public void savedBackgroundComesBackAfterARestartAndTheBuiltInOneClearsIt() {
        Background background = new Background();
        background.name = "Forest";
        background.url = "http://localhost:18080/images/bg_forest.png";
        Background.Hue hue = new Background.Hue();
        hue.h = 120f;
        hue.name = "Green";
        background.hueList = Collections.singletonList(hue);
        Utils.saveBackground(context, background, null);
        Utils.sCurrentBackgroundTexture = null; // a restart: the statics are gone

        Background current = Utils.getCurrentBackgroundObject();
        assertEquals("Forest", current.name);
        assertEquals(background.url, current.url);
        assertEquals(120f, current.hueList.get(0).h, 0f);
        assertEquals("Green", current.hueList.get(0).name);

        // The built-in card's tag is no Background.
        Utils.saveBackground(context, R.drawable.bg_1_bg_1024, null);
        assertNull(Utils.getCurrentBackgroundObject());
        assertFalse(prefs.contains(context.getString(R.string.key_current_background)));
    }
}
