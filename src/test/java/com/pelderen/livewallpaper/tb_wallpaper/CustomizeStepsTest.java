package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.SlideshowCachedImages;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.EventsCache;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSlideshowCachedConfig;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Particle;
import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.Texture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pager's customizing steps (backgrounds, shapes, colours, interactions) and the store. */
public class CustomizeStepsTest extends AppTest {
    /**
     * Port 18080, as in AppTest's server.start.
     */
    private static final String SUNSET = "http://localhost:18080/images/bg_sunset.png";

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void backgroundTapLoadsItAndMakesItCurrentAndTheDefaultCardRestoresTheBuiltIn() throws Exception {
        // Hue 2 is set in advance, so the 0 checked below shows that picking a background resets
        // it.
        Utils.getSharedPrefs(app).edit().putInt(app.getString(R.string.key_hue), 2).commit();
        // Two seconds late, so the default card is tapped while Forest is still loading.
        answer("/images/bg_forest.png", late("images/bg_forest.png", 2));
        MainActivity a = start(R.string.txt_step_bkg);
        // The built-in default card comes first, then the backgrounds from the settings.
        assertEquals(Arrays.asList("Live Wallpaper", "Forest", "Ocean"), names(a));

        // The default card tapped while a background still loads stays the pick.
        cards(a).get(1).performClick();
        cards(a).get(0).performClick();
        // Real time, so the 2 s late answer arrives; the idle then delivers it. It must not become
        // the current background.
        Thread.sleep(2500);
        Host.idle(500);
        assertNull(Utils.getCurrentBackgroundObject());

        cards(a).get(1).performClick();
        idleUntil(() -> Utils.getCurrentBackgroundObject() != null);
        assertEquals("Forest", Utils.getCurrentBackgroundObject().name);
        assertEquals(0, Utils.getSharedPrefs(app).getInt(app.getString(R.string.key_hue), -1));

        cards(a).get(0).performClick();
        // The default card clears the background at once, with no idle in between.
        assertNull(Utils.getCurrentBackgroundObject());
    }

    @Test
    public void failedBackgroundLoadEndsTheLoadingAndTheNextTapLoads() throws Exception {
        answer("/images/bg_ocean.png", new MockResponse().setResponseCode(404));
        MainActivity a = start(R.string.txt_step_bkg);
        View progress = a.findViewById(R.id.progress_bar);
        // Card 2 is Ocean, which answers 404.
        cards(a).get(2).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        idleUntil(() -> progress.getVisibility() == View.GONE);
        assertNull(Utils.getCurrentBackgroundObject());

        cards(a).get(1).performClick();
        idleUntil(() -> Utils.getCurrentBackgroundObject() != null);
    }

    @Test
    public void storePickAddsARemovableSlideshowCardThatComesBackAfterARestart() throws Exception {
        MainActivity a = start(R.string.txt_step_bkg);
        RecyclerView store = openStore(a);
        // Adapter position 2 of the store is Sunset.
        store.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_image).performClick();
        // The card is added before the load ends; the wait comes after.
        assertTrue(names(a).contains("Sunset"));
        idleUntil(() -> !shown(a, "StoreFragment") && Utils.getCurrentBackgroundObject() != null);
        assertEquals("Sunset", Utils.getCurrentBackgroundObject().name);
        // The image is kept on disk under its URL.
        assertTrue(SlideshowCachedImages.getFile(SUNSET).isFile());
        assertTrue(GLSlideshowCachedConfig.get(a, true).getUrls().contains(SUNSET));

