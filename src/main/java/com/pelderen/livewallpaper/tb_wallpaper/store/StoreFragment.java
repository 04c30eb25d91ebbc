/*
 * Builds a store screen that lists downloadable items of one kind: backgrounds, manual or
 * automatic particles, clock hands or dashboard hands. The kind is chosen by the integer passed to
 * newInstance. Once the activity is created, it asks MainActivity for custom settings and picks
 * the matching list from their store data. It wraps each entry in a preview item, puts a native
 * slot after every fourth one, hands the list to the adapter and then requests a native ads
 * manager. If the device is offline, store data is missing or the chosen list is empty, it shows
 * an error toast and pops itself off the back stack.
 */
package com.pelderen.livewallpaper.tb_wallpaper.store;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.facebook.ads.NativeAdsManager;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.MainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.PromotedThemesResponse;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseStoreFragment;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Background;
import com.pelderen.livewallpaper.tb_wallpaper.settings.ClockHands;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.settings.DashboardHands;
import com.pelderen.livewallpaper.tb_wallpaper.settings.Particle;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses mAdapter, mStoreType and mNativesManager from BaseStoreFragment; this subclass reads
 * mStoreType, feeds items and native-loading state to mAdapter, and assigns mNativesManager.
 */
public class StoreFragment extends BaseStoreFragment {
    /**
     * Store type codes: newInstance saves one under ARG_STORE_TYPE, and every switch below
     * compares mStoreType against these values; a value matching none of them yields zero items,
     * so the screen closes with the error toast.
     */
    public static final int STORE_TYPE_BACKGROUNDS = 1;
    public static final int STORE_TYPE_MANUAL_PARTICLES = 2;
    public static final int STORE_TYPE_CLOCK_HANDS = 3;
    public static final int STORE_TYPE_AUTO_PARTICLES = 4;
    public static final int STORE_TYPE_DASHBOARD_HANDS = 5;

