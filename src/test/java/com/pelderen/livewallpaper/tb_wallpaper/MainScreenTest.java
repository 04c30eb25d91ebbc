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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after the start page: the designer page, leaving it, the real-time report. */
public class MainScreenTest extends AppTest {
    private final AtomicInteger reports = new AtomicInteger();
    private volatile boolean reportFails;

    @Test
    public void designerChoicesReachTheListener() throws Exception {
        MainActivity activity = startOnDesigner();
        assertTrue(page(activity) instanceof DesignerFragment);

        // The purchase goes to billing (BillingProcessor keeps its payload), whose stand-in refuses
        // it: ads stay on and the page stays.
        activity.findViewById(R.id.btn_remove_ads).performClick();
        Host.idle(200);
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
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());

        UiUtils.setApplyWallpaper(activity);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void realTimeReportIsSentUntilAnsweredThenNeverAgain() throws Exception {
        serve(false);
        reportFails = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(1500);
        assertTrue(reports.get() > 0);
        assertFalse(reportSent());

        // Retried on the next start; once answered, marked and never sent again.
        reportFails = false;
        int failed = reports.get();
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(1500);
        assertEquals(failed + 1, reports.get());
        assertTrue(reportSent());

        Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(1500);
        assertEquals(failed + 1, reports.get());
    }

    private boolean reportSent() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("com.timmy.REAL_TIME_REQUEST", false);
    }

    /** Serves the settings (asking for the designer page or not) and counts the real-time reports. */
    private void serve(boolean designer) throws Exception {
        final String settings = new String(Files.readAllBytes(Paths.get("stubs/server/tmelib/settings.json")),
                StandardCharsets.UTF_8).replace("\"showDesignerFragment\": false", "\"showDesignerFragment\": " + designer);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/harvester/realtime-downloads?")) {
                    reports.incrementAndGet();
                    return reportFails ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                            : new MockResponse();
                }
                return request.getPath().startsWith("/tmelib/settings.json")
                        ? new MockResponse().setBody(settings) : new MockResponse().setResponseCode(404);
            }
        });
    }

    private static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
