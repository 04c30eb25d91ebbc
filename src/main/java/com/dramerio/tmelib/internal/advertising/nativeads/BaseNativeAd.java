package com.dramerio.tmelib.internal.advertising.nativeads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

/**
 * One native ad of one network for a placement, shown in a container with the given layout. It
 * counts as failed if it is still loading maxTimeout ms after it was made; detach() stops that
 * timer.
 */
public abstract class BaseNativeAd {
    /**
     * Starts as null, not loading. The timeout reports a failure only once a subclass has set
     * loading.
     */
    protected NativeLoadState loadState;
    protected final Listener listener;
    protected final int layoutId;
    protected final String placementId;
    protected final ViewGroup container;
    protected final Context context;
    protected final String adUnitId;
    /**
     * Main-looper handler, so the timeout runs on the main thread, whichever thread made the ad.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout;

    public BaseNativeAd(final String network, int layoutId, ViewGroup container, Activity activity, String placementId, int maxTimeout, NativeAdConfig config) {
        this.layoutId = layoutId;
        this.container = container;
        this.context = activity;
        this.placementId = placementId;
        this.adUnitId = config.adUnitId;
        this.listener = config.listener;
        timeout = new Runnable() {
            @Override
            public void run() {
                // Only an ad still loading fails. A loaded or already failed one keeps its state,
                // so the timer reports at most one failure.
                if (loadState == NativeLoadState.loading) {
                    Log.d("TMENative", network + " " + BaseNativeAd.this.placementId + " timed out");
                    loadState = NativeLoadState.failed;
                    listener.onLoadFailed(BaseNativeAd.this.placementId, new AdFailure());
                }
            }
        };
        // Counted from construction, not from load(): 10000 ms for ads made by
        // TmeAppCompatActivity.
        handler.postDelayed(timeout, maxTimeout);
    }

    public abstract void load();

    /** Puts the loaded ad in its container. */
    public abstract void show();

    protected void detach() {
        // Until removed, the posted timer keeps this ad and its context reachable for up to
        // maxTimeout ms.
        handler.removeCallbacks(timeout);
    }

    public enum NativeLoadState {
        loading,
        loaded,
        failed,
    }

    /**
     * Told when the native ad has loaded or failed.
     */
    public interface Listener {
        void onLoaded(BaseNativeAd ad);

        void onLoadFailed(String placementId, AdFailure failure);
    }
}