    /**
     * Keeps the store type in the arguments bundle rather than a field, so the type survives when
     * the system recreates the fragment from its arguments.
     */
    public static StoreFragment newInstance(int storeType) {
        Bundle args = new Bundle();
        args.putInt(ARG_STORE_TYPE, storeType);
        StoreFragment fragment = new StoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Places the long toast at the top edge of the activity's btn_more view as it appears on
     * screen; if that view has no visible part, getGlobalVisibleRect returns false and the toast
     * sits at the very top with zero offset.
     */
    protected void showStoreErrorToast() {
        Toast toast = Toast.makeText(getContext(), R.string.toast_unable_to_access_store, Toast.LENGTH_LONG);
        View anchorView = getActivity().findViewById(R.id.btn_more);

        Rect location = new Rect();
        int yOffset = 0;
        if (anchorView.getGlobalVisibleRect(location)) {
            yOffset = location.top;
        }

        toast.setGravity(Gravity.TOP, 0, yOffset);
        toast.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before settings are requested, so the adapter already has a listener when the
        // callback fills in its items.
        mAdapter.setOnItemClickListener(new StoreItemClickListener());

        // The cast requires the host to be MainActivity; context is captured here because the
        // callback checks it for null before testing connectivity.
        final MainActivity activity = (MainActivity) getActivity();
        final Context context = getContext();

        activity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
            @Override
            public void onResult(TmeCustomSettings tmeSettings) {
                int items = 0;
                CustomSettings custom = Utils.castOrNull(tmeSettings, CustomSettings.class);
                // When custom is null, store is null too and the check below closes the screen, so
                // custom is known to be non-null in the later promoted-theme loop.
                CustomSettings.StoreData store = custom == null ? null : custom.storeData;
                String backgroundUrl = null;
                List<Particle> particles = null;
                // Without a context the store is treated as unreachable
                boolean isOffline = context == null || Utils.isOffline(context);
                if (isOffline || store == null) {
                    showStoreErrorToast();
                    getFragmentManager().popBackStack();
                    return;
                }
                List<Object> itemsForAdapter = new ArrayList<>();
                // The first pass only counts items, and for particle types also builds the
                // filtered list and the preview background; items stays 0 for a missing list or an
                // unmatched store type.
                switch (mStoreType) {
                    case STORE_TYPE_MANUAL_PARTICLES:
                    case STORE_TYPE_AUTO_PARTICLES:
                        if (store.particleList != null) {
                            Background bg = Utils.getCurrentBackgroundObject();
                            // Particle previews are drawn over the current background's
                            // preview, each item's background image.
                            backgroundUrl = bg == null ? null : bg.preview;

                            // Filter out items based on current store type
                            particles = new ArrayList<>();
                            String particleTypeStr = mStoreType == STORE_TYPE_MANUAL_PARTICLES ?
                                    "manual" : "auto";

                            // typeName is compared case-insensitively, so "Manual" and "MANUAL"
                            // both land in the manual store; a particle with a null typeName is
                            // never kept, since equalsIgnoreCase returns false for null.
                            for (Particle particle : store.particleList) {
                                if (particleTypeStr.equalsIgnoreCase(particle.typeName)) {
                                    particles.add(particle);
                                }
                            }

                            // Counts only the filtered particles, so items can be 0 even when
                            // particleList is non-empty, which also ends in the error path.
                            items = particles.size();
                        }
                        break;
                    case STORE_TYPE_BACKGROUNDS:
                        if (store.bgList != null) {
                            items = store.bgList.size();
                        }
                        break;
                    case STORE_TYPE_CLOCK_HANDS:
                        if (store.handsList != null) {
                            items = store.handsList.size();
                        }
                        break;
                        // DASHBOARD_HANDS sets no background, so backgroundUrl stays null for its
                        // previews.
                        case STORE_TYPE_DASHBOARD_HANDS:
                        if (store.dashboardHands != null) {
                            items = store.dashboardHands.size();
                        }
                        break;
                }
                // An empty list of the chosen kind is handled like an unreachable store.
                if (items == 0) {
                    showStoreErrorToast();
                    getFragmentManager().popBackStack();
                } else {
                    // currentPromoTheme rotates through promotedThemes. With three themes and ten
                    // items, native slots come before items 4 and 8 and use themes 0 and 1, giving
                    // twelve adapter entries.
                    int currentPromoTheme = 0;
                    for (int i = 0; i < items; i++) {
                        // The i != 0 test keeps a native slot from opening the list; each slot
                        // precedes the item at a multiple of four, so none follows the last item.
                        if (i % 4 == 0 && i != 0) {
                            PromotedThemesResponse promotedThemesResponse = null;
                            // With a null or empty promotedThemes list the native slot is still
                            // added, carrying a null response.
                            if (custom.promotedThemes != null && !custom.promotedThemes.isEmpty()) {
                                promotedThemesResponse = custom.promotedThemes.get(
                                        currentPromoTheme % custom.promotedThemes.size());
                                currentPromoTheme++;
                            }
                            itemsForAdapter.add(new MoreAdapter.NativeItem(promotedThemesResponse));
                        }
                        MoreAdapter.PreviewItem item = null;
                        switch (mStoreType) {
                            case STORE_TYPE_AUTO_PARTICLES:
                            case STORE_TYPE_MANUAL_PARTICLES:
                                // particles is non-null here, because items can only exceed zero
                                // for particle types after the filtered list was built.
                                assert particles != null;
                                Particle particle = particles.get(i);
                                item = new MoreAdapter.PreviewItem(particle.name,
                                        particle.preview, backgroundUrl, particle);
                                break;
                            case STORE_TYPE_BACKGROUNDS:
                                // Indexing the source lists directly stays in range because items
                                // was taken from the same list's size in the first switch.
                                Background bg = store.bgList.get(i);
                                item = new MoreAdapter.PreviewItem(bg.name, bg.preview, backgroundUrl, bg);
                                break;
                            case STORE_TYPE_CLOCK_HANDS:
                                ClockHands clockHands = store.handsList.get(i);
                                item = new MoreAdapter.PreviewItem(clockHands.name, clockHands.preview,
                                        backgroundUrl, clockHands);
                                break;
                            case STORE_TYPE_DASHBOARD_HANDS:
                                DashboardHands dashboardHands = store.dashboardHands.get(i);
                                item = new MoreAdapter.PreviewItem(dashboardHands.name, dashboardHands.previewUrl,
                                        backgroundUrl, dashboardHands);
                        }
                        if (item != null) {
                            itemsForAdapter.add(item);
                        }
                    }

                    // The preview list is handed over before the ads manager is requested, so the
                    // adapter holds its items before any native loading state is reported.
                    mAdapter.setItems(itemsForAdapter);

                    activity.getFacebookNativeManager(BaseMainActivity.LOCATION_NATIVE_RECYCLER,
                                                      new TmeResultCallback<NativeAdsManager>() {
                        @Override
                        public void onResult(NativeAdsManager nativesManager) {
                            // A null manager makes the adapter report a native loading error
                            // instead of waiting for ads.
                            if (nativesManager != null) {
                                mNativesManager = nativesManager;
                                // The listener is attached before loadAds below, so the results of
                                // that load reach this fragment.
                                mNativesManager.setListener(new BaseStoreFragment.FacebookNativesListener(StoreFragment.this));
                                // Ads are loaded when the manager has not loaded yet or holds no
                                // unique ads, and the adapter is told loading began; a manager
                                // that already has ads goes straight to the adapter.
                                if (!nativesManager.isLoaded() || nativesManager.getUniqueNativeAdCount() == 0) {
                                    mNativesManager.loadAds();
                                    mAdapter.onNativesLoadingStarted();
                                } else {
                                    mAdapter.onNativesLoadingFinished(mNativesManager);
                                }
                            } else {
                                mAdapter.onNativesLoadingError();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Handles the adapter's two kinds of clicks: item views, and promoted themes forwarded to
     * MainActivity.
     */
    private class StoreItemClickListener implements MoreAdapter.OnItemClickedListener {
        @Override
        public void onItemClick(int viewType, Object item, RecyclerView.ViewHolder viewHolder) {
            // A thumbnail click (any item of the list) publishes a selection and logs analytics;
            // every click pops this fragment.
            if (viewType == MoreAdapter.THUMBNAIL) {

                // A thumbnail click carries a PreviewItem.
                MoreAdapter.PreviewItem previewItem = (MoreAdapter.PreviewItem) item;
                // Uri.parse takes previewUrl as is; the event also carries the title, the
                // underlying settings object from data and the see-more page group.
                org.greenrobot.eventbus.EventBus.getDefault().post(new ItemSelectedEvent(Uri.parse(previewItem.previewUrl),
                        previewItem.title, previewItem.data, CachedEvent.Group.PAGE_SEE_MORE));
                Analytics.Event event = null;
                // Only backgrounds, clock hands and dashboard hands tag a download event; both
                // particle types leave event null and skip analytics.
                switch (mStoreType) {
                    case STORE_TYPE_BACKGROUNDS:
                        event = Analytics.Event.DOWNLOAD_BACKGROUND;
                        break;
                    case STORE_TYPE_CLOCK_HANDS:
                        event = Analytics.Event.DOWNLOAD_CLOCK_HANDS;
                        break;
                    case STORE_TYPE_DASHBOARD_HANDS:
                        event = Analytics.Event.DOWNLOAD_DASHBOARD_HANDS;
                }
                if (event != null) {
                    Analytics.tagEvent(event, new Analytics.ParamValue(Analytics.Param.NAME, previewItem.title));
                }

            }
            getActivity().getSupportFragmentManager().popBackStack();
        }

        @Override
        public void onPromotedThemeClicked(PromotedThemesResponse promotedTheme) {
            String analyticsScreenName;
            // Builds the screen name from the store type, for example "Store (ClockHands)";
            // automatic particles have no case of their own and take the default "Store
            // (Unknown)".
            switch (mStoreType) {
                case STORE_TYPE_BACKGROUNDS:
                    analyticsScreenName = String.format("Store (%s)", "Backgrounds");
                    break;
                case STORE_TYPE_MANUAL_PARTICLES:
                    analyticsScreenName = String.format("Store (%s)", "Particles");
                    break;
                case STORE_TYPE_CLOCK_HANDS:
                    analyticsScreenName = String.format("Store (%s)", "ClockHands");
                    break;
                case STORE_TYPE_DASHBOARD_HANDS:
                    analyticsScreenName = String.format("Store (%s)", "DashboardHands");
                    break;
                default:
                    analyticsScreenName = String.format("Store (%s)", "Unknown");
            }
            ((MainActivity) getActivity()).goToPromotedItem(promotedTheme, analyticsScreenName);
        }
    }
}
