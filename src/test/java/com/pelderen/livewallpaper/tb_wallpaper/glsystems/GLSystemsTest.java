package com.pelderen.livewallpaper.tb_wallpaper.glsystems;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.internal.view.BaseSurfaceHolder;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.SlideshowCachedImages;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.AppTest;
import com.pelderen.livewallpaper.tb_wallpaper.GLPreviewBase;
import com.pelderen.livewallpaper.tb_wallpaper.Host;
import com.pelderen.livewallpaper.tb_wallpaper.MainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSlideshow.State;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.GLSlideshowCachedConfig.Conf;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Layer;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2GlobalVarPool;
import com.pelderen.livewallpaper.wallpapers.WallpaperService;
import com.pelderen.wallpapers.TMERenderer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallpaper's GL side. Robolectric has no EGL, so no GL thread draws: the tests drive the
 * frame loop through TMERenderer with a GL10 stand-in that hands out texture ids and records
 * which texture got which upload.
 */
public class GLSystemsTest extends AppTest {
    /**
     * Surface size; touches are placed at fractions of it.
     */
    private static final int W = 1000, H = 2000;
    /**
     * 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The set-time keys of the enabled re-engagement options other than the shape. */
    private static final int[] ENABLED_BUT_SHAPE = {R.string.key_background_set_time, R.string.key_color_set_time,
            R.string.key_water_set_time, R.string.key_rain_set_time, R.string.key_stars_set_time,
            R.string.key_hpotter_set_time};

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = Utils.getSharedPrefs(app);
    private final List<Integer> generated = new ArrayList<>(); // the count of each glGenTextures
    private final List<Integer> bound = new ArrayList<>(); // glBindTexture's ids in call order
    private final Map<Integer, String> uploaded = new HashMap<>(); // id -> "WxH" of glTexImage2D
    private int nextId = 1;
    /**
     * The handler returns null, which suits only void GL calls; a called method with a primitive
     * result would throw.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "glGenTextures":
                        generated.add((Integer) args[0]);
                        // glGenTextures(n, ids, offset): ids count up from 1 across every system,
                        // so no two textures share an id.
                        for (int i = 0; i < (Integer) args[0]; i++) {
                            ((int[]) args[1])[(Integer) args[2] + i] = nextId++;
                        }
                        break;
                    case "glBindTexture":
                        bound.add((Integer) args[1]);
                        break;
                    case "glTexImage2D":
                        // args[3] and args[4] are width and height, credited to the texture bound
                        // last.
                        uploaded.put(bound.get(bound.size() - 1), args[3] + "x" + args[4]);
                        break;
                }
                return null;
            });
    private TMERenderer renderer;

    @Test
    public void rendererCallsItsListenerInFrameOrderWithTheSecondsElapsed() {
        List<String> calls = new ArrayList<>();
        renderer = new TMERenderer(0);
        renderer.setListener((TMERenderer.Listener) Proxy.newProxyInstance(TMERenderer.Listener.class.getClassLoader(),
                new Class<?>[]{TMERenderer.Listener.class}, (proxy, method, args) -> {
                    // args[1] is the time since the previous frame, in seconds.
                    calls.add(method.getName().equals("update") ? "update " + args[1] : method.getName());
                    return null;
                }));
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, W, H);
        // Idling the main looper advances the clock the renderer reads, so the frame after 250 ms
        // gets 0.25.
        renderer.onDrawFrame(gl);
        frame(250);
        List<String> frame = Arrays.asList("onAfterBkgDraw", "onBeforeWaterDraw", "onAfterWaterDraw", "onAfterDraw");
        List<String> expected = new ArrayList<>(Arrays.asList("onSurfaceCreated", "onSurfaceChanged", "update 0.0"));
        expected.addAll(frame);
        expected.add("update 0.25");
        expected.addAll(frame);
        assertEquals(expected, calls);
    }

    @Test
    public void slideshowShowsCachedImagesInTurnAndRestartsWhenTheConfigChanges() throws Exception {
        String next = "http://localhost:18080/next.jpg";
        // Only the default image is cached before the start; next is not yet.
        cache(Conf.DEFAULT_URL_NAME, 6, 3);
        GLSlideshowCachedConfig.setEnabled(app, true, false);
        GLSlideshowCachedConfig.setUrls(app, new ArrayList<>(Arrays.asList(Conf.DEFAULT_URL_NAME, next)), true);
        GLPreviewBase view = new GLPreviewBase(app);
        GLSlideshow slideshow = new GLSlideshow(view.getEngineId(), view.getGlobalVarPool(), app);
        view.addSystem(slideshow);
        show(view);
        assertEquals(State.Display, slideshow.mState);

        // After the slide time it waits while the next image is not cached.
        Thread.sleep(Conf.DEFAULT_SLIDE_TIME_MS + 100);
        frame(0);
        frame(0);
        assertEquals(State.WaitForAsyncDownloading, slideshow.mState);

        // Caching next only now shows that the wait ends as soon as the image appears on disk.
        cache(next, 4, 2);
        Thread.sleep(GLSlideshow.IMAGE_DOWNLOAD_CHECK_INVERVAL_MS + 50);
        frame(0);
        // The incoming image is loaded into the second background texture.
        int nextTexture = slideshow.mGLTextures[GLSlideshow.GL_TEXTURE_BACKGROUND2];
        assertEquals("4x2", uploaded.get(nextTexture));
        // The transition lasts its layout's 1.5 s, then the next image is shown.
        frame(1000);
        assertEquals(State.Transition, slideshow.mState);
        frame(1000);
        frame(0);
        assertEquals(State.Display, slideshow.mState);
        // After the transition the textures swap, and the incoming one becomes the first
        // background.
        assertEquals(nextTexture, slideshow.mGLTextures[GLSlideshow.GL_TEXTURE_BACKGROUND1]);
        assertEquals(1, slideshow.mIndex);

        // A changed config restarts the show from the default image.
        GLSlideshowCachedConfig.addUrl(app, "http://localhost:18080/other.jpg", true);
        frame(0);
        // The same texture is loaded again with the 6x3 default image.
        assertEquals("6x3", uploaded.get(nextTexture));
        assertEquals(0, slideshow.mIndex);
        // addUrl appends, giving the default, next and other.
        assertEquals(3, slideshow.mConf.getUrls().size());
    }

    @Test
    public void reEngagementWaitsADayAndPicksAnEnabledOptionNeverSet() {
        long now = System.currentTimeMillis();
        setNow(ENABLED_BUT_SHAPE);
        // A minute short of a day since the last engagement: too soon.
        prefs.edit().putLong(app.getString(R.string.key_last_time_user_engaged), now - DAY + 60_000).apply();
        GLNotifReEngage notif = new GLNotifReEngage(0, new GL2GlobalVarPool(app), app);
        notif.onSurfaceChanged(gl, W, H);
        notif.update(gl, 0f);
        assertFalse(notif.mIsEngaging);

        // A minute past a day: the prompt is due.
        prefs.edit().putLong(app.getString(R.string.key_last_time_user_engaged), now - DAY - 60_000).apply();
        notif.update(gl, 0f);
        assertTrue(notif.mIsEngaging);
        // The shape is the only enabled option with no set time, so it is the one offered.
        assertEquals(R.string.txt_step_shape, notif.mPageToSelectTxtId);
        // Showing the prompt counts as an engagement, which starts the next day's wait.
        assertTrue(prefs.getLong(app.getString(R.string.key_last_time_user_engaged), 0) >= now);
        // It hides after its layout's 10 s and, having stored the time, waits another day.
        notif.update(gl, 10f);
        notif.update(gl, 0f);
        assertFalse(notif.mIsEngaging);

        // Once every enabled option is set, the disabled ones (clock hands, battery) are never offered.
        setNow(R.string.key_shape_set_time);
        prefs.edit().remove(app.getString(R.string.key_last_time_user_engaged)).apply();
        notif = new GLNotifReEngage(0, new GL2GlobalVarPool(app), app);
        notif.onSurfaceChanged(gl, W, H);
        notif.update(gl, 0f);
        // Nothing is left to offer, so the campaign ends instead of waiting again.
        assertFalse(notif.mIsEngaging);
        assertTrue(notif.mIsCampaignFinished);
    }

    @Test
    public void wallpaperEngineRunsBothSystemsAndANotificationTapOpensItsStep() {
        setNow(ENABLED_BUT_SHAPE);
        WallpaperService service = Robolectric.buildService(WallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        // The engine's GL view draws on the engine's surface; its first frame adds both systems.
        GLPreviewBase view = (GLPreviewBase) ((BaseSurfaceHolder) engine.getSurfaceHolder()).mCallbacks.get(0);
        show(view);
        // The slideshow generates its textures first, then the other system its 2.
        assertEquals(Arrays.asList(GLSlideshow.GL_TEXTURE_COUNT, 2), generated);

        // A tap high on the screen opens nothing; only the lower tap opens the step.
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, W / 2, H / 4));
        assertNull(shadowOf(app).getNextStartedActivity());
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, W / 2, H * 3 / 4));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The step to open is handed to MainActivity through this preference.
        assertEquals(R.string.txt_step_shape, prefs.getInt(app.getString(R.string.key_select_page_txt_id), -1));

        Activity main = start(intent);
        // The footer shows the step text filled in with 2.
        assertEquals(Html.fromHtml(app.getString(R.string.txt_step_shape, 2), Html.FROM_HTML_MODE_COMPACT).toString(),
                ((TextView) main.findViewById(R.id.footer)).getText().toString());
        // MainActivity removes the key once it has used it, so a later start opens normally.
        assertEquals(-1, prefs.getInt(app.getString(R.string.key_select_page_txt_id), -1));
    }

    @Test
    public void particleSizeSliderDragsTheScaleWithinHalfToOneAndAHalf() {
        // Starts at 0.75 on the shape step, where the slider is shown.
        prefs.edit().putFloat(app.getString(R.string.key_particle_scale_id), 0.75f)
                .putInt(app.getString(R.string.key_select_page_txt_id), R.string.txt_step_shape).apply();
        Activity main = start(new Intent(app, MainActivity.class));
        GLPreviewBase view = main.findViewById(R.id.preview);
        show(view);
        // A drag that starts off the track moves nothing.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, W / 2, H / 2));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, W, H / 2));
        frame(16);
        assertEquals(0.75f, Native.getParticleScale(), 1e-4f);

        // The track lies at 88% of the height; dragging to the right edge clamps at 1.5.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, W / 2, H * 88 / 100));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, W, H * 88 / 100));
        frame(16);
        assertEquals(1.5f, Native.getParticleScale(), 1e-4f);
        // Dragging to the left edge clamps at 0.5.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, H * 88 / 100));
        frame(16);
        assertEquals(0.5f, Native.getParticleScale(), 1e-4f);
    }

    @Test
    public void batteryChargingLayersGetTheirTextures() throws Exception {
        GLPreviewBase view = new GLPreviewBase(app);
        GLBatteryCharging battery = new GLBatteryCharging(view.getEngineId(), view.getGlobalVarPool(), app);
        view.addSystem(battery);
        show(view);
        // The images are uploaded in the order mask, wave, flare, battery; both waves share one.
        List<Integer> expected = Arrays.asList(bound.get(0), bound.get(1), bound.get(1), bound.get(2), bound.get(3));
        // mTexId is private and read by reflection, so renaming the field breaks this test.
        Field texture = GL2Layer.class.getDeclaredField("mTexId");
        texture.setAccessible(true);
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i), texture.get(battery.mLayout.getLayer(i)));
        }
    }

    /** A touch walks the systems on the UI thread while the GL thread's frame adds one: the frame waits its turn. */
    @Test
    public void touchAndAFrameAddingASystemDoNotClash() throws Exception {
        GLPreviewBase view = new GLPreviewBase(app);
        // The frame runs on its own thread, as the GL thread would.
        Thread glThread = new Thread(() -> view.update(gl, 0f));
        view.addSystem(new GLSystem(0, view.getGlobalVarPool(), app) {
            @Override
            public void onTouch(MotionEvent event) {
                view.addSystem(new GLSystem(0, view.getGlobalVarPool(), app));
                glThread.start();
                try {
                    // The bounded wait keeps the touch from blocking forever on a frame that
                    // itself waits for the touch to finish.
                    glThread.join(300);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        view.update(gl, 0f);
        view.enableTouch(false);
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, W / 2, H / 2));
        // The frame can finish only after the touch has released the systems.
        glThread.join();
    }

    /** Puts the view on a new surface and draws its first frame, which adds its queued systems. */
    private void show(GLPreviewBase view) {
        renderer = new TMERenderer(view.getEngineId());
        renderer.setListener(view);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, W, H);
        renderer.onDrawFrame(gl);
    }

    private void frame(long ms) {
        // Advances the main looper's clock by ms and runs what became due, then draws one frame.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        renderer.onDrawFrame(gl);
    }

    private void setNow(int... keyIds) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int keyId : keyIds) {
            editor.putLong(app.getString(keyId), System.currentTimeMillis());
        }
        editor.apply();
    }

    private static MotionEvent touch(int action, int x, int y) {
        // Down and event time 0, meta state 0.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private static void cache(String url, int width, int height) {
        // Writes the bitmap to the cache file kept for this url, as a finished download would.
        SlideshowCachedImages.saveBitmap(SlideshowCachedImages.getFile(url),
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /** Starts MainActivity as the launcher would and lets the start page hand over to the pager. */
    private static Activity start(Intent intent) {
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Long enough for the start page's countdown to end and the pager to take over.
        Host.idle(8000);
        return activity;
    }
}
