package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;

/**
 * Started after the wallpaper is applied: DELAY_MILLIS later, one notification asks the user to
 * rate the app; it is shown only once.
 */
public class RateNotificationService extends Service {
    public static final long DELAY_MILLIS = TimeUnit.HOURS.toMillis(1);
    /**
     * Differs from ApplyNotificationService's id 1, so both notifications can be shown at once.
     */
    private static final int NOTIFICATION_ID = 2;

    private final Handler mHandler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start drops the pending request and waits the full hour again from now, not from a
        // stored time.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stored flag keeps the request to a single notification, even across
                // restarts.
                if (!UiUtils.isShowRateNotification(RateNotificationService.this)) {
                    ApplyNotificationService.postNotification(RateNotificationService.this, NOTIFICATION_ID,
                            R.string.notification_rate_text);
                    UiUtils.setShowRateNotification(RateNotificationService.this);
                }
                stopSelf();
            }
        }, DELAY_MILLIS);
        // A recreated service waits a full hour again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
