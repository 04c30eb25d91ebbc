package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

/**
 * Started each time the user leaves the main screen without an applied wallpaper. When the user
 * has stayed away for DELAY_MILLIS, one notification reminds them to apply it; it is shown only
 * once.
 */
public class ApplyNotificationService extends Service {
    /**
     * One hour, 3,600,000 ms, counted from the moment the user left.
     */
    public static final long DELAY_MILLIS = TimeUnit.HOURS.toMillis(1);
    private static final int NOTIFICATION_ID = 1;

    private final Handler mHandler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Every start (each time the user leaves) restarts the wait from the stored leave time.
        long leftTime = preferences.getLong("com.timmy.START_APPLY_SERVICE_ELAPSED_TIME", System.currentTimeMillis());
        // Drops the reminder still waiting from an earlier start, so only one runnable is ever
        // pending.
        mHandler.removeCallbacksAndMessages(null);
        // The delay is what is left of the hour: left 20 minutes ago gives 40 minutes. With no
        // stored leave time it is the full hour, and once the hour is past the delay is negative
        // and the runnable runs at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown when the user came back, applied meanwhile, or was reminded.
                if (!preferences.getBoolean("com.timmy.IS_BACK_IN_APP", false)
                        && !UiUtils.isWallpaperApplied(ApplyNotificationService.this)
                        && !UiUtils.isShowApplyWallpaperNotification(ApplyNotificationService.this)) {
                    postNotification(ApplyNotificationService.this, NOTIFICATION_ID, R.string.notification_apply_text);
                    // Set after posting, so later starts see the flag and post nothing.
                    UiUtils.setShowApplyWallpaperNotification(ApplyNotificationService.this);
                }
                // Runs whether or not a notification was posted.
                stopSelf();
            }
        }, leftTime + DELAY_MILLIS - System.currentTimeMillis());
        // When the system recreates the service, the wait is worked out again from the stored
        // leave time; the intent is never read, so a null one is fine.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Keeps a pending reminder from running after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts a notification with the app name and the given text that opens MainActivity; also
     * used by RateNotificationService.
     */
    static void postNotification(Context context, int notificationId, int textId) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the notification id as request code gives each notification its own PendingIntent.
        final PendingIntent openApp = PendingIntent.getActivity(context, notificationId,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // A later post with the same id replaces the notification; auto cancel removes it when
        // tapped.
        manager.notify(notificationId, new Notification.Builder(context)
                .setSmallIcon(R.mipmap.logotme)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textId))
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .build());
    }
}
