package com.pelderen.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.pelderen.livewallpaper.tb_wallpaper.GLPreviewBase;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.TB_MainApp;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Particle;
import com.pelderen.livewallpapers.structs.Texture;
import com.pelderen.wallpapers.TMERenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers shared by the screens and the wallpaper: the settings preferences and what they send to
 * the renderer, the applied background and particle images, and one renderer per preview view.
 */
public class Utils {

    /**
     * Renderers by the view they were created for; each gets the next engine id.
     */
    protected static final Map<GLPreviewBase, TMERenderer> sRenderers = new HashMap<>();
    protected static int sNextEngineId = 0;

    /**
     * The texture of the applied background, as handed to the renderer.
     */
    protected static Texture sCurrentBackgroundTexture;
    /**
     * The particle set whose images the renderer has (null for the built-in set), with their
     * textures.
     */
    protected static Particle sUnifiedParticle;
    protected static Texture[] sUnifiedParticleTextures;

    public static <T> T castOrNull(Object object, Class<T> type) {
        return type.isInstance(object) ? type.cast(object) : null;
    }

    /**
     * The settings preferences, one named file shared by the screens and the wallpaper.
     */
    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.file_shared_prefs), Context.MODE_PRIVATE);
    }

    protected static boolean getBoolean(SharedPreferences prefs, Context context, int keyId, int defaultId) {
        return prefs.getBoolean(context.getString(keyId), context.getResources().getBoolean(defaultId));
    }

    public static boolean isWaterEnabled(SharedPreferences prefs, Context context) {
        return getBoolean(prefs, context, R.string.key_water, R.bool.default_water);
    }

    public static boolean isAutodropEnabled(SharedPreferences prefs, Context context) {
        return getBoolean(prefs, context, R.string.key_autodrop, R.bool.default_autodrop);
    }

    /**
     * The stars: particles following the touch.
     */
    public static boolean isTouchEnabled(SharedPreferences prefs, Context context) {
        return getBoolean(prefs, context, R.string.key_touch, R.bool.default_touch);
    }

    public static boolean isHPotterEnabled(SharedPreferences prefs, Context context) {
        return getBoolean(prefs, context, R.string.key_hpotter, R.bool.default_hpotter);
    }

    public static boolean isBatteryChargingEnable(SharedPreferences prefs, Context context) {
        return getBoolean(prefs, context, R.string.key_battery_charging, R.bool.default_battery_charging);
    }

    public static void sendToggleWaterToNative(SharedPreferences prefs, Context context) {
        Native.setWaterToggle(isWaterEnabled(prefs, context));
    }

    public static void sendToggleAutodropToNative(SharedPreferences prefs, Context context) {
        Native.setAutodrop(isAutodropEnabled(prefs, context));
    }

    public static void sendAutodropNrToNative(SharedPreferences prefs, Context context) {
        Native.setAutodropNr(prefs.getInt(context.getString(R.string.key_autodrop_nr),
                context.getResources().getInteger(R.integer.default_autodrop_nr)));
    }

    public static void sendTouchToggleToNative(SharedPreferences prefs, Context context) {
        Native.setTouchToggle(isTouchEnabled(prefs, context));
    }

    public static void sendHPotterToNative(SharedPreferences prefs, Context context) {
        Native.setHPotter(isHPotterEnabled(prefs, context));
    }

    /**
     * Stores the index into the renderer's current hue table and sends it.
     */
    public static void sendHueToNative(int hueIndex, SharedPreferences prefs, Context context) {
        prefs.edit().putInt(context.getString(R.string.key_hue), hueIndex).apply();
        Native.setHue(hueIndex);
    }

    /**
     * Sends the stored hue index again (R.string.hue_default when none is stored).
     */
    public static void sendHueToNative(SharedPreferences prefs, Context context) {
        Native.setHue(prefs.getInt(context.getString(R.string.key_hue),
                Integer.valueOf(context.getString(R.string.hue_default))));
    }

    public static boolean isOffline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }

    /**
     * Keeps the applied background with its texture. The background is stored in the preferences;
     * a tag that is no Background (the built-in card) clears it.
     */
    public static void saveBackground(Context context, Object tagOrBackground, Texture texture) {
        Background background = castOrNull(tagOrBackground, Background.class);
        sCurrentBackgroundTexture = texture;
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        String key = context.getString(R.string.key_current_background);
        if (background == null) {
            editor.remove(key);
        } else {
            editor.putString(key, new Gson().toJson(background));
        }
        editor.apply();
    }

    /**
     * The applied store background, or null for the built-in one.
     */
    public static Background getCurrentBackgroundObject() {
        Context context = TB_MainApp.getContext();
        String json = getSharedPrefs(context).getString(context.getString(R.string.key_current_background), null);
        return json == null ? null : new Gson().fromJson(json, Background.class);
    }

    /**
     * Packs the images side by side into one texture, with a frame for each, and hands it to the
     * renderer as the particle images.
     */
    public static Texture[] changeUnifiedParticleImages(BitmapDrawable[] images) {
        int width = 0;
        int height = 0;
        for (BitmapDrawable image : images) {
            width += image.getBitmap().getWidth();
            height = Math.max(height, image.getBitmap().getHeight());
        }
        Bitmap packed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(packed);
        Rect[] frames = new Rect[images.length];
        int x = 0;
        for (int i = 0; i < images.length; ++i) {
            Bitmap bitmap = images[i].getBitmap();
            canvas.drawBitmap(bitmap, x, 0, null);
            frames[i] = new Rect(x, 0, x + bitmap.getWidth(), bitmap.getHeight());
            x += bitmap.getWidth();
        }
        Texture[] textures = new Texture[]{new Texture(packed, frames)};
        Native.setUnifiedParticleImages(textures);
        return textures;
    }

    public static void saveUnifiedParticles(Context context, Particle particle, Texture[] textures) {
        sUnifiedParticle = particle;
        sUnifiedParticleTextures = textures;
    }

    /**
     * Hands the config's built-in particle textures back to the renderer.
     */
    public static void restoreUnifiedParticleImages(Context context) {
        Texture[] textures = ConfigUtils.getTextures();
        Native.setUnifiedParticleImages(textures);
        saveUnifiedParticles(context, null, textures);
    }

    public static synchronized TMERenderer createRenderer(Context context, GLPreviewBase referrer) {
        TMERenderer renderer = new TMERenderer(sNextEngineId++);
        sRenderers.put(referrer, renderer);
        return renderer;
    }

    /**
     * Releases the renderer of the view; a null view or one without renderer is ignored.
     */
    public static synchronized void destroyRendererByReferrer(GLPreviewBase referrer) {
        sRenderers.remove(referrer);
    }

    public static synchronized int getEngineIdByReferrer(GLPreviewBase referrer) {
        return sRenderers.get(referrer).getEngineId();
    }

    /**
     * Draws the text centred into the mutable bitmap, with a shadow of the given radius and
     * offset.
     */
    public static void writeCenteredTextIntoBitmap(Bitmap bitmap, float textSize, int textColor,
                                                   float shadowRadius, float shadowDx, float shadowDy,
                                                   int shadowColor, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        paint.setTextAlign(Paint.Align.CENTER);
        float y = bitmap.getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
        new Canvas(bitmap).drawText(text, bitmap.getWidth() / 2f, y, paint);
    }
}
