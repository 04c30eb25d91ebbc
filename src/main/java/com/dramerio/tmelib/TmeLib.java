package com.dramerio.tmelib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Entry point of the library: its configuration, the global ad switch, the advertising-events
 * listeners and the remote custom settings.
 *
 * The custom settings are fetched once, when first asked for, from the settings URL with the
 * config's ids and extra parameters. The last good answer is kept in a file and used when a fetch
 * fails. Callers that ask while a fetch runs wait for it; nobody is called back before settings are
 * available, and a later ask fetches again if none were.
 */
public class TmeLib {
    private static final String TAG = "TmeLib";
    private static final String PREFS = "tmelib";
    private static final String KEY_ADS_ENABLED = "ads_enabled";
    private static final String SETTINGS_FILE = "tme_custom_settings.json";

    /**
     * Every settings callback is posted to the main looper, including callbacks for settings
     * already held.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<TmeAdvertisingEventsListener> eventsListeners = new ArrayList<>();
    /**
     * Callers waiting for settings. Cleared only when settings arrive, so after a failed fetch
     * they keep waiting and are called back by the next fetch that succeeds.
     */
    private static final List<TmeResultCallback<TmeCustomSettings>> pendingCallbacks = new ArrayList<>();
    private static Context context;
    private static Config config;
    private static TmeCustomSettings customSettings;
    /**
     * True from the start of a fetch until its deliver runs. It keeps a second request from
     * starting while one is in flight.
     */
    private static boolean fetching;

    /** Passes each interstitial event on to every added listener. */
    static final TmeAdvertisingEventsListener events = new TmeAdvertisingEventsListener() {
        @Override
        public void onInterstitialClicked(TmeAppCompatActivity activity, String showId, String placementId, long msFromShowToClick) {
            for (TmeAdvertisingEventsListener listener : eventsListeners) {
                listener.onInterstitialClicked(activity, showId, placementId, msFromShowToClick);
            }
        }

        @Override
        public void onInterstitialDismissed(TmeAppCompatActivity activity, String showId, String placementId, long msShown) {
            for (TmeAdvertisingEventsListener listener : eventsListeners) {
                listener.onInterstitialDismissed(activity, showId, placementId, msShown);
            }
        }

        @Override
        public void onInterstitialReturnedAfterClick(TmeAppCompatActivity activity, String showId, String placementId, long msSinceClick) {
            for (TmeAdvertisingEventsListener listener : eventsListeners) {
                listener.onInterstitialReturnedAfterClick(activity, showId, placementId, msSinceClick);
            }
        }
    };

    /** Starts the library anew: settings already fetched in this process are forgotten. */
    public static void initialize(Context context, Config config) {
        TmeLib.context = context.getApplicationContext();
        TmeLib.config = config;
        // With this reset, the next getCustomSettings fetches again with the new config.
        customSettings = null;
        fetching = false;
        pendingCallbacks.clear();
        // Listeners added earlier are dropped, so add them after initialize.
        eventsListeners.clear();
    }

    public static Config getConfig() {
        return config;
    }

    /** False once the user has turned ads off (e.g. bought ad removal); kept across launches. */
    public static boolean areAdsEnabledGlobally() {
        // Defaults to true, so ads are on until setAdsEnabledGlobally(false) is called. Needs
        // initialize first, for the context.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ADS_ENABLED, true);
    }

    public static void setAdsEnabledGlobally(boolean enabled) {
        // apply() writes to disk in the background, but areAdsEnabledGlobally sees the new value
        // at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ADS_ENABLED, enabled).apply();
    }

    public static void addAdvertisingEventsListener(TmeAdvertisingEventsListener listener) {
        // Duplicates are not checked: a listener added twice gets each event twice.
        eventsListeners.add(listener);
    }

    static TmeCustomSettings getCustomSettings() {
        return customSettings;
    }

