package com.dramerio.tmelib;

import android.widget.FrameLayout;

import com.pelderen.livewallpaper.tb_wallpaper.AppTest;
import com.pelderen.livewallpaper.tb_wallpaper.Host;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The remote custom settings, interstitial requests and banners as an activity of the app asks for them. */
public class TmeAppCompatActivityTest extends AppTest {

    @Test
    public void settingsAreFetchedWithTheConfigParametersParsedAndKeptForAnOfflineStart() throws Exception {
        CustomSettings fresh = (CustomSettings) settings(start());
        // takeRequest returns null after the one-second wait, so a request never sent fails here
        // with a NullPointerException.
        HttpUrl url = server.takeRequest(1, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("/tmelib/settings.json", url.encodedPath());
        // The order and values of the parameters are compared as one string, so any added or
        // reordered parameter fails this check.
        assertEquals("export_id=13299&theme_id=5346&store=googleplay&platform=timmy&clock=0&uni=1&fish=0&dashboard=0&tpl=lwpst",
                url.encodedQuery());
        assertEquals(3, fresh.storeData.bgList.size());
        assertEquals("t-me", fresh.adSettings.settings.entries.get(2).network);

        // The server gone, the app starts anew (the library forgets the settings it had).
        server.shutdown();
        // The same config is reused, so the restarted library builds the same request.
        TmeLib.initialize(RuntimeEnvironment.getApplication(), TmeLib.getConfig());
        TmeAppCompatActivity activity = start();
        CustomSettings kept = (CustomSettings) settings(activity);
        assertEquals("Sunset", kept.storeData.bgList.get(2).name);
        assertEquals("test-admob-banner", kept.adSettings.settings.banners.get(0).placementId);
        // The activity hands back the same object the callback delivered.
        assertSame(kept, activity.getCustomSettings());
    }

    @Test
    public void unreadableAnswersWithNothingKeptDeliverNothingAndTheNextAskFetchesAgain() throws Exception {
        final byte[] json = Files.readAllBytes(Paths.get("stubs/server/tmelib/settings.json"));
        final AtomicBoolean portal = new AtomicBoolean(true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request gets the sign-in page until the flag flips, so only a new request
                // can reach the JSON.
                return new MockResponse().setBody(portal.get() ? "<html>sign in</html>" : new String(json));
            }
        });
        TmeAppCompatActivity activity = start();
        // The result is null either way: the callback gave null or gave nothing within the wait.
        assertNull(settings(activity));
        assertNull(activity.getCustomSettings());

        portal.set(false);
        // The earlier failure is not cached; this ask sends a new request.
        CustomSettings settings = (CustomSettings) settings(activity);
        assertEquals(2, settings.promotedThemes.size());
    }

    @Test
    public void anInterstitialEndsInOnClosedWithNoReadyAdAndWithAdsOff() {
        TmeAppCompatActivity activity = start();
        settings(activity);
        // Ad loads get time to settle first. No ad becomes ready, so the show reports error, then
        // closed.
        Host.idle(500);
        assertEquals(asList("error", "closed"), showOpenInterstitial(activity));

        // The switch takes effect for the activity started after it.
        TmeLib.setAdsEnabledGlobally(false);
        activity = start();
        settings(activity);
        assertEquals(asList("error", "closed"), showOpenInterstitial(activity));
    }

    @Test
    public void bannersWhoseLoadFailsReportOnErrorOnce() {
        TmeAppCompatActivity activity = start();
        settings(activity);
        FrameLayout container = new FrameLayout(activity);
        final List<String> events = new ArrayList<>();
        // "main" is an AdMob banner, "Loader" an Audience Network one, "nowhere" has no entry.
        for (final String location : new String[]{"main", "Loader", "nowhere"}) {
            activity.loadBanner(new TmeBannerConfig().setLocation(location).setContainer(container).setCallback(new TmeBannerCallback() {
                @Override
                public void onReady() {
                    events.add(location + " ready");
                }

                @Override
                public void onError() {
                    events.add(location + " error");
                }
            }));
        }
        // Past the banners' load timeout.
        Host.idle(11000);
        Collections.sort(events);
        // Sorted because the three failures may arrive in any order. Each location must report
        // exactly once.
        assertEquals(asList("Loader error", "main error", "nowhere error"), events);
        // Failed banners leave no view behind in the container.
        assertEquals(0, container.getChildCount());
    }

    private static TmeAppCompatActivity start() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(TmeAppCompatActivity.class).setup().get();
    }

    private static TmeCustomSettings settings(TmeAppCompatActivity activity) {
        final AtomicReference<TmeCustomSettings> result = new AtomicReference<>();
        activity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings settings) {
                result.set(settings);
            }
        });
        // Up to about two seconds of real time for the fetch.
        for (int i = 0; i < 400 && result.get() == null; i++) {
            Host.idle(50);
        }
        return result.get();
    }

    private static List<String> showOpenInterstitial(TmeAppCompatActivity activity) {
        final List<String> events = new ArrayList<>();
        activity.showOpenInterstitial(new TmeInterstitialCallback() {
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
        // Callbacks run on the main looper, so events are collected only after idling.
        Host.idle(500);
        return events;
    }
}
