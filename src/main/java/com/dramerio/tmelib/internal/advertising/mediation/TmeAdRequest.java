package com.dramerio.tmelib.internal.advertising.mediation;

import android.util.Log;

import com.supersonic.mediationsdk.integration.IntegrationHelper;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.interstitial.AdAdapterConfig;
import com.dramerio.tmelib.internal.advertising.interstitial.Interstitial;

/**
 * Interstitial backed by the Supersonic mediation SDK. A load requested before the SDK reports
 * init success is remembered and replayed once init completes.
 */
public class TmeAdRequest extends Interstitial
{
    private boolean                   initialized  = false;
    private boolean                   loadPending  = false;
    /**
     * SDK events are forwarded to the current show callback, which may be null before show() is
     * called, so every forward checks it first.
     */
    private InterstitialListener      listener     = new InterstitialListener()
    {
        @Override
        public void onInterstitialInitSuccess()
        {
            Log.d("JORAN", "onInterstitialInitSuccess");
            // Set before replaying the pending load, because load() only reaches the SDK when
            // initialized is true.
            initialized = true;
            if (loadPending) {
                load();
            }
        }

        @Override
        public void onInterstitialInitFailed(SupersonicError supersonicError)
        {
            Log.d("JORAN", "onInterstitialInitFailed " + supersonicError.getErrorMsg());
            if (callback != null) {
                callback.onFailedToLoad();
            }
        }

        @Override
        public void onInterstitialClose()
        {
            Log.d("JORAN", "onInterstitialClose");
            if (callback != null) {
                callback.onClose();
            }
        }

        @Override
        public void onInterstitialOpen()
        {
            Log.d("JORAN", "onInterstitialOpen");
            if (callback != null) {
                callback.onOpen();
            }
        }

        @Override
        public void onInterstitialShowSuccess()
        {
            Log.d("JORAN", "onInterstitialShowSuccess");
        }

        @Override
        public void onInterstitialShowFailed(SupersonicError supersonicError)
        {
            Log.d("JORAN", "onInterstitialShowFailed " + supersonicError.getErrorMsg());
            if (callback != null) {
                // A failed show is reported through onFailedToLoad, the same path as a failed init
                // or load.
                callback.onFailedToLoad();
            }
        }

        @Override
        public void onInterstitialClick()
        {
            Log.d("JORAN", "onInterstitialClick");
            if (callback != null) {
                callback.onClick();
            }
        }

        @Override
        public void onInterstitialLoadSuccess()
        {
            Log.d("JORAN", "onInterstitialLoadSuccess");
            if (callback != null) {
                callback.onLoaded();
            }
        }

        @Override
        public void onInterstitialLoadFailed(SupersonicError supersonicError)
        {
            Log.d("JORAN", "onInterstitialLoadFailed " + supersonicError.getErrorMsg());
            if (callback != null) {
                callback.onFailedToLoad();
            }
        }
    };
    private Supersonic                supersonic   = SupersonicFactory.getInstance();

    public TmeAdRequest(String identifier, AdAdapterConfig adConfig, TmeAppCompatActivity activity,
                        String appKey, String appUserId, TmeAdvertisingEventsListener listener)
    {
        super("supersonic", identifier, adConfig, activity, listener);
        // The listener is attached before initInterstitial so the init result cannot arrive with
        // no listener set.
        supersonic.setInterstitialListener(this.listener);
        // With no activity the SDK is never initialized, so initialized stays false and every
        // load() only marks itself pending.
        if (activity != null) {
            supersonic.initInterstitial(activity, appKey, appUserId);
            IntegrationHelper.validateIntegration(activity);
        }
    }

    @Override
    public void load()
    {
        Log.d("JORAN", "Start loading " + (activity != null) + initialized);
        // Before init, the request is only recorded. After init with no activity, nothing happens
        // and loadPending keeps its old value.
        if (initialized) {
            if (activity != null) {
                loadPending = false;
                supersonic.loadInterstitial();
            }
        }
        else {
            loadPending = true;
        }
    }

    @Override
    public void show(String tag, TmeInterstitialCallback callback)
    {
        super.show(tag, callback);
        supersonic.showInterstitial(tag);
    }

    @Override
    public void destroy()
    {
        super.destroy();
        // Detaching the listener stops further SDK events from reaching this object. After this,
        // supersonic is null, so isReady() would throw.
        supersonic.setInterstitialListener(null);
        listener = null;
        supersonic = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (supersonic != null && activity != null) {
            supersonic.onResume(activity);
        }
        // Retries a load that was deferred, if init finished while the activity was not resumed.
        if (loadPending && initialized) {
            load();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (supersonic != null && activity != null) {
            supersonic.onPause(activity);
        }
    }

    @Override
    public boolean isReady()
    {
        // Both the base state and the SDK must agree that the ad can be shown.
        return super.isReady() && supersonic.isInterstitialReady();
    }
}
