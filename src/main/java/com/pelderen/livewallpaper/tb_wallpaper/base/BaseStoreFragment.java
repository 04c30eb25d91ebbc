/*
 * Shows a two-column grid of store items from a MoreAdapter, with the store type read from the
 * fragment arguments. A span lookup gives thumbnails one column and native ad rows the full width.
 * A static listener holds the StoreFragment only weakly and hands loaded native ads, or a load
 * error, to its adapter.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAdsManager;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpaper.tb_wallpaper.store.MoreAdapter;
import com.pelderen.livewallpaper.tb_wallpaper.store.StoreFragment;

import java.lang.ref.WeakReference;

public class BaseStoreFragment extends Fragment {

		public static final String ARG_STORE_TYPE = "StoreType";
		protected int mStoreType;
		protected MoreAdapter mAdapter;
		protected NativeAdsManager mNativesManager;

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Arguments must be set with ARG_STORE_TYPE before creation, and a missing key reads
			// as 0.
			final Bundle args = getArguments();
			mStoreType = args.getInt(ARG_STORE_TYPE);
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
			final View root = inflater.inflate(R.layout.fragment_store, container, false);

			// Two spans, so a thumbnail fills half a row and a native ad fills a whole row.
			final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
			layoutManager.setSpanSizeLookup(new StoreSpanSizeLookup());

			mAdapter = new MoreAdapter();

			final RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view_more);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(mAdapter);
			return root;
		}

		private class StoreSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

			@Override
			public  int getSpanSize(final int position) {
				final int viewType = mAdapter.getItemViewType(position);
				final int spanSize;
				switch (viewType) {
					case MoreAdapter.THUMBNAIL:
						spanSize = 1;
						break;
					case MoreAdapter.NATIVE:
						spanSize = 2;
						break;
					default:
						// Any other view type stops the layout, because its width is undefined.
						throw new IllegalStateException("at pos " + position);
				}
				return spanSize;
			}

		}

		public static class FacebookNativesListener implements NativeAdsManager.Listener {

			/**
			 * The weak reference lets the fragment be collected while ads are still loading, and
			 * callbacks that arrive after that are ignored.
			 */
			private final WeakReference<StoreFragment> mFragmentRef;

			public FacebookNativesListener(final StoreFragment fragment) {
				mFragmentRef = new WeakReference<>(fragment);
			}

			@Override
			public void onAdsLoaded() {
				final StoreFragment fragment = mFragmentRef.get();
				if (fragment != null) {
					fragment.mAdapter.onNativesLoadingFinished(fragment.mNativesManager);
				}
			}

			@Override
			public void onAdError(final com.facebook.ads.AdError adError) {
				final StoreFragment fragment = mFragmentRef.get();
				if (fragment != null) {
					fragment.mAdapter.onNativesLoadingError();
				}
			}

		}

}
