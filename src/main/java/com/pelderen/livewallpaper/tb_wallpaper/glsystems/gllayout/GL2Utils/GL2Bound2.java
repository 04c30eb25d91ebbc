package com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Utils;

/**
 * A rectangle in surface pixels, origin at the top left like touch coordinates.
 */
public class GL2Bound2 {

    public float left;
    public float top;
    public float right;
    public float bottom;

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return bottom - top;
    }

    public boolean contains(float x, float y) {
        // Left and top are inside, right and bottom are not, so a point on the right edge is
        // outside.
        return x >= left && x < right && y >= top && y < bottom;
    }
}
