package com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout;

import android.view.MotionEvent;

import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Controller.GL2Controller;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Controller.GL2Slider;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2VarPool;

import java.util.List;

/**
 * A layout read by GL2LayoutFactory: named roots, layers drawn in order through the renderer,
 * an animation clock and an optional slider controller that takes touches.
 */
public class GL2Layout {

    /**
     * Seconds the layout's animation lasts.
     */
    protected float animTime;
    protected List<GL2SliceRoot> roots;
    protected List<GL2Layer> layers;
    /**
     * Null when the JSON has no "controller".
     */
    protected GL2Slider controller;

    protected transient float mTime;
    protected transient int mEngineId;
    protected transient GL2VarPool mVarPool;

    /**
     * Called once by the factory after parsing: binds each layer to its root and the controller
     * to this layout.
     */
    void link(GL2VarPool varPool) {
        mVarPool = varPool;
        // Each layer's "root" is looked up by name; an unknown name leaves that layer's root null.
        for (GL2Layer layer : layers) {
            layer.mRoot = getRoot(layer.root);
        }
        if (controller != null) {
            controller.link(this);
        }
    }

    public GL2Layer getLayer(int index) {
        return layers.get(index);
    }

    /**
     * Linear search by name, first match wins; null when nothing matches. Every root needs a name.
     */
    public GL2SliceRoot getRoot(String name) {
        for (GL2SliceRoot root : roots) {
            if (root.name.equals(name)) {
                return root;
            }
        }
        return null;
    }

    public GL2Controller getController() {
        return controller;
    }

    /**
     * Binds the layout to the renderer engine that draws its layers.
     */
    public void glAlocateBatchers(int engineId) {
        mEngineId = engineId;
    }

    /**
     * Roots have zero-size bounds until this is called, so it must come before the first draw.
     */
    public void onSurfaceChange(int width, int height) {
        for (GL2SliceRoot root : roots) {
            root.onSurfaceChange(width, height);
        }
    }

    /**
     * With updateController false the clock still runs but the knob keeps its place.
     */
    public void update(float dt, boolean updateController) {
        mTime += dt;
        if (updateController) {
            updateController(dt);
        }
    }

    public void updateController(float dt) {
        if (controller != null) {
            controller.update(dt);
        }
    }

    public void resetTime() {
        mTime = 0f;
    }

    /**
     * With animTime 0 this is already true before any update.
     */
    public boolean isTimeAnimFinished() {
        return mTime >= animTime;
    }

    public void onTouch(MotionEvent event) {
        if (controller != null) {
            controller.onTouch(event);
        }
    }

    public void draw() {
        // animTime 2 s and mTime 0.5 s give progress 0.25; progress is capped at 1, and an
        // animTime of 0 or less gives 1, with no division by zero.
        float progress = animTime > 0f ? Math.min(mTime / animTime, 1f) : 1f;
        // Layers are drawn in list order.
        for (GL2Layer layer : layers) {
            layer.draw(mEngineId, progress, mVarPool);
        }
    }
}
