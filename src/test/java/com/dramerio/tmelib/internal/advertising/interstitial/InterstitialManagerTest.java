package com.dramerio.tmelib.internal.advertising.interstitial;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeLocalyticsAdapter;
import com.dramerio.tmelib.internal.settings.AdSettings;
import com.pelderen.livewallpaper.tb_wallpaper.AppTest;
import com.pelderen.livewallpaper.tb_wallpaper.Host;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The interstitials of one activity as InterstitialLoader builds them from the ad settings: the
 * ready ad of the placement shown least goes first, within the requested group.
 */
public class InterstitialManagerTest extends AppTest {
    /** Placements in the order they were shown. */
    private final List<String> shown = new ArrayList<>();
    /** Every show, click, dismissal and close the listener hears, in order. */
    private final List<String> heard = new ArrayList<>();
    private final InterstitialListener listener = new InterstitialListener() {
        @Override
        public void onShown(String placementId) {
            shown.add(placementId);
            heard.add("shown " + placementId);
        }

        @Override
        public void onClicked(String placementId, String showId) {
            heard.add("clicked " + placementId + " " + showId);
        }

        @Override
        public void onDismissed(String showId) {
            heard.add("dismissed " + showId);
        }

        @Override
        public void onClosed(String placementId, String showId) {
            heard.add("closed " + placementId + " " + showId);
        }
    };
    private TmeAppCompatActivity activity;
    private final AdSettings settings = new AdSettings();
    private InterstitialManager manager;

    @Before
    public void createManager() {
        activity = Robolectric.buildActivity(TmeAppCompatActivity.class).get();
        // Initial counts are 2 and 1, and entry() gives each a step of 2.
        settings.entries = asList(entry("facebook", "fb-plain", 2), entry("facebook-cpm", "fb-cpm", 1));
        // "any" holds both placements; "cpm" holds only the cpm one.
        settings.groups = asList(group("any", "facebook", "facebook-cpm"), group("cpm", "facebook-cpm"));
        manager = InterstitialLoader.create(activity, settings, listener, new TmeLocalyticsAdapter());
        // The stand-in networks answer the first loads with no fill.
        Host.idle(100);
    }

    @Test
    public void picksTheReadyAdOfThePlacementShownLeastWithinTheGroup() {
        // Nothing is loaded yet, so the show fails with error, then closed.
        assertEquals(asList("error", "closed"), show("any"));
        Interstitial plain = ad("facebook");
        Interstitial cpm = ad("facebook-cpm");
        plain.onAdLoaded();
        cpm.onAdLoaded();

        // Counts 2 and 1: the cpm placement goes first, then counts 3 by its step.
        assertEquals(asList("show"), show("any"));
        assertEquals(asList("facebook-cpm"), shown);
        cpm.onAdClosed();
        Host.idle(100);
        // The cpm group has no ready ad left, though another is ready.
        assertEquals(asList("error", "closed"), show("cpm"));
        // cpm is ready again but now counts 3 against the plain placement's 2, so "any" picks
        // facebook.
        cpm.onAdLoaded();
        assertEquals(asList("show"), show("any"));
        assertEquals(asList("facebook-cpm", "facebook"), shown);
    }

    /** Each AdMob entry loads the ad of its own name, so its shows are counted and the pick rotates to it. */
    @Test
    public void anAdmobShowCountsForItsOwnEntry() {
        settings.entries = asList(entry("facebook", "fb-plain", 0), entry("admob", "admob-plain", 1));
        manager = InterstitialLoader.create(activity, settings, listener, new TmeLocalyticsAdapter());
        Host.idle(100);
        ad("facebook").onAdLoaded();
        ad("admob").onAdLoaded();
        // Show 1 picks facebook (0, then 2), show 2 admob (1, then 3), show 3 facebook (2, then
        // 4).
        for (int i = 0; i < 3; i++) {
            assertEquals(asList("show"), show("all"));
        }
        assertEquals(asList("facebook", "admob", "facebook"), shown);
    }

    /** A failed load is no close and a load no show; a show, a click and a close are each their own event. */
    @Test
    public void tellsTheListenerEachEventAsItself() {
        ad("facebook").onAdLoaded();
        // A load alone tells the listener nothing.
        assertEquals(asList(), heard);
        // The group name becomes the show id, hence "clicked facebook menu" and "dismissed menu".
        assertEquals(asList("show"), show("menu"));
        ad("facebook").onAdClicked();
        ad("facebook").onAdClosed();
        Host.idle(100);
        assertEquals(asList("shown facebook", "clicked facebook menu", "dismissed menu",
                "closed facebook menu"), heard);
    }

    /** Without ad settings every show fails through its callback. */
    @Test
    public void showsNothingWithoutSettings() {
        // Built directly, so the settings can be null.
        manager = new InterstitialManager(listener, activity, null, new TmeLocalyticsAdapter());
        assertEquals(asList("error", "closed"), show("any"));
    }

    @Test
    public void withAdsOffNoAdLoadsAndNoneShows() {
        ad("facebook").onAdLoaded();
        TmeLib.setAdsEnabledGlobally(false);
        // With ads off the loader builds no manager at all.
        assertNull(InterstitialLoader.create(activity, settings, listener, new TmeLocalyticsAdapter()));
        // The manager built earlier still refuses to show its loaded ad.
        assertEquals(asList("error", "closed"), show("any"));
        assertEquals(0, shown.size());
    }

    /**
     * Matched against the names the listener hears, such as "facebook", not the entries'
     * placementId values.
     */
    private Interstitial ad(String placementId) {
        for (int i = 0; i < manager.adCount(); i++) {
            if (manager.getAd(i).getPlacementId().equals(placementId)) {
                return manager.getAd(i);
            }
        }
        throw new AssertionError("no ad for " + placementId);
    }

    private List<String> show(String group) {
        final List<String> events = new ArrayList<>();
        manager.showInterstitial(group, new TmeInterstitialCallback() {
            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onError() {
                events.add("error");
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }
        });
        // 300 ms lets both error and closed arrive before the events are returned.
        Host.idle(300);
        return events;
    }

    private static AdSettings.AdEntry entry(String network, String placementId, int initialCount) {
        AdSettings.AdEntry entry = new AdSettings.AdEntry();
        entry.network = network;
        entry.placementId = placementId;
        entry.initialCount = initialCount;
        // Every show raises an entry's count by 2.
        entry.step = 2;
        return entry;
    }

    private static AdSettings.PlacementGroup group(String name, String... placements) {
        AdSettings.PlacementGroup group = new AdSettings.PlacementGroup();
        group.name = name;
        group.placements = asList(placements);
        return group;
    }
}