    /** Calls back on the main thread once settings are available: fresh, else the kept ones. */
    static void getCustomSettings(final TmeResultCallback<TmeCustomSettings> callback) {
        // Settings already held are still posted, so the callback never runs before this call
        // returns.
        if (customSettings != null) {
            final TmeCustomSettings settings = customSettings;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(settings);
                }
            });
            return;
        }
        pendingCallbacks.add(callback);
        // Only the first waiting caller starts a fetch; later callers just join pendingCallbacks.
        if (!fetching) {
            fetching = true;
            fetchCustomSettings();
        }
    }

    private static void fetchCustomSettings() {
        // For example, exportId 3 and themeId 7 give export_id=3&theme_id=7. Then come store,
        // platform and the extra parameters in the order they were put. HttpUrl.parse returns null
        // for a URL it cannot read.
        HttpUrl.Builder url = HttpUrl.parse(context.getString(R.string.tme_settings_url)).newBuilder()
                .addQueryParameter("export_id", Integer.toString(config.exportId))
                .addQueryParameter("theme_id", Integer.toString(config.themeId))
                .addQueryParameter("store", config.store)
                .addQueryParameter("platform", config.platform);
        for (Map.Entry<String, String> parameter : config.additionalSettingsRequestParameters.entrySet()) {
            url.addQueryParameter(parameter.getKey(), parameter.getValue());
        }
        // Taken now, so a fetch parses into the class of the config it started with.
        final File keptFile = new File(context.getFilesDir(), SETTINGS_FILE);
        final Class<? extends TmeCustomSettings> settingsClass = config.customSettingsClass;
        // A new client for each fetch. Its callbacks run on OkHttp's background threads, which is
        // why deliver posts to the main thread.
        new OkHttpClient().newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "settings fetch failed: " + e);
                // A network failure falls back to the kept settings. If none were kept, deliver
                // gets null and the callers keep waiting.
                deliver(parse(read(keptFile), settingsClass));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx answer is treated like an unreadable one, so the kept settings are
                // used.
                String body = response.isSuccessful() ? response.body().string() : null;
                response.close();
                TmeCustomSettings fresh = parse(body, settingsClass);
                // Only a body that parses is kept, so a bad answer never replaces good kept
                // settings.
                if (fresh != null) {
                    write(keptFile, body);
                    deliver(fresh);
                } else {
                    deliver(parse(read(keptFile), settingsClass));
                }
            }
        });
    }

    /** Ends the fetch on the main thread and calls back everyone waiting, if there are settings. */
    private static void deliver(final TmeCustomSettings settings) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reset even without settings, so the next ask can start a new fetch.
                fetching = false;
                if (settings == null) {
                    return;
                }
                customSettings = settings;
                // Copied and cleared before calling out, so no callback runs twice and the list is
                // not changed while the loop iterates.
                List<TmeResultCallback<TmeCustomSettings>> callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (TmeResultCallback<TmeCustomSettings> callback : callbacks) {
                    callback.onResult(settings);
                }
            }
        });
    }

    private static TmeCustomSettings parse(String json, Class<? extends TmeCustomSettings> settingsClass) {
        if (json == null) {
            return null;
        }
        try {
            // Gson returns null for an empty string, and that is treated as unreadable too.
            return new Gson().fromJson(json, settingsClass);
        } catch (JsonParseException e) {
            Log.d(TAG, "settings not readable: " + e);
            return null;
        }
    }

    /** The kept settings, or null when none were kept. */
    private static String read(File file) {
        // A missing file throws FileNotFoundException, an IOException, so having no kept settings
        // reads as null.
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(File file, String json) {
        // Replaces any settings kept earlier.
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeUtf8(json);
        } catch (IOException e) {
            Log.d(TAG, "settings not kept: " + e);
        }
    }

    /**
     * Builds the library's Config.
     */
    public static class ConfigBuilder {
        /**
         * build() returns this same instance, so calls made after build still change it.
         */
        private final Config config = new Config();

        public ConfigBuilder setCustomSettingsClass(Class<? extends TmeCustomSettings> customSettingsClass) {
            config.customSettingsClass = customSettingsClass;
            return this;
        }

        public ConfigBuilder setExportId(int exportId) {
            config.exportId = exportId;
            return this;
        }

        public ConfigBuilder setThemeId(int themeId) {
            config.themeId = themeId;
            return this;
        }

        public ConfigBuilder setStore(String store) {
            config.store = store;
            return this;
        }

        public ConfigBuilder setPlatform(String platform) {
            config.platform = platform;
            return this;
        }

        public ConfigBuilder putAdditionalSettingsRequestParameter(String name, String value) {
            config.additionalSettingsRequestParameters.put(name, value);
            return this;
        }

        public ConfigBuilder setDebugAlwaysLoadAds(boolean debugAlwaysLoadAds) {
            config.debugAlwaysLoadAds = debugAlwaysLoadAds;
            return this;
        }

        public ConfigBuilder addAdMobTestDevice(String deviceId) {
            config.adMobTestDevices.add(deviceId);
            return this;
        }

        public ConfigBuilder addFacebookTestDevice(String deviceHash) {
            config.facebookTestDevices.add(deviceHash);
            return this;
        }

        public Config build() {
            return config;
        }
    }

    /**
     * The app's ids, the class its custom settings are parsed into, the extra settings request
     * parameters and the ad debug options.
     */
    public static class Config {
        /**
         * Gson parses the whole settings JSON into this class, so the app's fields follow the JSON
         * keys.
         */
        public Class<? extends TmeCustomSettings> customSettingsClass;
        public int exportId;
        public int themeId;
        public String store;
        public String platform;
        /**
         * A LinkedHashMap keeps the query parameters in the order they were put. Putting the same
         * name again replaces its value.
         */
        public final Map<String, String> additionalSettingsRequestParameters = new LinkedHashMap<>();
        /** Ads load even when they are turned off globally. */
        public boolean debugAlwaysLoadAds;
        public final List<String> adMobTestDevices = new ArrayList<>();
        public final List<String> facebookTestDevices = new ArrayList<>();
    }
}
