package com.pelderen.livewallpaper.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;

/**
 * Ticks the local time to its callback: once at creation, then on every minute tick and whenever
 * the clock or the time zone is changed, until teardown.
 */
public class TheTick extends BroadcastReceiver {

    protected final TheTickCallback mCallback;

    public TheTick(Context context, TheTickCallback callback) {
        mCallback = callback;
        IntentFilter filter = new IntentFilter();
        // TIME_TICK arrives once a minute and is delivered only to receivers registered in code,
        // as here.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Each instance needs exactly one teardown on the same Context. Otherwise the receiver
        // leaks, and unregistering it twice throws IllegalArgumentException.
        context.registerReceiver(this, filter);
        // The callback gets a time at once instead of waiting up to a minute for the first
        // broadcast.
        tick();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        tick();
    }

    protected void tick() {
        Calendar now = Calendar.getInstance();
        // Example: 10:07:42.250 gives millis 250, sec 7 * 60 + 42 = 462 and hour 10.
        mCallback.onTick(now.get(Calendar.MILLISECOND),
                now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND),
                now.get(Calendar.HOUR_OF_DAY));
    }

    public void teardown(Context context) {
        context.unregisterReceiver(this);
    }
}
