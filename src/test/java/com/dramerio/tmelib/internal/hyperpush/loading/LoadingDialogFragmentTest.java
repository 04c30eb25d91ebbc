package com.dramerio.tmelib.internal.hyperpush.loading;

import android.app.Dialog;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dramerio.tmelib.R;
import com.pelderen.livewallpaper.tb_wallpaper.AppTest;
import com.pelderen.livewallpaper.tb_wallpaper.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoadingDialogFragmentTest extends AppTest {

    @Test
    public void itsWaveFillsInTheLoadTimeThenItClosesAndReportsLoaded() {
        // Frames only as the clock is moved on: the dots bounce for ever, which would keep
        // Robolectric's self-advancing vsync running within one idle.
        ShadowChoreographer.setPaused(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-second load, so 500 ms in, the fill should be near half.
        LoadingDialogFragment fragment = LoadingDialogFragment.newInstance(1000, true);
        final int[] loaded = {0};
        fragment.setLoadedListener(() -> loaded[0]++);
        fragment.show(activity.getSupportFragmentManager(), "loading");

        Host.idle(500);
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        int fill = filledPercent(dialog.findViewById(R.id.wave_view));
        // 500 of 1000 ms is 50%. The bounds are wide because frames come only as the clock moves.
        assertTrue("half the time, fill " + fill, fill > 30 && fill < 70);
        assertEquals(0, loaded[0]);

        // 1200 ms in all, past the 1000 ms load.
        Host.idle(700);
        assertFalse(dialog.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
        // The loaded listener fires exactly once.
        assertEquals(1, loaded[0]);
    }

    @Test
    public void aBackPressRemovesTheFragmentAndStopsTheDots() {
        ShadowChoreographer.setPaused(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoadingDialogFragment fragment = LoadingDialogFragment.newInstance();
        fragment.show(activity.getSupportFragmentManager(), "loading");
        Host.idle(500);
        Dialog dialog = fragment.getDialog();
        View dot = dialog.findViewById(R.id.dot1);

        dialog.onBackPressed();
        // A second of idle lets the dismissal and the fragment's removal run.
        Host.idle(1000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));
        // A dot still bouncing would be moved off this place at the next frame.
        dot.setTranslationY(10);
        Host.idle(500);
        assertEquals(10, dot.getTranslationY(), 0);
    }

    /** The share of the wave view's height that its drawn fill covers. */
    private static int filledPercent(View wave) {
        Canvas canvas = new Canvas();
        wave.draw(canvas);
        // Only the last rect counts, so the fill must be the last rect the view draws.
        ShadowCanvas.RectPaintHistoryEvent fill = shadowOf(canvas).getLastDrawnRect();
        // Example: a 40 px fill in a 100 px view gives 40. A view of height 0 gives no usable
        // percent.
        return Math.round(100 * (fill.bottom - fill.top) / wave.getHeight());
    }
}
