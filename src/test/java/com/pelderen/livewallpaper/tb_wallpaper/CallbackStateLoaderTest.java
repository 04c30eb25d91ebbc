package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;

import com.pelderen.livewallpaper.tb_wallpaper.CallbackStateLoader.LoaderState;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The listener records every state change as "OLD>NEW", in the order they happen.
 */
public class CallbackStateLoaderTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anImageLoadsAndAMissingOneFails() {
        List<String> loadedChanges = new ArrayList<>();
        List<String> missingChanges = new ArrayList<>();
        CallbackStateLoader loaded = load("/images/bg_forest_preview.png", loadedChanges);
        CallbackStateLoader missing = load("/images/missing.png", missingChanges);
        // Both loads run at the same time; the wait ends once neither is still LOADING.
        idleUntil(() -> loaded.getState() != LoaderState.LOADING && missing.getState() != LoaderState.LOADING);
        assertEquals(Arrays.asList("READY>LOADING", "LOADING>SUCCESS"), loadedChanges);
        assertNotNull(loaded.getBitmap());
        assertEquals(Arrays.asList("READY>LOADING", "LOADING>FAILED"), missingChanges);

        // A finished load keeps its state.
        loaded.cancel(context);
        assertEquals(LoaderState.SUCCESS, loaded.getState());
        // Cancelling after SUCCESS reports no third change.
        assertEquals(2, loadedChanges.size());
    }

    @Test
    public void aCancelledLoadReportsNothingMore() {
        List<String> changes = new ArrayList<>();
        CallbackStateLoader loader = load("/images/bg_ocean_preview.png", changes);
        // Cancelled right away, before the server can answer.
        loader.cancel(context);
        // Leaves 1.5 s for an answer to arrive; a cancelled loader must not report it.
        Host.idle(1500);
        assertEquals(Arrays.asList("READY>LOADING", "LOADING>CANCELLED"), changes);
        assertEquals(LoaderState.CANCELLED, loader.getState());
    }

    private CallbackStateLoader load(String path, List<String> changes) {
        CallbackStateLoader loader = new CallbackStateLoader((oldState, newState) -> changes.add(oldState + ">" + newState));
        Picasso.with(context).load(server.url(path).toString()).into(loader);
        return loader;
    }
}
