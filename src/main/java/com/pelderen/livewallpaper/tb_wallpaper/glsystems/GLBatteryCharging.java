/*
 * Renders a battery-charging animation from a JSON layout of five layers that use four textures
 * loaded from drawables. The layout is built once at construction. Each surface change deletes and
 * regenerates the GL texture names, refills them from resources, allocates the layout's batchers,
 * resizes the layout and binds textures to layers. Each frame, update advances the layout's
 * animation and onBeforeWaterDraw draws it. Textures and batchers exist only after
 * onSurfaceChanged has run.
 */
package com.pelderen.livewallpaper.tb_wallpaper.glsystems;

import android.content.Context;

import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Layout;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2LayoutFactory;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2VarPool;

import javax.microedition.khronos.opengles.GL10;

public class GLBatteryCharging extends GLSystem {

    protected static int GL_TEXTURE_BATTERY_MASK;
    protected static int GL_TEXTURE_WAVE;
    protected static int GL_TEXTURE_BATTERY;
    protected static int GL_TEXTURE_FLARE;
    protected static int GL_TEXTURE_COUNT;

    protected static int LAYOUT_BATTERY_MASK_LAYER;
    protected static int LAYOUT_WAVE1_LAYER;
    protected static int LAYOUT_WAVE2_LAYER;
    protected static int LAYOUT_FLARE_LAYER;
    protected static int LAYOUT_BATTERY_LAYER;

    static {
        // Texture slots come out as mask 0, wave 1, battery 2 and flare 3, with count 4, while
        // layer indices are mask 0, wave1 1, wave2 2, flare 3 and battery 4; because the two
        // orders differ, layers must be mapped through these names and not by position.
        int i = 0;
        GL_TEXTURE_BATTERY_MASK = i;
        i++;
        GL_TEXTURE_WAVE = i;
        i++;
        GL_TEXTURE_BATTERY = i;
        i++;
        GL_TEXTURE_FLARE = i;
        i++;
        GL_TEXTURE_COUNT = i;
        LAYOUT_BATTERY_MASK_LAYER = 0;
        LAYOUT_WAVE1_LAYER = LAYOUT_BATTERY_MASK_LAYER + 1;
        LAYOUT_WAVE2_LAYER = (LAYOUT_WAVE1_LAYER + 1);
        LAYOUT_FLARE_LAYER = (LAYOUT_WAVE2_LAYER + 1);
        LAYOUT_BATTERY_LAYER = (LAYOUT_FLARE_LAYER + 1);
    }

    protected GL2Layout mLayout;
    protected int[] mGLTextures;

    public GLBatteryCharging(int engineId, GL2VarPool globalVarPool, Context context) {
        super(engineId, globalVarPool, context);
        mLayout = GL2LayoutFactory.build(context, "gllayouts/batteryCharging.json",
                mGlobalVarPool);
    }

    @Override
    public void onSurfaceCreated(GL10 gl) {
        super.onSurfaceCreated(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        if (mGLTextures == null) {
            // Allocated once and reused, so later surface changes overwrite the same slots.
            mGLTextures = new int[GL_TEXTURE_COUNT];
        }
        // Frees the names generated by the previous surface change before new ones are generated;
        // on the first call the array holds zeros, which glDeleteTextures ignores.
        gl.glDeleteTextures(mGLTextures.length, mGLTextures,  0);
        gl.glGenTextures(mGLTextures.length, mGLTextures, 0);

        fillGLTextureWithResource(gl, mGLTextures[GL_TEXTURE_BATTERY_MASK], R.drawable.battery_mask,
                GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);

        fillGLTextureWithResource(gl, mGLTextures[GL_TEXTURE_WAVE], R.drawable.battery_wave,
                GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);

        fillGLTextureWithResource(gl, mGLTextures[GL_TEXTURE_FLARE], R.drawable.hpotter_flare,
                GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);

        fillGLTextureWithResource(gl, mGLTextures[GL_TEXTURE_BATTERY], R.drawable.battery,
                GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);


        mLayout.glAlocateBatchers(mEngineId);

        mLayout.onSurfaceChange(width, height);

        mLayout.getLayer(LAYOUT_BATTERY_MASK_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_BATTERY_MASK]);
        mLayout.getLayer(LAYOUT_WAVE1_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_WAVE]);
        // Both wave layers sample the same wave texture.
        mLayout.getLayer(LAYOUT_WAVE2_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_WAVE]);
        mLayout.getLayer(LAYOUT_FLARE_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_FLARE]);
        mLayout.getLayer(LAYOUT_BATTERY_LAYER).glSetTexture(mGLTextures[GL_TEXTURE_BATTERY]);
    }

    @Override
    public void update(GL10 gl, float elapsedSeconds) {
        super.update(gl, elapsedSeconds);
        mLayout.update(elapsedSeconds, true);
    }

    @Override
    public void onBeforeWaterDraw(GL10 gl) {
        super.onBeforeWaterDraw(gl);
        mLayout.draw();
    }
}
