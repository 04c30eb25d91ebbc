package com.pelderen.livewallpaper;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.ParticleSystem;
import com.pelderen.livewallpapers.structs.Texture;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Loads the wallpaper's config from the assets and hands it to the renderer through the
 * registered NativeInitializer.
 */
public class ConfigUtils {

    /**
     * Receives the loaded config; the base passes it on to the renderer.
     */
    public static class NativeInitializer {
        public void initialize(Context context,
                               String preferences,
                               Texture[] textures,
                               Texture[] backgrounds,
                               ParticleSystem[] desktop,
                               ParticleSystem[] dock) {
            Native.initialize(preferences, textures, backgrounds, desktop, dock);
        }
    }

    /**
     * assets/wallpaper_config.json: the drawable names of the particle textures and of the
     * backgrounds, and the particle systems of the desktop and the dock.
     */
    protected static class Config {
        String[] textures;
        String[] backgrounds;
        ParticleSystem[] desktop;
        ParticleSystem[] dock;
    }

    protected static final String CONFIG_ASSET = "wallpaper_config.json";
    protected static final String HUE_CHANGER_ASSET = "hue_changer.json";

    protected static NativeInitializer sNativeInitializer;
    /**
     * The config's particle textures, the built-in set; null until initializeOnce has run.
     */
    protected static Texture[] sTextures;

    public static void setNativeInitializer(NativeInitializer initializer) {
        sNativeInitializer = initializer;
    }

    /**
     * Loads the config and initializes the renderer with it and with the hue table; later calls
     * do nothing.
     */
    public static void initializeOnce(Context context) {
        if (sTextures != null) {
            return;
        }
        Config config = loadAsset(context, CONFIG_ASSET, Config.class);
        sTextures = loadTextures(context, config.textures);
        sNativeInitializer.initialize(context,
                context.getString(R.string.file_shared_prefs),
                sTextures,
                loadTextures(context, config.backgrounds),
                config.desktop,
                config.dock);
        Native.addHueChangerData(loadHueChangerData(context));
    }

    static Texture[] getTextures() {
        return sTextures;
    }

    /**
     * The config's hue table; R.array.list_hue_entries names its entries.
     */
    public static HueChangerData loadHueChangerData(Context context) {
        return loadAsset(context, HUE_CHANGER_ASSET, HueChangerData.class);
    }

    protected static Texture[] loadTextures(Context context, String[] drawableNames) {
        Texture[] textures = new Texture[drawableNames.length];
        for (int i = 0; i < drawableNames.length; ++i) {
            int id = context.getResources().getIdentifier(drawableNames[i], "drawable", context.getPackageName());
            textures[i] = new Texture(BitmapFactory.decodeResource(context.getResources(), id));
        }
        return textures;
    }

    public static <T> T loadAsset(Context context, String fileName, Class<T> type) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8")) {
            return new Gson().fromJson(reader, type);
        } catch (IOException exp) {
            throw new IllegalStateException("Cannot read asset " + fileName, exp);
        }
    }
}
