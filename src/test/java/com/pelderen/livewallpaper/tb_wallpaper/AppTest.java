package com.pelderen.livewallpaper.tb_wallpaper;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSlideshowCachedConfig;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: the billing stand-in registered, the settings server (MockWebServer on
 * the port the settings URL names, serving the files of stubs/server unless a test answers a path
 * otherwise), the statics that outlive one test (Picasso's singleton, EventBus' default bus,
 * the pager's step, the slideshow config) reset after each, and MainActivity started past its
 * start page.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final MockWebServer server = new MockWebServer();
    /**
     * Concurrent because the dispatcher reads it on the server's thread while a test adds answers
     * on its own. Prefixes that overlap match in no set order.
     */
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /** The MainActivity that start or startOnDesigner launched last. */
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws IOException {
        Host.registerBilling();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
                    // getPath keeps the query, so a prefix such as "/images/particle_leaf_"
                    // answers every file it begins.
                    if (request.getPath().startsWith(answer.getKey())) {
                        return answer.getValue();
                    }
                }
                // encodedPath drops the query, so "/images/bg_forest.png?x=1" still reads
                // stubs/server/images/bg_forest.png, relative to the working directory.
                File file = new File("stubs/server" + request.getRequestUrl().encodedPath());
                try {
                    return file.isFile()
                            ? new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())))
                            : new MockResponse().setResponseCode(404);
                } catch (IOException e) {
                    // A file that exists but can't be read answers 500, which keeps it apart from
                    // a missing file's 404.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start(18080);
    }

    @After
    public void resetStatics() throws Exception {
        server.shutdown();
        set(Picasso.class, "singleton", null);
        set(EventBus.class, "defaultInstance", null);
        newProcess();
    }

    /**
     * Clears the app's statics that end with its process on a device (the pager's step, the
     * slideshow config), as a restart of the app would.
     */
    protected static void newProcess() throws Exception {
        set(BasePagerFragment.class, "mCurrentPageIdx", 0);
        set(BasePagerFragment.class, "mMaxPageIdx", 0);
        set(GLSlideshowCachedConfig.class, "mConf", null);
    }

    /** Answers the requests whose path starts with the given one with the response. */
    protected void answer(String path, MockResponse response) {
        answers.put(path, response);
    }

    /**
     * Static fields only (the receiver is null); an int field takes a boxed Integer such as 0.
     */
    protected static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds (at most 30 s of its time). */
    protected static void idleUntil(BooleanSupplier done) {
        // 600 steps of 50 ms give 30 s of looper time, but only about 3 s of sleep, since each
        // step sleeps 5 ms.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Host.idle(50);
        }
        // Checked again after the loop so a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Launches MainActivity on the step the preferences ask for (0: none), presses Continue and
     * waits for the step.
     */
    protected MainActivity start(int stepTextId) {
        // With 0 the preferences are left as they are, so the app picks its own step.
        if (stepTextId != 0) {
            // commit rather than apply, so the value is on disk before the activity reads it.
            Utils.getSharedPrefs(RuntimeEnvironment.getApplication()).edit()
                    .putInt(RuntimeEnvironment.getApplication().getString(R.string.key_select_page_txt_id), stepTextId)
                    .commit();
        }
        MainActivity a = launch();
        // The footer gets its text only once the pager shows a step.
        idleUntil(() -> a.findViewById(R.id.footer) != null && footer(a).length() > 0);
        return a;
    }

    /**
     * Serves the settings asking for the designer page, launches MainActivity, presses Continue and
     * waits for the designer page.
     */
    protected MainActivity startOnDesigner() throws IOException {
        // The replace needs this exact spacing in the file; if it finds no match the settings keep
        // false and the wait below fails.
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/tmelib/settings.json")), StandardCharsets.UTF_8)
                .replace("\"showDesignerFragment\": false", "\"showDesignerFragment\": true");
        answer("/tmelib/settings.json", new MockResponse().setBody(json));
        MainActivity a = launch();
        idleUntil(() -> shown(a, "DesignerFragment"));
        return a;
    }

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // setup has run create, start and resume; Continue leaves the start page.
        a.findViewById(R.id.btn_cont).performClick();
        return a;
    }

    protected static String footer(MainActivity a) {
        return ((TextView) a.findViewById(R.id.footer)).getText().toString();
    }

    protected static boolean shown(AppCompatActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment still found by its tag but no longer added counts as not shown.
        return f != null && f.isAdded();
    }
}
