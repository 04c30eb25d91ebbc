/*
 * Holds all interstitial slots, keeps them ordered by per-placement counters, and chooses which
 * one to show. The load* methods ignore null or "null" ids and pass ads to addAd, which loads only
 * the first ad of each ad unit. Each display adds the placement's step to its counter and re-sorts
 * the list, so often-shown placements move back and others come forward. Every ad reports through
 * InterstitialEventRelay, which forwards shows, clicks and dismissals and posts onLoaded,
 * onAllReady and onIdle at most once each. The config from AdSettingsProvider supplies the
 * placements, the groups and the "open" group.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdvertisingConfig;
import com.dramerio.tmelib.internal.advertising.admob.AdmobAdFactory;
import com.dramerio.tmelib.internal.advertising.facebook.FacebookAdFactory;
import com.dramerio.tmelib.internal.advertising.facebook.FacebookAdWithOptions;
import com.dramerio.tmelib.internal.advertising.mediation.TmeAdRequest;
import com.dramerio.tmelib.internal.settings.AdSettings;
import com.dramerio.tmelib.internal.settings.AdSettingsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings({"ForLoopReplaceableByForEach", "ConstantConditions", "WeakerAccess"})
public class InterstitialManager {
    private final AdvertisingConfig adConfig;
    private final List<PlacementState> placements;
    private final InterstitialEventRelay eventRelay = new InterstitialEventRelay();
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Ads whose placement has the lowest count come first; ads without a placement go last
    private final Comparator<Interstitial> adOrder = new Comparator<Interstitial>() {
        @Override
        public int compare(Interstitial lhs, Interstitial rhs) {
            PlacementState pstate1 = findPlacement(lhs.getPlacementId());
            PlacementState pstate2 = findPlacement(rhs.getPlacementId());
            // Counts 3 and 5 give -2, so the first ad sorts ahead; equal counts give 0 and keep
            // insertion order, since Collections.sort is stable.
            return pstate1 == pstate2 ? 0 : pstate1 == null ? 1 : pstate2 == null ? -1 : pstate1.shownCount - pstate2.shownCount;
        }
    };

    private final InterstitialListener listener;
    // Kept sorted by adOrder after each add and each impression, so iteration order is display
    // priority.
    private ArrayList<Interstitial> ads;

    private TmeAppCompatActivity activity;
    private AdSettings.AdSettingsConfig config;
    // When true, displayAd refuses a showId already in shownIds.
    private boolean showOnce = false;
    private ArrayList<String> shownIds;
    private TmeAdvertisingEventsListener eventsListener;


    public InterstitialManager(InterstitialListener listener, TmeAppCompatActivity activity, AdSettings preferred, TmeAdvertisingEventsListener events) {
        placements = new ArrayList<>();
        this.activity = activity;
        this.listener = listener;
        ads = new ArrayList<>();
        adConfig = AdvertisingConfig.getInstance();
        shownIds = new ArrayList<>();
        eventsListener = events;
        // Must run after placements is created, because applySettings clears and refills that
        // list.
        applySettings(AdSettingsProvider.getInstance().getConfig(activity, preferred));
    }

    // Posts onError followed by onClosed; a null callback gets nothing.
    private void notifyFailed(final TmeInterstitialCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
                callback.onClosed();
            }
        });
    }

    // An ad with a null ad unit id always counts as unique; a duplicate is still listed and
    // sorted, just not loaded here, and can be loaded later once it is idle.
    private void addAd(final Interstitial ad) {
        // Only the first ad of an ad unit gets loaded
        boolean unique = true;
        if (ad.getAdUnitId() != null) {
            for (Interstitial added : ads) {
                if (ad.getAdUnitId().equals(added.getAdUnitId())) {
                    unique = false;
                    break;
                }
            }
        }
        ads.add(ad);
        sortAds();
        if (unique) {
            ad.load();
        }
    }

    private void displayAd(final Interstitial ad, final String showId, final TmeInterstitialCallback callback) {
        // Checked again here because showPlacement reaches this method without its own enabled
        // check.
        if (!this.adConfig.isEnabled()) {
            notifyFailed(callback);
            return;
        }

        if (showOnce) {
            if (shownIds.contains(showId)) {
                notifyFailed(callback);
                return;
            } else {
                shownIds.add(showId);
            }
        }

        Log.d("TMEInt", "showThisInt " + ad.getPlacementId());
        ad.show(showId, callback);
        // Counted after show; the re-sort moves this placement back by its step.
        countImpression(ad.getPlacementId());
    }

    private void applySettings(AdSettings.AdSettingsConfig config) {
        this.config = config;
        // Runs after this.config is assigned because it reads that field; it does its own null
        // check.
        this.eventRelay.findOpenGroup();
        placements.clear();
        if (config == null || config.settings == null || config.settings.entries == null) {
            return;
        }
        for (AdSettings.AdEntry entry : config.settings.entries) {
            placements.add(new PlacementState(entry));
        }
    }

    private void sortAds() {
        Collections.sort(ads, adOrder);
    }

    // A group name not found in config, or no config, means any ready ad qualifies. Expects
    // config.settings.groups to be non-null when settings are given.
    private Interstitial findReadyAd(String groupName) {
        AdSettings.PlacementGroup group = null;
        if (config != null && config.settings != null) {
            for (AdSettings.PlacementGroup current : config.settings.groups) {
                if (current != null && current.name != null && current.name.equals(groupName)) {
                    group = current;
                    break;
                }
            }
        }
        // Group placement ids, shadowing the field; null means no filter applies.
        List<String> placements = group != null ? group.placements : null;
        for (Interstitial ad : ads) {
            // Because ads is sorted, the first ready match is the one with the lowest count: ready
            // ads at counts 2 and 0 yield the one at 0.
            if (ad.isReady() && (placements == null || placements.contains(ad.getPlacementId()))) {
                return ad;
            }
        }
        return null;
    }

    private void countImpression(String placementId) {
        PlacementState state = findPlacement(placementId);
        if (state != null) {
            // With initialCount 0 and step 2, three shows bring the count to 6.
            state.shownCount += state.settings.step;
        } else {
            Log.d("TMEInt ERROR ", placementId);
        }
        sortAds();
    }

    // Linear search comparing the id with each entry's network field; the first match wins, and
    // null here sends the ad to the back of the order.
    private PlacementState findPlacement(String placementId) {
        if (config == null || placements == null) {
            return null;
        }
        for (PlacementState state : placements) {
            if (state.settings.network.equals(placementId)) {
                return state;
            }
        }
        return null;
    }

    public Interstitial getAd(int index) {
        return ads.get(index);
    }

    public void resume() {
        Log.d("TMEAdv", "onResume");
        for (Interstitial ad : ads) {
            ad.onResume();
        }
    }

    public void loadFacebookAd(String facebookPlacementId) {
        if (facebookPlacementId == null || facebookPlacementId.equals("null")) {
            return;
        }
        if (adConfig.isEnabled()) {
            addAd(FacebookAdFactory.create("facebook", eventRelay, activity, facebookPlacementId, eventsListener));
        }
    }

    // Picks the highest-priority ready ad allowed by the named group; with none ready, the
    // callback gets onError and onClosed.
    public void showInterstitial(String placement, TmeInterstitialCallback callback) {
        if (!adConfig.isEnabled()) {
            notifyFailed(callback);
            return;
        }
        Interstitial ad = findReadyAd(placement);
        if (ad != null) {
            displayAd(ad, placement, callback);
        } else {
            notifyFailed(callback);
        }
    }

    public void loadTmeAd(String placementId, String appUserId) {
        if (placementId == null || placementId.equals("null")) {
            return;
        }
        // Only the text before the first "/" is used: "abc/def" yields "abc".
        String[] id = placementId.split("/");
        addAd(new TmeAdRequest(null, eventRelay, activity, id[0], appUserId, eventsListener));
    }

    // Shows the first ready ad with this placement id and starts loads for idle ones on the way.
    // If none is ready, it falls back to showInterstitial with showId as the group name.
    public void showPlacement(String placementId, String showId, TmeInterstitialCallback callback) {
        for (Interstitial ad : ads) {
            if (!ad.getPlacementId().equals(placementId)) {
                continue;
            }
            if (ad.isReady()) {
                displayAd(ad, showId, callback);
                return;
            } else if (ad.isIdle()) {
                ad.load();
            } else {
                Log.d("TMEInt showInt(%s) is " + ad.getStateName(), ad.getPlacementId());
            }
        }
        Log.d("TMEInt showInt(%s) pref", placementId);
        showInterstitial(showId, callback);
    }

    public void loadFacebookWithFlags(String facebookPlacementId, boolean showImmediately, boolean autoLoad, int numRetry) {
        if (facebookPlacementId == null || facebookPlacementId.equals("null")) {
            return;
        }
        if (adConfig.isEnabled()) {
            addAd(new FacebookAdWithOptions("facebook", eventRelay, activity, facebookPlacementId, eventsListener, showImmediately, autoLoad, numRetry));
        }
    }

    public void pause() {
        Log.d("TMEAdvertisting", "onPause");
        for (Interstitial ad : ads) {
            ad.onPause();
        }
    }

    public void loadFacebookCpmAd(String facebookPlacementId) {
        if (facebookPlacementId == null || facebookPlacementId.equals("null")) {
            return;
        }
        if (adConfig.isEnabled()) {
            addAd(FacebookAdFactory.createCpm("facebook", eventRelay, activity, facebookPlacementId, eventsListener));
        }
    }

    public void destroy() {
        Log.d("TMEAdv", "onDestroy");
        for (Interstitial ad : ads) {
            ad.destroy();
        }
        // Afterwards the manager holds no ads, so counts are 0 and allIdle is true.
        ads.clear();
    }

    public void loadFacebookInterstitial(String facebookPlacementId) {
        // Shows immediately, loads automatically and allows one retry.
        loadFacebookWithFlags(facebookPlacementId, true, true, 1);
    }

    public void loadAdmobAd(String admobPlacementId) {
        if (admobPlacementId == null || admobPlacementId.equals("null")) {
            return;
        }
        addAd(AdmobAdFactory.create("admob", eventRelay, activity, admobPlacementId, eventsListener));
    }

    // Has a side effect: idle ads passed before the first ready one start loading, and the scan
    // stops at that ready ad.
    public boolean anyAdReady() {
        for (Interstitial ad : ads) {
            if (ad.isReady()) {
                return true;
            } else if (ad.isIdle()) {
                ad.load();
            }
        }
        return false;
    }

    public void loadAdmobCpmAd(String admobCpmPlacementId) {
        if (admobCpmPlacementId == null || admobCpmPlacementId.equals("null")) {
            return;
        }
        if (adConfig.isEnabled()) {
            addAd(AdmobAdFactory.createCpm("admob", eventRelay, activity, admobCpmPlacementId, eventsListener));
        }
    }

    // True for an empty list.
    public boolean allIdle() {
        for (Interstitial ad : ads) {
            if (!ad.isIdle()) {
                return false;
            }
        }
        return true;
    }

    // True for an empty list.
    public boolean noneLoading() {
        for (Interstitial ad : ads) {
            if (ad.isLoading()) {
                return false;
            }
        }
        return true;
    }

    // Matches the argument against each ad's placement id.
    public boolean hasAdFor(String networkName) {
        for (Interstitial ad : ads) {
            if (ad.getPlacementId().equals(networkName)) {
                return true;
            }
        }
        return false;
    }

    public int adCount() {
        return ads.size();
    }

    public boolean isAdReady(String placementId) {
        for (Interstitial ad : ads) {
            if (!ad.getPlacementId().equals(placementId)) {
                continue;
            }
            if (ad.isReady()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAdLoading(String placementId) {
        for (Interstitial ad : ads) {
            if (!ad.getPlacementId().equals(placementId)) {
                continue;
            }
            if (ad.isLoading()) {
                return true;
            }
        }
        return false;
    }

    // Impression counter for one settings entry, starting at the entry's initialCount.
    private static class PlacementState {
        public final AdSettings.AdEntry settings;
        public int shownCount;

        public PlacementState(AdSettings.AdEntry settings) {
            this.settings = settings;
            this.shownCount = settings.initialCount;
        }
    }

    // Each sent flag makes its notification one-shot for the manager's lifetime.
    private class InterstitialEventRelay implements AdEventsListener {
        private boolean loadedSent = false;
        private boolean readySent = false;
        private boolean idleSent = false;
        private AdSettings.PlacementGroup openGroup;


        /**
         * Keeps any earlier openGroup if none is named "open", and reads each group's name without
         * a null check.
         */
        private void findOpenGroup() {
            if (config == null || config.settings == null) {
                return;
            }
            for (AdSettings.PlacementGroup group : config.settings.groups) {
                if (group.name.equals("open")) {
                    openGroup = group;
                    break;
                }
            }
        }

        private void notifyLoaded() {
            // The flag is set after posting, so onLoaded is posted only once.
            if (loadedSent || !isDone()) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }
            });
            loadedSent = true;
        }

        private void notifyReady() {
            // Fires when nothing is loading and at least one ad is ready; anyAdReady may start
            // loads of idle ads while checking.
            if (readySent || !noneLoading() || !anyAdReady()) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAllReady();
                    }
                }
            });
            readySent = true;
        }

        private void notifyIdle() {
            if (idleSent || !allIdle()) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onIdle();
                    }
                }
            });
            idleSent = true;
        }

        // True once the "open" placement or the first ad in order has settled
        private boolean isDone() {
            // With no ads, or every ad idle after failing, nothing has settled yet.
            if (allIdle()) {
                return false;
            }
            // If the open placement has an ad, a load in progress blocks, and a ready ad finishes
            // at once.
            if (openGroup != null && openGroup.placementId != null && hasAdFor(openGroup.placementId)) {
                if (isAdLoading(openGroup.placementId)) {
                    return false;
                }
                if (isAdReady(openGroup.placementId)) {
                    return true;
                }
            }
            // Walks in display order: [loading, ready] gives false, and [ready, loading] gives
            // true.
            for (int i = 0; i < adCount(); i++) {
                Interstitial ad = getAd(i);
                if (ad.isReady()) {
                    return true;
                } else if (ad.isLoading()) {
                    return false;
                }
            }
            // Reached when no listed ad is ready or loading, so loading has finished.
            return true;
        }

        @Override
        public void onAdLoaded(String placementId) {
            notifyLoaded();
            notifyReady();
        }

        @Override
        public void onAdShown(String placementId, String showId) {
            // Forwarded directly rather than posted like the aggregate events.
            listener.onShown(placementId);
        }

        @Override
        public void onAdDismissed(String placementId, String showId) {
            // The dismissal comes before the close, and then the one-shot aggregate events are
            // checked again.
            listener.onDismissed(showId);
            listener.onClosed(placementId, showId);
            notifyLoaded();
            notifyReady();
            notifyIdle();
        }

        @Override
        public void onAdFailedToLoad(String placementId) {
            notifyLoaded();
            notifyReady();
            notifyIdle();
        }

        @Override
        public void onAdClicked(String placementId, String showId) {
            listener.onClicked(placementId, showId);
        }
    }
}
