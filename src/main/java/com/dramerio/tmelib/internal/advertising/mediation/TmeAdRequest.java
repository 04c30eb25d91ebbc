/*
 * Adapts the Supersonic mediation SDK's interstitial to the library's Interstitial base class. The
 * constructor registers an SDK listener and starts SDK initialisation. A load() made before the
 * init-success callback is remembered in loadPending and replayed from that callback or from
 * onResume. SDK callbacks become the base hooks onAdLoaded, onLoadFailed, onAdClosed and
 * onAdClicked. Show, readiness, pause and resume go through both the base class and the SDK
 * singleton.
 */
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
import com.dramerio.tmelib.internal.advertising.AdLoadError;
import com.dramerio.tmelib.internal.advertising.interstitial.AdEventsListener;
import com.dramerio.tmelib.internal.advertising.interstitial.Interstitial;

public class TmeAdRequest extends Interstitial
{
    /**
     * Set only by the SDK's init-success callback; until then load() only records the request.
     */
    private boolean                   initialized  = false;
    /**
     * True while a load is owed: set when load() runs before init finishes, and cleared only when
     * an SDK load is actually issued.
     */
    private boolean                   loadPending  = false;
    /**
     * SDK events are routed to the base class hooks, which track readiness and reach the show
     * callback.
     */
    private InterstitialListener      listener     = new InterstitialListener()
    {
        @Override
        public void onInterstitialInitSuccess()
        {
            Log.d("JORAN", "onInterstitialInitSuccess");
            // Set before calling load() so that the replay takes the request branch instead of
            // just setting loadPending again.
            initialized = true;
            if (loadPending) {
                load();
            }
        }

        @Override
        public void onInterstitialInitFailed(SupersonicError supersonicError)
        {
            Log.d("JORAN", "onInterstitialInitFailed " + supersonicError.getErrorMsg());
            // Init failure goes through the same load-failure hook as a failed load; initialized
            // stays false, so later load() calls only set loadPending.
            onLoadFailed(new AdLoadError(supersonicError.getErrorCode(), supersonicError.getErrorMsg()));
        }

        @Override
        public void onInterstitialClose()
        {
            Log.d("JORAN", "onInterstitialClose");
            onAdClosed();
        }

        @Override
        public void onInterstitialOpen()
        {
            Log.d("JORAN", "onInterstitialOpen");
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
            // A failed show ends like a close, so the show callback still gets onClosed.
            onAdClosed();
        }

        @Override
        public void onInterstitialClick()
        {
            Log.d("JORAN", "onInterstitialClick");
            onAdClicked();
        }

        @Override
        public void onInterstitialLoadSuccess()
        {
            Log.d("JORAN", "onInterstitialLoadSuccess");
            onAdLoaded();
        }

        @Override
        public void onInterstitialLoadFailed(SupersonicError supersonicError)
        {
            Log.d("JORAN", "onInterstitialLoadFailed " + supersonicError.getErrorMsg());
            onLoadFailed(new AdLoadError(supersonicError.getErrorCode(), supersonicError.getErrorMsg()));
        }
    };
    private Supersonic                supersonic   = SupersonicFactory.getInstance();

    public TmeAdRequest(String identifier, AdEventsListener adConfig, TmeAppCompatActivity activity,
                        String appKey, String appUserId, TmeAdvertisingEventsListener listener)
    {
        super("supersonic", identifier, adConfig, activity, listener);
        // Field initialisers have already run, so the listener exists here; it is set before
        // initInterstitial so the init callbacks reach it.
        supersonic.setInterstitialListener(this.listener);
        // Without an activity the SDK is never initialised, so initialized stays false and every
        // load() only sets loadPending.
        if (activity != null) {
            supersonic.initInterstitial(activity, appKey, appUserId);
            IntegrationHelper.validateIntegration(activity);
        }
    }

    @Override
    public void load()
    {
        Log.d("JORAN", "Start loading " + (activity != null) + initialized);
        // Example: load() before init sets loadPending; onInterstitialInitSuccess then sets
        // initialized and calls load() again, which clears the flag and asks the SDK for an
        // interstitial.
        if (initialized) {
            // If initialized but activity is null, nothing is requested and loadPending is left as
            // it was.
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
    public void show(String showId, TmeInterstitialCallback callback)
    {
        // The base class gets showId and callback before the SDK show starts, so the SDK's close
        // callback can reach them through onAdClosed.
        super.show(showId, callback);
        supersonic.showInterstitial(showId);
    }

    @Override
    public void destroy()
    {
        super.destroy();
        // The SDK listener is detached before the references are dropped, so no later SDK event
        // calls into this object.
        supersonic.setInterstitialListener(null);
        listener = null;
        supersonic = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The null check covers calls after destroy(), which drops the SDK reference.
        if (supersonic != null && activity != null) {
            supersonic.onResume(activity);
        }
        // Replays a load that is still owed once the SDK is initialised.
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
        // Ready only when both the base class and the SDK report an interstitial ready.
        return super.isReady() && supersonic.isInterstitialReady();
    }
}
