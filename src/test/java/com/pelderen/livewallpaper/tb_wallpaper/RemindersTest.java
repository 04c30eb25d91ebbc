package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The apply reminder after leaving the app and the rate reminder after applying. */
public class RemindersTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One shadow of the notification manager serves every test in the class.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void applyReminderIsPostedOnce() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        // The service is run with exactly its own delay, plus the margin added by run.
        Service service = run(ApplyNotificationService.class, started(ApplyNotificationService.class),
                ApplyNotificationService.DELAY_MILLIS);

        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.notification_apply_text), shadowOf(posted.get(0)).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // After posting, the service ends itself and does not stay running.
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Leaving again after the reminder was posted schedules no second reminder service.
        main.resume().pause();
        assertNull(started(ApplyNotificationService.class));
    }

    @Test
    public void noApplyReminderOnceApplied() {
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        Intent reminder = started(ApplyNotificationService.class);
        // Applied after the reminder was scheduled but before its delay ends: the check at the end
        // of the delay still suppresses it.
        UiUtils.setApplyWallpaper(app);
        run(ApplyNotificationService.class, reminder, ApplyNotificationService.DELAY_MILLIS);
        assertEquals(0, notifications.size());

        // Later leaves no longer schedule a reminder at all.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        assertNull(started(ApplyNotificationService.class));
    }

    @Test
    public void rateReminderFollowsAnOkFromTheWallpaperPicker() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent picker = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The result is only received for a picker request that this activity started.
        main.get().startActivityForResult(picker, 101);
        shadowOf(main.get()).receiveResult(picker, Activity.RESULT_OK, null);
        // The activity is gone before the rate service runs, so the reminder must not rely on it.
        main.pause().stop().destroy();

        run(RateNotificationService.class, started(RateNotificationService.class), RateNotificationService.DELAY_MILLIS);
        assertEquals(1, notifications.size());
        assertEquals(app.getString(R.string.notification_rate_text),
                shadowOf(notifications.getAllNotifications().get(0)).getContentText());
    }

    /** The next started service of that class (other starts are skipped), or null. */
    private Intent started(Class<? extends Service> type) {
        Intent intent;
        // Consumes the queue of started services: skipped intents are lost to later calls too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Starts the service with the intent and lets its delay pass. */
    private static Service run(Class<? extends Service> type, Intent intent, long delay) {
        assertNotNull(intent);
        // Flags 0 and start id 1, as for a first start.
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // One second past the delay, so the delayed post has surely run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay + 1000));
        return service;
    }
}
