/*
 * Runs a step-by-step customize flow: each page button is registered by initPage, and a click
 * shows an interstitial and then calls selectPage once it closes. selectPage swaps the page's
 * fragment in through setFragment, rewrites the footer and restyles the buttons through
 * setActiveButton. The current and highest reached step indexes are static fields, so every
 * instance shares them, and both are saved to shared preferences. mButtonInfo must be given a list
 * before initPage or selectPage runs.
 */
package com.pelderen.livewallpaper.tb_wallpaper.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramerio.tmelib.TmeInterstitialCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.PageInfo;
import com.pelderen.livewallpaper.tb_wallpaper.PreviewFragment;
import com.pelderen.livewallpaper.tb_wallpaper.R;

import java.util.List;

public class BasePagerFragment extends Fragment {


	public static final String PREFERENCE_KEY_MAX_STEP = "max_step";
	public static final String PREFERENCE_KEY_CURRENT_STEP = "current_step";


	public static final String TAG = "Customize";
	public static final int FRAGMENT_DESTINATION_PAGE = R.id.fragment_customize_container;
	public static final int FRAGMENT_DESTINATION_ELEMENTS = R.id.fragment_customize_card_container;

	/**
	 * Static, so the step position survives a new fragment instance but is shared by all of them.
	 */
	protected static int mCurrentPageIdx = 0;
	protected static int mMaxPageIdx = 0;
	protected List<PageInfo> mButtonInfo;

	protected int mLastDestination = -1;

	protected BaseMainActivity mActivity;

