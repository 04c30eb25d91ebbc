package com.dramerio.tmelib.internal.advertising.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.dramerio.tmelib.internal.advertising.nativeads.AdFailure;

/**
 * One banner of one network for a placement. It counts as failed if it is still loading
 * maxTimeout ms after it was made; detach() stops that timer.
 */
public abstract class BaseBannerAd {
    /**
     * Starts as null, not loading. The timeout reports a failure only once a subclass has set
     * loading.
     */
    protected BannerLoadState loadState;
    protected final Listener listener;
    protected final String placementId;
    protected final ViewGroup container;
    protected final Activity activity;
    protected final String adUnitId;
    /**
     * Main-looper handler, so the timeout runs on the main thread, whichever thread made the
     * banner.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout;

    public BaseBannerAd(final String network, ViewGroup container, Activity activity, String placementId, int maxTimeout, BannerConfig config) {
        this.container = container;
        this.activity = activity;
        this.placementId = placementId;
        this.adUnitId = config.adUnitId;
        this.listener = config.listener;
        timeout = new Runnable() {
            @Override
            public void run() {
                // Only a banner still loading fails. A loaded or already failed one keeps its
                // state, so the timer reports at most one failure.
                if (loadState == BannerLoadState.loading) {
                    Log.d("TMEBanner", network + " " + BaseBannerAd.this.placementId + " timed out");
                    loadState = BannerLoadState.failed;
                    listener.onLoadFailed(BaseBannerAd.this.placementId, new AdFailure());
                }
            }
        };
        // Counted from construction, not from load(): 10000 ms for ads made by
        // TmeAppCompatActivity.
        handler.postDelayed(timeout, maxTimeout);
    }

    public abstract void load();

    /** Puts the loaded banner in its container. */
    public abstract void show();

    protected void detach() {
        // Until removed, the posted timer keeps this banner reachable for up to maxTimeout ms.
        handler.removeCallbacks(timeout);
    }

    public enum BannerLoadState {
        loading,
        loaded,
        failed,
    }

    /**
     * Told when the banner has loaded or failed.
     */
    public interface Listener {
        void onLoaded(BaseBannerAd ad);

        void onLoadFailed(String placementId, AdFailure failure);
    }
}
