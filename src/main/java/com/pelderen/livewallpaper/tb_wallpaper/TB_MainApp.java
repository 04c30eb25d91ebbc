/*
 * Sets up process-wide services when the application starts: a crash handler that opens an error
 * report screen, native code, the ad and settings library, a Picasso singleton with an on-disk
 * cache, slideshow image caching, native config and analytics. It also keeps itself in a static
 * field, so code without a Context can reach it through getContext.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.localytics.android.Localytics;
import com.squareup.picasso.Picasso;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeLocalyticsAdapter;
import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.SlideshowCachedImages;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpapers.structs.ParticleSystem;
import com.pelderen.livewallpapers.structs.Texture;

import java.io.File;

public class TB_MainApp extends Application {

    /**
     * We are ok if the context is not GCed.
     */
    @SuppressLint("StaticFieldLeak")
    protected static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run.
        sContext = this;

        // Uncaught exceptions open the error report screen before the previous handler runs.
        Thread.setDefaultUncaughtExceptionHandler(new CrashListener(Thread.getDefaultUncaughtExceptionHandler()));

        Native.staticInit();

        TmeLib.initialize(this, new TmeLib.ConfigBuilder()
                .setCustomSettingsClass(CustomSettings.class)
                .setExportId(13299)
                .setThemeId(5346)
                .setStore("googleplay")
                .setPlatform("timmy")
                .putAdditionalSettingsRequestParameter("clock", Integer.toString(0))
                .putAdditionalSettingsRequestParameter("uni", Integer.toString(1))
                .putAdditionalSettingsRequestParameter("fish", Integer.toString(0))
                .putAdditionalSettingsRequestParameter("dashboard", Integer.toString(0))
                .putAdditionalSettingsRequestParameter("tpl", "lwpst")
                .setDebugAlwaysLoadAds(false)
                // This is to enable the AdMob debug banners.
                .addAdMobTestDevice("998E203F725D04B2F3E08DB8313E5974")
                .addFacebookTestDevice("7293c44f8e45568d0848edb719bc224e")
                .build());

        // Setup Picasso to use OkHttp 3.x
        Picasso.Builder builder = new Picasso.Builder(this);
        // Downloaded images are cached in the picasso_cache folder under the app's cache
        // directory.
        builder.downloader(new OkHttp3Downloader(new File(getCacheDir(), "picasso_cache")));
        // Must run before any Picasso.with call in the app, since setSingletonInstance throws
        // IllegalStateException once the default singleton exists.
        Picasso.setSingletonInstance(builder.build());

        SlideshowCachedImages.init(this);

        ConfigUtils.setNativeInitializer(new LWPNativeInitializer());
        ConfigUtils.initializeOnce(this);

        Localytics.autoIntegrate(this);

        TmeLib.addAdvertisingEventsListener(new TmeLocalyticsAdapter());
    }

    public static Context getContext() {
        return sContext;
    }


    private class CrashListener implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mPreviousHandler;

        public CrashListener(Thread.UncaughtExceptionHandler previousHandler) {
            mPreviousHandler = previousHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Intent intent = new Intent(TB_MainApp.this, ExceptionReporterActivity.class);
            // Required because the activity is started from the Application context, not from an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Throwable is Serializable, so the whole exception travels in the Intent extras.
            intent.putExtra("exception", throwable);
            startActivity(intent);
            // Passing the exception on to the earlier handler keeps the platform's default crash
            // handling after the report screen is requested.
            if(mPreviousHandler != null) {
                mPreviousHandler.uncaughtException(thread, throwable);
            }
        }
    }


    /**
     * Forwards every call unchanged to the base initializer.
     */
    public class LWPNativeInitializer extends ConfigUtils.NativeInitializer {
        @Override
        public void initialize(Context context,
                               String preferences,
                               Texture[] textures,
                               Texture[] backgrounds,
                               ParticleSystem[] desktop,
                               ParticleSystem[] dock) {
            super.initialize(context, preferences, textures, backgrounds, desktop, dock);
        }
    }
}
