package com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Controller.GL2Controller;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2Controller.GL2Slider;
import com.pelderen.livewallpaper.tb_wallpaper.glsystems.gllayout.GL2VarPool.GL2VarPool;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a GL2Layout from a JSON asset: {"animTime", "roots": [{name, x, y, width, height}],
 * "layers": [{root, x, y, width, height, fadeIn, fill}], "controller": {"type": "slider", ...}}.
 */
public class GL2LayoutFactory {

    public static GL2Layout build(Context context, String assetPath, GL2VarPool varPool) {
        Gson gson = new Gson();
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetPath), "UTF-8")) {
            JsonObject json = gson.fromJson(reader, JsonObject.class);
            GL2Layout layout = gson.fromJson(json, GL2Layout.class);
            GL2Controller controller = null;
            JsonObject controllerJson = json.getAsJsonObject("controller");
            if (controllerJson != null && "slider".equals(controllerJson.get("type").getAsString())) {
                controller = gson.fromJson(controllerJson, GL2Slider.class);
            }
            layout.link(varPool, controller);
            return layout;
        } catch (IOException e) {
            throw new RuntimeException("Cannot read layout " + assetPath, e);
        }
    }
}
