package com.pelderen.livewallpaper.widgets;

/**
 * Receives the time from TheTick: the milliseconds of the current second, the seconds into the
 * current hour (minutes * 60 + seconds) and the hour of the day (0 to 23).
 */
public interface TheTickCallback {
    /**
     * millis runs from 0 to 999 and sec from 0 to 3599.
     */
    void onTick(int millis, int sec, int hour);
}
