package com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Utils.GL2Bound2;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2VarPool;

/**
 * One textured rectangle of a layout. Its JSON bounds are fractions of its root. With "fadeIn" it
 * fades in over the layout's animation time; with "fill" naming a pool value (0 to 1) it is
 * drawn up to that level from its bottom edge.
 */
public class GL2Layer {

    public String root;
    public float x;
    public float y;
    public float width;
    public float height;
    public boolean fadeIn;
    public String fill;

    /**
     * Set by GL2Layout.link; null when "root" names no root.
     */
    protected transient GL2SliceRoot mRoot;
    protected transient int mTexId;

    public void glSetTexture(int texId) {
        mTexId = texId;
    }

    void draw(int engineId, float progress, GL2VarPool varPool) {
        GL2Bound2 bound = mRoot.getExpandedBound();
        // Root left 0 and width 1080 with x 0.25 give left 270 px.
        float left = bound.left + x * bound.width();
        float top = bound.top + y * bound.height();
        float w = width * bound.width();
        float h = height * bound.height();
        if (fill != null) {
            float level = varPool.get(fill);
            // Level 0.3 on h 200 moves top down by 140 and leaves h 60; the bottom edge stays
            // where it is.
            top += h * (1f - level);
            h *= level;
        }
        // fadeIn layers get the layout's progress from 0 to 1; all others get 1.
        Native.drawQuad(engineId, mTexId, left, top, w, h, fadeIn ? progress : 1f);
    }
}