        controller.pause().stop().destroy();
        // Statics cleared as on a process restart, so the card below can only come from saved
        // state.
        newProcess();
        MainActivity b = start(R.string.txt_step_bkg);
        assertEquals(Arrays.asList("Live Wallpaper", "Forest", "Ocean", "Sunset"), names(b));
        assertTrue(GLSlideshowCachedConfig.get(b, true).getUrls().contains(SUNSET));
        // Card 3 is the store pick and can be removed; built-in card 1 can't.
        View remove = cards(b).get(3).findViewById(R.id.removeButton);
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(View.GONE, cards(b).get(1).findViewById(R.id.removeButton).getVisibility());
        remove.performClick();
        assertEquals(Arrays.asList("Live Wallpaper", "Forest", "Ocean"), names(b));
        assertFalse(GLSlideshowCachedConfig.get(b, true).getUrls().contains(SUNSET));
    }

    @Test
    public void storeListsANativeSlotAfterEveryFourthAndClosesWithAToastWhenOffline() throws Exception {
        JSONObject settings = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/server/tmelib/settings.json")), "UTF-8"));
        JSONArray backgrounds = settings.getJSONObject("store-data").getJSONArray("background");
        // Two more backgrounds make five: a native slot after the fourth gives 0,0,0,0 then 1,
        // then the fifth as 0.
        backgrounds.put(backgrounds.get(0)).put(backgrounds.get(1));
        answer("/tmelib/settings.json", new MockResponse().setBody(settings.toString()));
        MainActivity a = start(R.string.txt_step_bkg);
        RecyclerView.Adapter<?> items = openStore(a).getAdapter();
        int[] types = new int[items.getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = items.getItemViewType(i);
        }
        assertEquals("[0, 0, 0, 0, 1, 0]", Arrays.toString(types));
        // Back closes the store before the offline check.
        a.onBackPressed();
        Host.idle(200);

        // No active network, so More can't open the store.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.btn_more).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.toast_unable_to_access_store), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(a, "StoreFragment"));
    }

    @Test
    public void shapeTapLoadsAllImagesAndKeepsTheSetAndTheDefaultCardRestoresTheBuiltIn() throws Exception {
        // The prefix answers every leaf image with the first one's file, 2 s late.
        answer("/images/particle_leaf_", late("images/particle_leaf_1.png", 2));
        MainActivity a = start(R.string.txt_step_shape);
        assertEquals(Arrays.asList("Live Wallpaper", "Snow", "Leaves"), names(a));

        // The default card tapped while a set still loads stays the pick.
        cards(a).get(2).performClick();
        cards(a).get(0).performClick();
        Thread.sleep(2500);
        Host.idle(500);
        assertNull(kept(Utils.class, "sUnifiedParticle"));

        cards(a).get(1).performClick();
        idleUntil(() -> kept(Utils.class, "sUnifiedParticle") != null);
        assertEquals("Snow", ((Particle) kept(Utils.class, "sUnifiedParticle")).name);
        // Two frames: both of Snow's images were loaded into the set.
        assertEquals(2, ((Texture[]) kept(Utils.class, "sUnifiedParticleTextures"))[0].frames.length);

        cards(a).get(0).performClick();
        assertNull(kept(Utils.class, "sUnifiedParticle"));
    }

    @Test
    public void failedShapeImageEndsTheLoadingIgnoresTheSetsLateAnswerAndTheNextTapLoads() throws Exception {
        // Snow's first image fails and its second answers 2 s late.
        answer("/images/particle_snow_1.png", new MockResponse().setResponseCode(404));
        answer("/images/particle_snow_2.png", late("images/particle_snow_2.png", 2));
        MainActivity a = start(R.string.txt_step_shape);
        View progress = a.findViewById(R.id.progress_bar);
        cards(a).get(1).performClick();
        idleUntil(() -> progress.getVisibility() == View.GONE);
        Thread.sleep(2500); // the set's other image answers meanwhile
        Host.idle(500);
        // The late image arrives after the failure and must not make the set current.
        assertNull(kept(Utils.class, "sUnifiedParticle"));

        cards(a).get(2).performClick();
        idleUntil(() -> kept(Utils.class, "sUnifiedParticle") != null);
        assertEquals("Leaves", ((Particle) kept(Utils.class, "sUnifiedParticle")).name);
    }

    @Test
    public void hueCardsComeFromTheConfigTableOrTheCurrentBackgroundAndATapStoresTheHue() {
        MainActivity a = start(R.string.txt_step_hue);
        // Without a background that has its own hue list, the cards come from list_hue_entries.
        assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.list_hue_entries)), names(a));
        cards(a).get(3).performClick();
        // The stored hue is the index of the tapped card.
        assertEquals(3, Utils.getSharedPrefs(a).getInt(a.getString(R.string.key_hue), -1));

        // A background with two hues of its own; its hue cards should replace the config's.
        Utils.saveBackground(a, new Gson().fromJson("{name: 'Dusk', url: 'u', preview: 'p', hueList: ["
                + "{name: 'Warm', h: 330, s: 1, v: 1, preview: 'http://localhost:18080/images/hue_warm.png'},"
                + "{name: 'Cool', h: 180, s: 1, v: 1, preview: 'http://localhost:18080/images/hue_cool.png'}]}",
                Background.class), null);
        // Coming back to the step builds its cards anew.
        a.onBackPressed();
        // Three cards: the shape step, one step back.
        idleUntil(() -> names(a).size() == 3);
        a.findViewById(R.id.btn_next).performClick();
        idleUntil(() -> names(a).equals(Arrays.asList("Warm", "Cool")));
        cards(a).get(1).performClick();
        // The stored hue is the card's index in the background's list, not in the config's.
        assertEquals(1, Utils.getSharedPrefs(a).getInt(a.getString(R.string.key_hue), -1));

        // The built-in background again: the renderer gets the config's table back.
        a.onBackPressed();
        // Two backs return to the background step.
        a.onBackPressed();
        idleUntil(() -> names(a).contains("Forest"));
        cards(a).get(0).performClick();
        // The renderer's table has the config's five entries again, not the two the saved
        // background brought.
        assertEquals(5, ((HueChangerData) kept(Native.class, "hueChangerData")).color_values.length);
    }

    @Test
    public void eachInteractionSwitchStoresItsSettingAndTheSlideshowSwitchTheSlideshowConfig() throws Exception {
        MainActivity a = start(R.string.txt_step_touch);
        List<View> cards = cards(a);
        // Four cards are stored in the preferences; the fifth is the slideshow.
        assertEquals(5, cards.size());
        int[] keys = {R.string.key_water, R.string.key_autodrop, R.string.key_touch, R.string.key_hpotter};
        for (int i = 0; i < cards.size(); i++) {
            SwitchCompat sw = (SwitchCompat) cards.get(i).findViewById(R.id.switch_btn);
            // The default in the check is !on, so a key that was never written fails the check.
            boolean on = !sw.isChecked();
            sw.performClick();
            if (i < keys.length) {
                assertEquals(on, Utils.getSharedPrefs(a).getBoolean(a.getString(keys[i]), !on));
            }
        }
        // The slideshow starts off; its switch is kept in the slideshow config's file.
        set(GLSlideshowCachedConfig.class, "mConf", null);
        // It was off, so true shows the tap was written to the file and read back.
        assertTrue(GLSlideshowCachedConfig.get(a, true).isEnabled());
    }

    @Test
    public void settingsArrivingAfterTheStepsWereLeftKeepTheirSavedStorePicks() throws Exception {
        // The settings arrive 5 s late, after the steps below have been left.
        answer("/tmelib/settings.json", late("tmelib/settings.json", 5));
        File[] caches = {new File(app.getCacheDir(), "CustomizeWallpaper.cache"), new File(app.getCacheDir(), "CustomizeAutoParticle.cache")};
        Serializable[] picks = {new Gson().fromJson("{url: 'u', preview: 'p', hueList: []}", Background.class),
                new Gson().fromJson("{preview: 'p', imageList: []}", Particle.class)};
        for (int i = 0; i < 2; i++) {
            EventsCache saved = new EventsCache(caches[i]);
            // Picks saved before launch, as an earlier run would have left them.
            saved.add(new ItemSelectedEvent(Uri.parse("p"), "Saved", picks[i], false, CachedEvent.Group.PAGE_SEE_MORE));
            saved.save();
        }
        // super.start, because this class's start waits for cards that need the late settings.
        MainActivity a = super.start(R.string.txt_step_bkg);
        a.findViewById(R.id.btn_next).performClick();
        idleUntil(() -> footer(a).startsWith("Step 2"));
        a.findViewById(R.id.btn_next).performClick();
        idleUntil(() -> footer(a).startsWith("Step 3"));
        Thread.sleep(5000); // the settings answer meanwhile
        Host.idle(500);
        for (File cache : caches) {
            // ISO-8859-1 maps each byte to one char, so the ASCII "Saved" in the serialized file
            // can be found.
            assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.ISO_8859_1).contains("Saved"));
        }
    }

    /** The served file, answered the given seconds late. */
    private static MockResponse late(String path, int seconds) throws IOException {
        // Only the body is late; the headers go out at once.
        return new MockResponse().setBodyDelay(seconds, TimeUnit.SECONDS)
                .setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/server/" + path))));
    }

    /** Starts on the step and waits for its cards. */
    @Override
    protected MainActivity start(int stepTextId) {
        MainActivity a = super.start(stepTextId);
        // Cards appear only once the settings are loaded; the extra idle lets them settle.
        idleUntil(() -> !cards(a).isEmpty());
        Host.idle(200);
        return a;
    }

    private RecyclerView openStore(MainActivity a) {
        a.findViewById(R.id.btn_more).performClick();
        idleUntil(() -> a.findViewById(R.id.recycler_view_more) != null
                && ((RecyclerView) a.findViewById(R.id.recycler_view_more)).getChildCount() > 2);
        return (RecyclerView) a.findViewById(R.id.recycler_view_more);
    }

    /** The cards of the current step, in their order. */
    private static List<View> cards(MainActivity a) {
        List<View> cards = new ArrayList<>();
        ViewGroup container = (ViewGroup) a.findViewById(R.id.fragment_customize_card_container);
        // Empty when the step has no card container or it is still empty.
        if (container != null && container.getChildCount() > 0) {
            // The cards are in the container's first row only.
            ViewGroup row = (ViewGroup) container.getChildAt(0);
            for (int i = 0; i < row.getChildCount(); i++) {
                // Children without card_text aren't cards and are skipped.
                if (row.getChildAt(i).findViewById(R.id.card_text) != null) {
                    cards.add(row.getChildAt(i));
                }
            }
        }
        return cards;
    }

    private static List<String> names(MainActivity a) {
        List<String> names = new ArrayList<>();
        for (View card : cards(a)) {
            names.add(((TextView) card.findViewById(R.id.card_text)).getText().toString());
        }
        return names;
    }

    /** What the class keeps in the static field: Utils the particle set, the renderer its hue table. */
    private static Object kept(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            // Turns a wrong field name into a test failure.
            throw new AssertionError(e);
        }
    }
}
