package com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout;

import android.content.Context;

import com.google.gson.Gson;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2VarPool;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a GL2Layout from a JSON asset: {"animTime", "roots": [{name, x, y, width, height}],
 * "layers": [{root, x, y, width, height, fadeIn, fill}], "controller": {root, layer}}.
 */
public class GL2LayoutFactory {

    public static GL2Layout build(Context context, String assetPath, GL2VarPool varPool) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetPath), "UTF-8")) {
            GL2Layout layout = new Gson().fromJson(reader, GL2Layout.class);
            layout.link(varPool);
            return layout;
        } catch (IOException e) {
            throw new RuntimeException("Cannot read layout " + assetPath, e);
        }
    }
}
