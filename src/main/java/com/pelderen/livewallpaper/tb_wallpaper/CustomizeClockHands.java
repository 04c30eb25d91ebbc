/*
 * Declares clock-hand cards with a cache file name, a listener interface and a loader callback,
 * but both the callback and customizeElement are empty.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import com.pelderen.livewallpaper.tb_wallpaper.events.cache.EventsCache;

public class CustomizeClockHands extends CustomizeFragment implements CallbackStateLoader.OnStateChangeListener {
    protected static String mEventsCacheFileName = "CustomizeClockHands.cache";
    protected EventsCache mEventsCache;

    public interface Listener {
        void onClockHandsLoading(boolean isLoading);
        void onShowMoreClockHands(CustomizeClockHands frag);
    }

    private Listener mListener;

    @Override
    public void onLoaderStateChanged(CallbackStateLoader.LoaderState oldState, CallbackStateLoader.LoaderState newState) {

    }

    /**
     * Empty, so the cards built by the base class get no content or click handler.
     */
    @Override
    protected void customizeElement(int index) {

    }
}
