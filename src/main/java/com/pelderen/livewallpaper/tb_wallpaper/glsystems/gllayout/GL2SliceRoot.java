package com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout;

import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Utils.GL2Bound2;

/**
 * A named area of a layout that layers are placed in. Its JSON bounds are fractions of the
 * surface; onSurfaceChange expands them to pixels.
 */
public class GL2SliceRoot {

    public String name;
    public float x;
    public float y;
    public float width;
    public float height;

    /**
     * One instance, updated in place, so holders of getExpandedBound always see the current
     * surface size.
     */
    protected final transient GL2Bound2 mExpandedBound = new GL2Bound2();

    public void onSurfaceChange(int surfaceWidth, int surfaceHeight) {
        // x 0.1 and width 0.5 on a 1080 px surface give left 108 and right 648.
        mExpandedBound.set(x * surfaceWidth, y * surfaceHeight,
                (x + width) * surfaceWidth, (y + height) * surfaceHeight);
    }

    /**
     * The bounds in surface pixels, as touch events give coordinates.
     */
    public GL2Bound2 getExpandedBound() {
        return mExpandedBound;
    }
}
