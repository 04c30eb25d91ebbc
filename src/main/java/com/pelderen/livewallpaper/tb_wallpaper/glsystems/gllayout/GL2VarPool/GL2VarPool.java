package com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values the layouts read while drawing, such as the level a layer fills to. A name never
 * set reads 0.
 */
public class GL2VarPool {

    protected final Map<String, Float> mVars = new HashMap<>();

    public float get(String name) {
        Float value = mVars.get(name);
        // A name never set, or removed, reads 0.
        return value == null ? 0f : value;
    }

    /**
     * Protected, so only subclasses write values; layouts only read them.
     */
    protected void set(String name, float value) {
        mVars.put(name, value);
    }
}
