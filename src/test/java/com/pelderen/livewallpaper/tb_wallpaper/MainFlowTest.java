package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dramerio.tmelib.TmeLib;
import com.daprlabs.cardstack.SwipeDeck;
import com.pelderen.livewallpaper.wallpapers.WallpaperService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's flow: start page, the pager's steps, applying, other apps and the promoted page. */
public class MainFlowTest extends AppTest {

    @Test
    public void countdownEndsThroughTheFailedOpenInterstitialInThePager() {
        // Built without start(), so Continue is never pressed and the countdown runs out on its
        // own.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        assertTrue(shown(a, "StartFragment"));
        // One second short of the countdown, the pager must not be shown yet.
        Host.idle((StartPageFragment.SECONDS_LOADING_TIME - 1) * 1000L);
        assertFalse(shown(a, "PagerFragment"));
        idleUntil(() -> shown(a, "PagerFragment"));
        assertTrue(footer(a).startsWith("Step 1 Choose a background"));
        assertFalse(shown(a, "StartFragment"));
    }

    @Test
    public void continueShowsTheDesignerWhenTheSettingsAskUnlessAdsAreOff() throws Exception {
        MainActivity a = startOnDesigner();
        assertFalse(shown(a, "PagerFragment"));

        // The settings answer from startOnDesigner still asks for the designer, so only ads being
        // off keeps it away.
        TmeLib.setAdsEnabledGlobally(false);
        MainActivity b = start(0);
        assertFalse(shown(b, "DesignerFragment"));
    }

    @Test
    public void stepsUnlockInOrderAndTheReachedStepSurvivesARestart() throws Exception {
        MainActivity a = start(0);
        // Reaching a step unlocks the one after it: steps 1 and 2 are open at first.
        assertEquals("110000", unlocked(a));
        Button next = (Button) a.findViewById(R.id.btn_next);
        next.performClick();
        idleUntil(() -> footer(a).startsWith("Step 2 Choose a shape"));
        next.performClick();
        idleUntil(() -> footer(a).startsWith("Step 3 Choose a colour"));
        // At step 3, step 4 is open too.
        assertEquals("111100", unlocked(a));

        a.onBackPressed();
        idleUntil(() -> footer(a).startsWith("Step 2"));
        // Going back locks again what lies beyond the step after the current one.
        assertEquals("111000", unlocked(a));

        controller.pause().stop().destroy();
        newProcess();
        MainActivity b = start(0);
        assertTrue(footer(b).startsWith("Step 1"));
        // The restart opens on step 1 but keeps the reached steps, so page 3 can be opened
        // directly.
        assertEquals("111000", unlocked(b));
        b.findViewById(R.id.btn_page3).performClick();
        idleUntil(() -> footer(b).startsWith("Step 3"));
    }

    @Test
    public void applyOpensThePickerAndOnlyAnOkResultMarksItAppliedAndMovesOn() {
        MainActivity a = start(R.string.txt_step_apply);
        idleUntil(() -> a.findViewById(R.id.apply_button).getVisibility() == View.VISIBLE);
        Button next = (Button) a.findViewById(R.id.btn_next);
        // On step 5, Next reads Apply.
        assertEquals(a.getString(R.string.btn_apply), next.getText().toString());
        next.performClick();

        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.intent.getAction());
        assertEquals(new ComponentName(a, WallpaperService.class),
                picker.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Cancelled: nothing is marked applied and the pager stays on step 5.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        Host.idle(200);
        assertFalse(UiUtils.isWallpaperApplied(a));
        assertTrue(footer(a).startsWith("Step 5"));

        // The apply button opens the picker again.
        a.findViewById(R.id.apply_button).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idleUntil(() -> footer(a).startsWith("Step 6 More themes"));
        assertTrue(UiUtils.isWallpaperApplied(a));
        // An applied wallpaper also starts RateNotificationService.
        assertTrue(shadowOf(a).getAllStartedServices().stream().anyMatch(
                s -> new ComponentName(a, RateNotificationService.class).equals(s.getComponent())));
    }

    @Test
    public void otherAppsRowsOpenThePromotedPageWhoseButtonOpensTheStore() {
        MainActivity a = start(R.string.txt_step_ad);
        RecyclerView rows = (RecyclerView) a.findViewById(R.id.recycler);
        idleUntil(() -> rows.getChildCount() > 1);
        assertEquals("Night Sky", title(rows.getChildAt(0)));
        assertEquals("Spring Meadow", title(rows.getChildAt(1)));

        // The call to action of row 0, Night Sky.
        rows.getChildAt(0).findViewById(R.id.tme_fb_native_call_to_action).performClick();
        idleUntil(() -> shown(a, "PromotedFragment"));
        SwipeDeck deck = (SwipeDeck) a.findViewById(R.id.swipe_deck);
        assertEquals(2, deck.getChildCount());
        a.findViewById(R.id.download_theme_btn).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        // The theme's package in a market URI, sent to the Play Store's package.
        assertEquals("market://details?id=com.example.theme.night", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tme_fb_native_title)).getText().toString();
    }

    private static String unlocked(MainActivity a) {
        StringBuilder s = new StringBuilder();
        // In page order, so the string reads steps 1 to 6 from left to right.
        for (int id : new int[]{R.id.btn_page1, R.id.btn_page2, R.id.btn_page3, R.id.btn_page4, R.id.btn_page5, R.id.btn_page6}) {
            s.append(a.findViewById(id).isEnabled() ? '1' : '0');
        }
        return s.toString();
    }

    @Test
    public void promotedPageRecreatedByTheSystemStillOpensItsStore() {
        PromotedThemesResponse item = new PromotedThemesResponse();
        item.package_name = "com.example.theme.night";
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PromotedFragment.newInstance(item, "OtherApps")).commitNow();
        // The fragment is rebuilt by the system without newInstance's caller; its store button
        // must still work.
        host.recreate();
        // After recreate, host.get() is the new activity.
        host.get().findViewById(R.id.download_theme_btn).performClick();
        assertEquals("market://details?id=com.example.theme.night", shadowOf(host.get()).getNextStartedActivity().getDataString());
    }
}
