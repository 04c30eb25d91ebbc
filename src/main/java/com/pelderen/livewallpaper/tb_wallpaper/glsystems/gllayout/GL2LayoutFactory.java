package com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout;

import android.content.Context;

import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2VarPool;

/**
 * Reads a GL2Layout from a JSON asset: {"animTime", "roots": [{name, x, y, width, height}],
 * "layers": [{root, x, y, width, height, fadeIn, fill}], "controller": {root, layer}}.
 */
public class GL2LayoutFactory {

    public static GL2Layout build(Context context, String assetPath, GL2VarPool varPool) {
        GL2Layout layout = ConfigUtils.loadAsset(context, assetPath, GL2Layout.class);
        // Layers, roots and the controller are unbound until link runs, so the layout is returned
        // only after it.
        layout.link(varPool);
        return layout;
    }
}
