package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.dramerio.tmelib.TmeLib;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after the start page: the designer page, leaving it, the real-time report. */
public class MainScreenTest extends AppTest {
    /**
     * Ends in "?" because the report is sent with a query string; newReports matches on this
     * prefix, so the query's content never matters.
     */
    private static final String REPORT = "/harvester/realtime-downloads?";

    @Test
    public void designerChoicesReachTheListener() throws Exception {
        MainActivity activity = startOnDesigner();
        assertTrue(page(activity) instanceof DesignerFragment);

        // The purchase goes to billing (BillingProcessor keeps its payload), whose stand-in refuses
        // it: ads stay on and the page stays.
        activity.findViewById(R.id.btn_remove_ads).performClick();
        // Lets the work posted by the click run before anything is checked.
        Host.idle(200);
        // The payload is searched for among all default preference values, so the check does not
        // depend on the key it is stored under.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getAll().values().toString()
                .contains("inapp:ad_remove:"));
        assertTrue(TmeLib.areAdsEnabledGlobally());
        assertTrue(page(activity) instanceof DesignerFragment);

        activity.findViewById(R.id.btn_continue_with_ads).performClick();
        Host.idle(200);
        assertTrue(page(activity) instanceof PagerFragment);
    }

    @Test
    public void backAsksBeforeApplyingAndLeavesAfter() {
        MainActivity activity = start(0);
        assertTrue(page(activity) instanceof PagerFragment);

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_not_applied), shadowOf(dialog).getMessage());
        // Even the positive answer keeps the activity open while the wallpaper is not applied.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());

        // Once the wallpaper counts as applied, back finishes at once, with no dialog.
        UiUtils.setApplyWallpaper(activity);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void realTimeReportIsSentUntilAnsweredThenNeverAgain() throws Exception {
        // The connection drops right after the request, so no answer arrives and the report must
        // stay unmarked.
        answer(REPORT, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(1500);
        // At least one rather than exactly one, since a dropped request may be sent more than once
        // within the same start.
        assertTrue(newReports() > 0);
        assertFalse(reportSent());

        // Retried on the next start; once answered, marked and never sent again.
        answer(REPORT, new MockResponse());
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(1500);
        assertEquals(1, newReports());
        assertTrue(reportSent());

        Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(1500);
        assertEquals(0, newReports());
    }

    /** The real-time reports the server got since the last call. */
    private int newReports() throws InterruptedException {
        int reports = 0;
        // A zero timeout returns null at once when nothing is queued, so this drains what has
        // arrived without waiting.
        for (RecordedRequest request; (request = server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().startsWith(REPORT)) {
                reports++;
            }
        }
        return reports;
    }

    private boolean reportSent() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("com.timmy.REAL_TIME_REQUEST", false);
    }

    private static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
