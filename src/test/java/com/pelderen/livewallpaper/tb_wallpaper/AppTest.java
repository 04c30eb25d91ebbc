package com.pelderen.livewallpaper.tb_wallpaper;

import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSlideshowCachedConfig;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Base of the app's tests: the settings server (MockWebServer on the port the settings URL names,
 * serving the files of stubs/server) and the statics that outlive one test (Picasso's singleton,
 * EventBus' default bus, the pager's step, the slideshow config) reset after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                File file = new File("stubs/server" + request.getRequestUrl().encodedPath());
                try {
                    return file.isFile()
                            ? new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())))
                            : new MockResponse().setResponseCode(404);
                } catch (IOException e) {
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
        // Left by a process that ends with its app on a device; here the next test's app sees them.
        set(BasePagerFragment.class, "mCurrentPageIdx", 0);
        set(BasePagerFragment.class, "mMaxPageIdx", 0);
        set(GLSlideshowCachedConfig.class, "mConf", null);
    }

    private static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
