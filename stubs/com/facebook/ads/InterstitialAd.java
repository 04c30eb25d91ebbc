/*
 * Stand-in for Facebook Audience Network's InterstitialAd: every load ends in a no-fill error, told
 * to its listener on the main thread, so it is never ready and never shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    /**
     * Both arguments are ignored.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /** Shows nothing: no ad is ever loaded. */
    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
