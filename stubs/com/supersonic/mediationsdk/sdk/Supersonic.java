/*
 * Stand-in for the Supersonic mediation SDK's interstitial API. Init succeeds and every load ends
 * in a no-fill error, each told to the listener on the main thread; an interstitial is never ready.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;

public class Supersonic {
    private InterstitialListener listener;

    Supersonic() {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void initInterstitial(Activity activity, String appKey, String userId) {
        post(() -> {
            if (listener != null) {
                listener.onInterstitialInitSuccess();
            }
        });
    }

    public void loadInterstitial() {
        post(() -> {
            if (listener != null) {
                listener.onInterstitialLoadFailed(new SupersonicError(510, "Load Fail: no fill"));
            }
        });
    }

    public boolean isInterstitialReady() {
        return false;
    }

    /** Shows nothing: no interstitial is ever ready. */
    public void showInterstitial(String placementName) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