	protected TextView mFooter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the furthest step reached, so earlier visits keep later buttons unlocked.
		mMaxPageIdx = Utils.getSharedPrefs(getContext()).getInt(PREFERENCE_KEY_MAX_STEP, 0);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_customize, container, false);

		if (root != null) {
			mFooter = Utils.castOrNull(root.findViewById(R.id.footer), TextView.class);
		}

		return root;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = (BaseMainActivity) getActivity();

	}

	/**
	 * Adds the page in call order, so the list index of each PageInfo is its step number; buttons
	 * start disabled and not clickable until setActiveButton unlocks them.
	 */
	protected void initPage(final PageInfo info) {
		mButtonInfo.add(info);

		final View btn = findViewById(info.getResId());
		btn.setVisibility(View.VISIBLE);
		if (btn != null) {
			btn.setEnabled(false);
			btn.setClickable(false);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The page switch waits until the interstitial is closed.
					mActivity.showInterstitial(info.getInterstitialLocation(), new TmeInterstitialCallback() {
						@Override
						public void onClosed() {
							selectPage(info);
						}
					});
				}
			});
		} else {
			throw new IllegalStateException("invalid button for " + info.getInterstitialLocation());
		}
	}


	protected void selectPage(final PageInfo info) {

		if (info != null) {
			setFragment(info.getFragmentClass(), info.getDestination());

			if (mFooter != null) {
				// The footer string resource is formatted with the 1-based step number; for
				// example, the third registered page gets 3.
				final String footerTpl = getResources().getString(info.getFooterTextId(), mButtonInfo.indexOf(info) + 1);
				final Spanned footer;
				// On API 24 and above the flags overload is required, and the older
				// single-argument form is used below that.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					footer = Html.fromHtml(footerTpl, Html.FROM_HTML_MODE_COMPACT);
				} else {
					footer = Html.fromHtml(footerTpl);
				}
				mFooter.setText(footer);
			}

			setActiveButton(findViewById(info.getResId()));

			mCurrentPageIdx = mButtonInfo.indexOf(info);
			// Keeps the highest index ever selected; for example, current 3 with max 1 gives max
			// 3, and going back to 0 leaves it at 3.
			mMaxPageIdx = (mCurrentPageIdx > mMaxPageIdx) ? mCurrentPageIdx : mMaxPageIdx;

			Utils.getSharedPrefs(getContext())
					.edit()
					.putInt(PREFERENCE_KEY_CURRENT_STEP, mCurrentPageIdx)
					.putInt(PREFERENCE_KEY_MAX_STEP, mMaxPageIdx)
					.apply();
		}
	}


	protected void setFragment(final Class<?> cls, final int destId) {

		// A destination that cannot be filled yet is first wrapped in a PreviewFragment placed in
		// the page container. For example, with no earlier destination, an elements request shows
		// a preview, and the next elements request then goes straight into the card container.
		if (!canSetDirectly(destId)) {
			final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.replace(FRAGMENT_DESTINATION_PAGE, PreviewFragment.newInstance(cls), PreviewFragment.FRAGMENT_TAG);
			fragmentTransaction.commit();
			mLastDestination = destId;
		} else {
			// dynamically create fragment from class
			Fragment fragment = null;
			try {
				// Needs a public no-argument constructor; if creation fails the error is logged
				// and nothing is replaced.
				fragment = (Fragment) cls.getConstructor().newInstance();
			} catch (final Exception e) {
				Log.e(TAG, "create fragment from " + "fragmentClass", e);
			}
			if (fragment != null) {
				FragmentTransaction fragmentTransaction;

				// switch between elements and the page fragment
				if (destId == FRAGMENT_DESTINATION_ELEMENTS) {
					// The elements container is reached through the manager of the preview
					// fragment.
					final Fragment previewFragment = getChildFragmentManager().findFragmentByTag(PreviewFragment.FRAGMENT_TAG);
					// The tag must belong to a PreviewFragment, otherwise the elements container
					// cannot be reached.
					if (previewFragment instanceof PreviewFragment) {
						fragmentTransaction = previewFragment.getFragmentManager().beginTransaction();
					} else {
						throw new IllegalStateException("Found wrong fragment with tag");
					}
				} else {
					fragmentTransaction = getChildFragmentManager().beginTransaction();
				}

				// put the fragment created from the button into the container
				fragmentTransaction.replace(destId, fragment);
				fragmentTransaction.commit();
				mLastDestination = destId;
			}
		}
	}

	/**
	 * The page container is always direct, and another destination is direct only when it matches
	 * the last one filled.
	 */
	protected boolean canSetDirectly(final int destId) {

		if (mLastDestination == -1) {
			return destId == FRAGMENT_DESTINATION_PAGE;
		} else {
			return destId == FRAGMENT_DESTINATION_PAGE || mLastDestination == destId;
		}

	}


	/**
	 * Enlarges and enables the active button and leaves earlier steps clickable. The button right
	 * after the active one is enabled and wired to the next button, and the next button is hidden
	 * when nothing follows the active one.
	 */
	protected void setActiveButton(final View btn) {
		Button nextButton = null;

		for (int i = 0; i < mButtonInfo.size(); i++) {
			final int resId = mButtonInfo.get(i).getResId();
			final PageInfo info = mButtonInfo.get(i);

			final View it = findViewById(resId);

			if (it != null) {
				if (it == btn) {
					it.setClickable(false);
					// The analytics event fires only the first time a step is reached, while its
					// button is still disabled.
					if (!it.isEnabled()) {
						Analytics.tagEvent(info.getAnalyticsEvent());
					}
					it.setEnabled(true);
					setViewSize(it, R.dimen.round_page_btn_size_current);

					nextButton = Utils.castOrNull(findViewById(R.id.btn_next), Button.class);
					if (nextButton != null) {
						nextButton.setVisibility(View.VISIBLE);
						nextButton.setText(R.string.btn_next);
					}

				} else {
					setViewSize(it, R.dimen.round_page_btn_size);

					// Steps up to the furthest one reached stay enabled, and later ones are
					// locked.
					if (i <= mMaxPageIdx) {
						it.setEnabled(true);
					} else {
						it.setEnabled(false);
					}

					// nextButton is non-null only for the first button after the active one;
					// clearing it keeps later buttons from being linked.
					if (nextButton != null) {
						nextButton.setEnabled(true);
						nextButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								it.callOnClick();
							}
						});
						it.setEnabled(true);
						nextButton = null;
					}

					it.setClickable(it.isEnabled());
				}
			}
		}

		if (nextButton != null) {
			nextButton.setEnabled(false);
			nextButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns false after stepping back one page, and true on the first page so the caller can
	 * handle the back press itself.
	 */
	public boolean customOnBackPressed() {
		if (mCurrentPageIdx > 0) {
			selectPage(mButtonInfo.get(mCurrentPageIdx - 1));
			return false;
		}
		return true;
	}


	protected void setViewSize(final View view, final int sizeResId) {
		final ViewGroup.LayoutParams params = view.getLayoutParams();
		final int size = view.getContext().getResources().getDimensionPixelSize(sizeResId);
		// Layout params are only reassigned when the size actually changes, which avoids a
		// needless relayout.
		if (params.width != size || params.height != size) {
			params.width = size;
			params.height = size;
			view.setLayoutParams(params);
		}
	}

	protected View findViewById(final int viewResId) {
		final View v = getView();
		// Returns null before the view exists or after it is destroyed.
		return v != null ? v.findViewById(viewResId) : null;
	}

}
