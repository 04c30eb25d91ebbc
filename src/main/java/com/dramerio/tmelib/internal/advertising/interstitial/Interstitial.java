/*
 * Base for one interstitial ad slot whose subclasses implement load() and report back through
 * onAdLoaded, onLoadFailed, onAdClicked and onAdClosed. These hooks update the ready flag and
 * state, and forward events to both the AdEventsListener and the TmeAdvertisingEventsListener.
 * show records the show in the shared AdvertisingConfig, stamps the start time, and fires onShow
 * 200 ms later on the main thread. The callback passed to show is held until the ad closes; then
 * it gets onDismissed and onClosed, and the elapsed time is reported. Closing clears ready and
 * starts a new load, so a slot cycles through load, show and close, with show, click and close
 * sharing the two timestamp fields.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdLoadError;
import com.dramerio.tmelib.internal.advertising.AdvertisingConfig;

public abstract class Interstitial {
    protected final String tag = "TMEInterstitial";
    private final AdEventsListener listener;
    /**
     * Bound to the main looper, so callbacks and events posted here run on the UI thread whichever
     * thread the subclass reported from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected final TmeAppCompatActivity activity;
    private Context context = null;
    protected String placementId;
    private String adUnitId;
    /**
     * Read by isIdle and isLoading, while isReady reads the separate ready flag; onAdLoaded sets
     * both, but markClosed clears only ready.
     */
    protected AdState state;
    private boolean ready;
    /**
     * Caps automatic retries at one per run of failures; markReady resets it to 0.
     */
    protected int loadAttempts = 0;
    /**
     * Callback from the latest show, held until markClosed hands it to notifyDismissed.
     */
    private TmeInterstitialCallback pendingCallback;
    private final TmeAdvertisingEventsListener eventsListener;
    private AdvertisingConfig adConfig;

    private boolean showing;

    private String showId;

    /**
     * Epoch milliseconds; 0 means no show or no click has been recorded since the last close.
     */
    private long showStartTime;
    private long clickTime;

    public Interstitial(String placementId, String adUnitId, AdEventsListener listener, TmeAppCompatActivity activity, TmeAdvertisingEventsListener eventsListener) {
        Log.d("TMEInterstitial", String.format("( %20s ) <init>", placementId));
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.listener = listener;
        this.activity = activity;
        this.state = AdState.invalid;
        this.ready = false;
        this.eventsListener = eventsListener;
        this.adConfig = AdvertisingConfig.getInstance();
    }

    /**
     * Takes the pending callback and clears the field before posting, so a second close cannot
     * reach the same callback again.
     */
    private void notifyDismissed(final long withoutClick, final long afterClick) {
        final TmeInterstitialCallback callback = pendingCallback;
        pendingCallback = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDismissed();
                    callback.onClosed();
                }
                // Shown at 1000 ms, clicked at 4000 and closed at 9000 gives afterClick 5000,
                // reported as a return after click; with no click, withoutClick is 8000 and is
                // reported as a dismissal.
                if (afterClick > 0) {
                    eventsListener.onInterstitialReturnedAfterClick(activity, showId, placementId, afterClick);
                } else {
                    eventsListener.onInterstitialDismissed(activity, showId, placementId, withoutClick);
                }
            }
        });
    }

    /**
     * The field keeps the callback for closing, but the delayed runnable uses the parameter, so a
     * later show does not change which callback gets this onShow.
     */
    private void presentAd(final String showId, final TmeInterstitialCallback callback) {
        pendingCallback = callback;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShown(getPlacementId(), showId);
                }
                if (callback != null) {
                    callback.onShow();
                }
            }
        }, 200);
    }

    /**
     * Resetting loadAttempts lets the next failure retry once more.
     */
    private void markReady() {
        ready = true;
        loadAttempts = 0;
        if (listener != null) {
            listener.onAdLoaded(placementId);
        }
    }

    private void markClosed() {
        showing = false;
        ready = false;
        if (listener != null) {
            listener.onAdDismissed(placementId, showId);
        }

        long now = System.currentTimeMillis();
        long diff = now - showStartTime;
        // A clickTime of 0 means no click during this show, so clickDiff stays 0 and the close is
        // reported as a plain dismissal.
        long clickDiff = clickTime != 0 ? now - clickTime : 0;
        // Cleared so the next show starts with fresh timings.
        showStartTime = 0;
        clickTime = 0;

        notifyDismissed(diff, clickDiff);
    }

    public abstract void load();

    /**
     * The first failure raises loadAttempts to 1 and calls load again; later failures do nothing
     * until a successful load resets the count.
     */
    public void retry(int errorCode) {
        if (loadAttempts < 1) {
            loadAttempts++;
            load();
        }

    }

    protected void onLoadFailed(AdLoadError error) {
        log("onAdFailedToLoad errorCode = " + error);
        state = AdState.invalid;
        // The retry starts before the listener is told of the failure.
        retry(error.getCode());
        if (listener != null) {
            listener.onAdFailedToLoad(getPlacementId());
        }
    }

    protected void log(String msg) {
        Log.d("TMEInterstitial " + placementId, msg);
    }

    /**
     * Does not check isReady itself; the manager only calls it for ads that reported ready.
     */
    public void show(String showId, TmeInterstitialCallback callback) {
        log("show");
        adConfig.recordShow();
        showing = true;
        this.showId = showId;
        clickTime = 0;
        showStartTime = System.currentTimeMillis();
        presentAd(showId, callback);
    }

    /**
     * Does nothing at this level.
     */
    public void destroy() {

    }

    protected void onResume() {
        Log.d("TMEInterstitial", String.format("( %20s ) resume", placementId));
    }

    public void onPause() {
        Log.d("TMEInterstitial", String.format("( %20s ) pause", placementId));
    }

    protected void onAdLoaded() {
        log("onAdLoaded");
        state = AdState.loaded;
        markReady();
    }

    /**
     * Closing is followed at once by a new load, so the slot refills after each show.
     */
    protected void onAdClosed() {
        log("onAdClosed");
        markClosed();
        load();
    }

    protected void onAdClicked() {
        adConfig.recordClick();
        long now = System.currentTimeMillis();
        // Time from the start of the show to the click; clickTime is kept for markClosed.
        long diff = now - showStartTime;
        clickTime = now;

        if (listener != null) {
            listener.onAdClicked(placementId, showId);
        }
        eventsListener.onInterstitialClicked(activity, showId, placementId, diff);
        Log.d("TMEClick", "adClick" + placementId + " / " + showId);
    }

    /***
     * Returns true if this ad is ready to show
     */
    public boolean isReady() {
        return ready;
    }

    /*
    Returns true if this ad is doing nothing
     */
    public boolean isIdle() {
        return this.state == AdState.invalid;
    }

    /*
    Returns true if this ad is loading
     */
    public boolean isLoading() {
        return this.state == AdState.loading;
    }

    public String getStateName() {
        return state.toString();
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public enum AdState {
        loading,
        loaded,
        invalid,
        closed,
    }
}
