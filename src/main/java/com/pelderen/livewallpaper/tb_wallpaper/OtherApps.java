/*
 * Shows a fixed-length list of rows, each holding a native ad, a loading spinner, or a
 * promoted-theme placeholder. Three flags record the loading state, and each of the three state
 * methods sets exactly one of them and then asks the adapter to refresh. Refresh copies the flags
 * into every row and, once loading has finished, pulls the next ad from the ads manager for each
 * row. The fragment starts in the error state, so rows show promoted themes from the custom
 * settings, assigned round-robin when the adapter is built.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Displays a list of natives
 */
public class OtherApps extends Fragment implements NativeAdsManager.Listener{

    public interface Listener {
        void onPromoteThemeClicked(PromotedThemesResponse promotedThemesResponse);
    }

    /**
     * Per-row state; the placeholder is fixed when the row is built, while the other fields are
     * rewritten on each refresh.
     */
    private static class NativeRecyclerItem {
        public NativeAd nativeAd = null;
        public boolean loading = true;
        public boolean error = false;
        public PromotedThemesResponse placeholder;

        public NativeRecyclerItem(PromotedThemesResponse placeholder) {
            this.placeholder = placeholder;
        }
    }

    /**
     * The list always has this many rows, however many ads or promoted themes exist.
     */
    private static final int RECYCLER_AD_COUNT = 10;
    private boolean mStartedLoading = true;
    private boolean mFinishedLoading = false;
    private boolean mLoadingError = false;

    private MainActivity mActivity;
    private RecyclerView mRecycler;
    private NativeAdsManager mNativesManager;
    private NativesRecyclerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_apps, container, false);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = ((MainActivity) getActivity());

        // Runs before the adapter exists, so it only sets the flags; the adapter constructor's own
        // refresh then applies the error state to every row.
        onLoadingError();

        // Built after mActivity is set, because its constructor reads the custom settings through
        // mActivity.
        mAdapter = new NativesRecyclerAdapter();
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onAdsLoaded() {
        onFinishedLoading();
    }

    @Override
    public void onAdError(com.facebook.ads.AdError adError) {
        onLoadingError();
    }

    private void onStartedLoading() {
        mLoadingError = false;
        mStartedLoading = true;
        mFinishedLoading = false;
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    private void onFinishedLoading() {
        mLoadingError = false;
        mStartedLoading = false;
        mFinishedLoading = true;
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    private void onLoadingError() {
        mLoadingError = true;
        mStartedLoading = false;
        mFinishedLoading = false;
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    private class NativesRecyclerAdapter extends RecyclerView.Adapter<NativeViewHolder> {
        private View.OnClickListener goToItemListener;

        private final List<NativeRecyclerItem> mItems = new ArrayList<>();

        public NativesRecyclerAdapter() {
            // Promoted themes are handed out round-robin; with 3 themes the 10 rows get themes
            // 0,1,2,0,1,2,0,1,2,0. With no themes every placeholder stays null.
            CustomSettings settings = mActivity.getCustomSettings();
            int promotedThemeIdx = 0;
            for (int i = 0; i < RECYCLER_AD_COUNT; i++) {
                PromotedThemesResponse entry = null;
                if (settings != null && settings.promotedThemes != null && !settings.promotedThemes.isEmpty()) {
                entry = settings.promotedThemes.get(promotedThemeIdx % settings.promotedThemes.size());
                promotedThemeIdx++;
                }
                mItems.add(new NativeRecyclerItem(entry));
            }
            refresh();
        }

        public void refresh() {
            // Every row is reset on each call, so a row that held an ad loses it unless loading
            // has finished.
            for (final NativeRecyclerItem item : mItems) {
                item.error = mLoadingError;
                item.loading = mStartedLoading;
                item.nativeAd = null;

                // A manager with no unique ads leaves every row with a null ad, so rows fall
                // through to the loading or placeholder branch in onBindViewHolder.
                if (mFinishedLoading && mNativesManager.getUniqueNativeAdCount() > 0) {
                    item.nativeAd = mNativesManager.nextNativeAd();
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public NativeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.view_facebook_native, parent, false);
            return new NativeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(NativeViewHolder holder, int position) {
            final NativeRecyclerItem item = mItems.get(position);

            // All three areas are hidden first because holders are recycled; only the branch that
            // matches the row turns its views back on.
            holder.adRoot.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.placeHolder.setVisibility(View.GONE);

            // The branches are checked in order: an ad wins over loading, loading over the
            // placeholder, and a row with none of these stays blank.
            if (item.nativeAd != null) {
                NativeAd nativeAd = item.nativeAd;

                holder.adRoot.setVisibility(View.VISIBLE);
                // A holder that showed a placeholder had these hidden.
                holder.adChoicesContainer.setVisibility(View.VISIBLE);
                holder.adSubtitle.setVisibility(View.VISIBLE);
                holder.adMedia.setVisibility(View.VISIBLE);

                // Add the AdChoices icon
                com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(holder.itemView.getContext(), nativeAd);
                // The AdChoices view of an earlier bind is replaced.
                holder.adChoicesContainer.removeAllViews();
                holder.adChoicesContainer.addView(adChoicesView);
                holder.adMedia.setNativeAd(nativeAd);

                // Set the Text.
                holder.adCallToAction.setText(nativeAd.getAdCallToAction());
                holder.adTitle.setText(nativeAd.getAdTitle());
                holder.adSubtitle.setText(nativeAd.getAdSubtitle());

                // Download and display the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.adIcon);

                // Register the media and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(holder.itemView, Arrays.asList(new View[]{holder.adMedia, holder.adCallToAction}));
            }  else if (item.loading) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else if (item.error && item.placeholder != null) {

                // Fallback placeholder
                holder.placeHolder.setVisibility(View.VISIBLE);
                holder.adRoot.setVisibility(View.VISIBLE);
                // INVISIBLE instead of GONE keeps the space of the ad-only views, so the
                // placeholder row keeps the ad row's layout.
                holder.adChoicesContainer.setVisibility(View.INVISIBLE);
                holder.adSubtitle.setVisibility(View.INVISIBLE);
                holder.adMedia.setVisibility(View.INVISIBLE);

                // Clicking on promoted themes
                goToItemListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onPromoteThemeClicked(item.placeholder);
                    }
                };
                holder.adCallToAction.setOnClickListener(goToItemListener);
                holder.adCallToAction.setText(R.string.promoted_item_call_to_action);
                holder.placeHolder.setOnClickListener(goToItemListener);

                Picasso.with(holder.itemView.getContext()).load(item.placeholder.preview_image).into(holder.placeHolder);
                Picasso.with(holder.itemView.getContext()).load(item.placeholder.theme_icon).into(holder.adIcon);

                holder.adTitle.setText(item.placeholder.theme_name);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
