/*
 * Fragment screen that runs a timed, purely cosmetic progress bar from 0 to 100. Once the bar
 * fills, it tells the hosting activity and shows an apply button that opens the system live
 * wallpaper picker. onActivityCreated captures the activity as a Listener and starts the progress
 * loop. The loop reposts itself on mProgress every 50 ms until it reaches the maximum, then calls
 * showApplyButton, whose click handler calls applyTheme.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.ApplyApp;
import com.pelderen.livewallpaper.wallpapers.WallpaperService;

public class ApplyWallpaper extends ApplyApp {

    /**
     * Hosting activity, captured in onActivityCreated when it implements Listener; it is notified
     * once the progress bar has filled.
     */
    private Listener mListener;

    /**
     * Kept in a field so the runnable can repost itself by reference on each tick.
     */
    private Runnable mIncreaseProgress;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof Listener) {
            mListener = (Listener) getActivity();
        }

        startFakeProgress();
    }

    @Override
    public void applyTheme() {
        Intent wallpaperPicker = new Intent();
        // API 16 and above can preselect this app's WallpaperService in the picker; older versions
        // only get the generic live wallpaper chooser, where the user has to find it.
        if(Build.VERSION.SDK_INT > 15) {
            wallpaperPicker.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            wallpaperPicker.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(getActivity(), WallpaperService.class));

        } else {
            wallpaperPicker.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
        }
        // Started from the activity rather than the fragment, so the result for request code 101
        // is delivered to the activity's onActivityResult.
        getActivity().startActivityForResult(wallpaperPicker, 101);
    }


    private void startFakeProgress() {
        // Max is 100, so each tick adds one percent: 100 ticks at 50 ms fill the bar in about 5
        // seconds, and one more tick, seeing progress equal to max, shows the button.
        mProgress.setProgress(0);
        mProgress.setSecondaryProgress(100);
        mProgress.setMax(100);

        mIncreaseProgress = new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                View view = getView();

                // Ends the loop without reposting once the fragment is detached or its view is
                // destroyed, so later ticks never touch a dead view.
                if (activity == null || view == null) {
                    return;
                }

                int pos = mProgress.getProgress();
                int max = mProgress.getMax();
                if (pos >= max) {
                    showApplyButton();
                } else {
                    mProgress.setProgress(pos + 1);
                    // pos + 1 is the new progress value, and because max is 100 it doubles as the
                    // percent shown.
                    TextView progressText = Utils.castOrNull(view.findViewById(R.id.progress_text), TextView.class) ;
                    if(progressText != null) progressText.setText(
                            activity.getResources().getString(R.string.progressbar_percent, pos + 1));
                    mProgress.postDelayed(mIncreaseProgress, 50);
                }
            }
        };

        mProgress.postDelayed(mIncreaseProgress, 50);
    }

    private void showApplyButton() {
        View view = getView();
        if (view == null) {
            return;
        }

        mListener.onWallpaperConfigured(this);

        CardView cv = (CardView) view.findViewById(R.id.top_card);
        cv.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));

        view.findViewById(R.id.progress_layout).setVisibility(View.INVISIBLE);

        applyBtn.setVisibility(View.VISIBLE);
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.tagEvent(Analytics.Event.CLICKED_APPLY_WALLPAPER);
                applyTheme();
            }
        });
    }

    public interface Listener {
        void onWallpaperConfigured(ApplyApp fragment);
    }
}
