package com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Controller;

import android.view.MotionEvent;

import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Layout;

/**
 * Moves parts of a layout in answer to touches; the layout calls update each frame.
 */
public abstract class GL2Controller {

    /**
     * Resolves the roots and layers the controller names in its JSON.
     */
    public abstract void link(GL2Layout layout);

    public abstract void update(float dt);

    public abstract void onTouch(MotionEvent event);
}
