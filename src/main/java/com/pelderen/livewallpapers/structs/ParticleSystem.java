package com.pelderen.livewallpapers.structs;

/**
 * One particle system of the wallpaper's config, as the renderer runs it: which of the config's
 * textures its particles use and how many there are.
 */
public class ParticleSystem {
    /**
     * Selects one of the config's textures; out-of-range values are not checked here.
     */
    public int texture;
    public int count;
}
