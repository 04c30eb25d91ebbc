/*
 * Defines the six customize steps in order and picks the step to show whenever the pager resumes.
 * The list order sets the page indices used by the base class, and a page can be preselected by
 * storing its footer text id in shared preferences.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.base.BasePagerFragment;

import java.util.ArrayList;

public class PagerFragment extends BasePagerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rebuilt each time the activity is created, so the indices 0 to 5 always follow this
        // order.
        mButtonInfo = new ArrayList<>();
        initPage(new PageInfo(R.id.btn_page1, CustomizeWallpaper.class, R.id.fragment_customize_card_container, BaseMainActivity.LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_1, R.string.txt_step_bkg, Analytics.Event.REACHED_STEP_1));
        initPage(new PageInfo(R.id.btn_page2, CustomizeAutoParticle.class, R.id.fragment_customize_card_container, BaseMainActivity.LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_2, R.string.txt_step_shape, Analytics.Event.REACHED_STEP_2));
        initPage(new PageInfo(R.id.btn_page3, CustomizeHue.class, R.id.fragment_customize_card_container, BaseMainActivity.LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_3, R.string.txt_step_hue, Analytics.Event.REACHED_STEP_3));
        initPage(new PageInfo(R.id.btn_page4, CustomizeInteraction.class, R.id.fragment_customize_card_container, BaseMainActivity.LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_4, R.string.txt_step_touch, Analytics.Event.REACHED_STEP_4));
        // The last two steps go into the full container, while the first four go into the card
        // container.
        initPage(new PageInfo(R.id.btn_page5, ApplyWallpaper.class, R.id.fragment_customize_container, BaseMainActivity.LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_5, R.string.txt_step_apply, Analytics.Event.REACHED_STEP_5));
        initPage(new PageInfo(R.id.btn_page6, OtherApps.class, R.id.fragment_customize_container, BaseMainActivity.LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_6, R.string.txt_step_ad, Analytics.Event.REACHED_STEP_6));
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = Utils.getSharedPrefs(getContext());
        String key = getString(R.string.key_select_page_txt_id);
        int pageTextId = prefs.getInt(key, -1);

        // -1 means no page was requested, and the current page is kept.
        if (pageTextId != -1) {
            for (int i = 0; i < mButtonInfo.size(); i++) {
                // For example, a stored R.string.txt_step_hue matches index 2 and selects
                // CustomizeHue; an id with no match leaves mCurrentPageIdx unchanged.
                if (mButtonInfo.get(i).getFooterTextId() == pageTextId) {
                    mCurrentPageIdx = i;
                    break;
                }
            }

            // The request is cleared after it is read, so it applies to one resume only.
            prefs.edit().putInt(key, -1).apply();
        }

        selectPage(mButtonInfo.get(mCurrentPageIdx));
    }

    public void selectNextPage() {
        // The caller must not be on the last page, since index mCurrentPageIdx + 1 must exist in
        // mButtonInfo.
        selectPage(mButtonInfo.get(mCurrentPageIdx + 1));
    }
}
