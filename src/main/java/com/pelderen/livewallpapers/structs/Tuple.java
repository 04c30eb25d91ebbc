package com.pelderen.livewallpapers.structs;

/**
 * Three floats handed to the renderer as one value; the hue tables use it for a colour's hue,
 * saturation and value.
 */
public class Tuple {
    /**
     * Mutable, with no equals or hashCode, so compare fields rather than instances.
     */
    public float x;
    public float y;
    public float z;

    public Tuple(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
