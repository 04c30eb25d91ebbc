package com.pelderen.livewallpapers.structs;

/**
 * A hue table for the renderer: the selectable colours (hue in degrees, saturation and value from
 * 0 to 1) and the speeds of its hue cycling, none when the colours are only picked.
 */
public class HueChangerData {
    public float[] speeds;
    /**
     * Each entry holds hue, saturation and value in Tuple's x, y and z.
     */
    public Tuple[] color_values;
}
