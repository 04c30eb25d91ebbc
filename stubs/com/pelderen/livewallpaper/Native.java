/*
 * Stand-in for the wallpaper's native renderer library, which is not in the project: the values
 * the Java side reads back and the hue table it holds are kept here, the rest is accepted and
 * dropped, and nothing is drawn.
 */
package com.pelderen.livewallpaper;

import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.ParticleSystem;
import com.pelderen.livewallpapers.structs.Texture;

public class Native {
    private static float particleScale = 1f;
    private static HueChangerData hueChangerData;

    public static void staticInit() {
    }

    public static void initialize(String preferences, Texture[] textures, Texture[] backgrounds,
                                  ParticleSystem[] desktop, ParticleSystem[] dock) {
    }

    public static float getParticleScale() {
        return particleScale;
    }

    public static void setParticleScale(float scale) {
        particleScale = scale;
    }

    public static void addHueChangerData(HueChangerData data) {
        hueChangerData = data;
    }

    public static void setHue(int hueIndex) {
    }

    public static void setBackground(Texture texture) {
    }

    public static void setUnifiedParticleImages(Texture[] textures) {
    }

    public static void setCurrentTime(int millis, int sec, int hour) {
    }

    public static void setWaterToggle(boolean on) {
    }

    public static void setAutodrop(boolean on) {
    }

    public static void setAutodropNr(int count) {
    }

    public static void setTouchToggle(boolean on) {
    }

    public static void setHPotter(boolean on) {
    }

    public static void setWaterTouch(int engineId, boolean on) {
    }

    public static void setAutodropToggle(int engineId, boolean on) {
    }

    public static void enableHPotter(int engineId, boolean on) {
    }

    public static void onSurfaceChanged(int engineId, int width, int height) {
    }

    public static void touch(int engineId, int action, float x, float y) {
    }

    public static void update(int engineId, float dt) {
    }

    public static void drawBackground(int engineId) {
    }

    public static void drawWater(int engineId) {
    }

    public static void drawForeground(int engineId) {
    }

    public static void drawQuad(int engineId, int texId, float left, float top, float width,
                                float height, float alpha) {
    }
}
