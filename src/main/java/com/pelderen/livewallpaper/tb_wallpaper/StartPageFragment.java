/*
 * Runs the start screen: a five-second countdown drives a ring progress bar and then calls the
 * host activity's Listener, which the Continue button can also call early. Alongside, it asks the
 * host activity to load a banner into banner_container; a ready banner is shown and may stretch
 * the countdown, and an error hides it. The timer lives in a static field shared by all instances,
 * so each lifecycle step cancels any earlier timer before starting or dropping one.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeBannerCallback;
import com.dramerio.tmelib.TmeBannerConfig;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class StartPageFragment extends Fragment {
    public static final int SECONDS_LOADING_TIME = 5;
    public static final int SECONDS_WAIT_AFTER_BANNER_LOAD = 2;
    /**
     * Static, so a timer started by an earlier instance is still reachable and gets cancelled by
     * the next one.
     */
    private static CountDownTimer mCountDownTimer = null;
    private Listener mListener;
    private RingProgressBar mRingProgressBar;
    /**
     * -1 until the first tick; afterwards, the time left on the running timer.
     */
    private long mMillisUntilFinished = -1L;
    /**
     * Counts down from 100 by one per tick; 100 means no tick has run yet.
     */
    private int progress = 100;

    public StartPageFragment() {
        Log.d("TBog", "StartPageFragment created");
    }

    public void onBannerReady() {
        final View v = getView();
        final ViewGroup bannerContainer = v != null ? (ViewGroup) v.findViewById(R.id.banner_container) : null;
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.VISIBLE);
            bannerContainer.invalidate();
            bannerContainer.requestLayout();

            // Before the first tick there is no remaining time to compare, so the countdown is
            // left alone.
            if (mMillisUntilFinished != -1L) {
                long secondsUntilFinished = TimeUnit.MILLISECONDS.toSeconds(mMillisUntilFinished);
                // toSeconds truncates, so 1500 ms left gives 1, which is under 2, and the timer is
                // replaced by a fresh 2000 ms one so the banner stays up at least two seconds;
                // 2500 ms left gives 2 and nothing changes.
                if(secondsUntilFinished < SECONDS_WAIT_AFTER_BANNER_LOAD) {
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    mCountDownTimer = new StartTimer(TimeUnit.SECONDS.toMillis(SECONDS_WAIT_AFTER_BANNER_LOAD));
                    mCountDownTimer.start();
                }
            }
        }
    }

    public void onBannerError() {
        final View v = getView();
        final ViewGroup bannerContainer = v != null ? (ViewGroup) v.findViewById(R.id.banner_container) : null;
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The Listener is optional; without it the countdown finishes and the button does nothing.
        if(getActivity() instanceof Listener) {
            mListener = (Listener)getActivity();
        }

        final View v = getView();
        final ViewGroup bannerContainer = v != null ? (ViewGroup) v.findViewById(R.id.banner_container) : null;
        // When the container exists, the host activity must be a TmeAppCompatActivity, or the cast
        // below throws ClassCastException.
        if(bannerContainer != null) {
            ((TmeAppCompatActivity)getActivity()).loadBanner(new TmeBannerConfig()
                    .setLocation(BaseMainActivity.LOCATION_BANNER_LOADER)
                    .setContainer(bannerContainer)
                    .setCallback(new BannerCallback(this)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_start_page, container, false);

        final Button btnCont = (Button) view.findViewById(R.id.btn_cont);
        btnCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if(mListener != null) {
                    mListener.onContinueFromStartPage();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRingProgressBar = (RingProgressBar) view.findViewById(R.id.progress_bar);

        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        // Only a fresh instance starts the timer; if the view is rebuilt after ticks have run,
        // progress is below 100 and no timer is restarted.
        if(progress == 100) {
            mRingProgressBar.setProgress(progress);
            mCountDownTimer = new StartTimer(TimeUnit.SECONDS.toMillis(SECONDS_LOADING_TIME));
            mCountDownTimer.start();
        }
    }


    @Override
    public void onDestroyView() {
        // The countdown is stopped along with the view, since onTick writes to the ring bar that
        // belongs to it.
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        mListener = null;

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    private class StartTimer extends CountDownTimer {
        public StartTimer(long millisInFuture) {
            // The tick interval is one hundredth of the duration, so 5000 ms ticks about every 50
            // ms, and about 100 ticks take progress from 100 toward 0.
            super(millisInFuture, millisInFuture/100);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            progress--;
            mMillisUntilFinished = millisUntilFinished;

            // The ring never drops below 1, even when a replacement timer keeps decrementing
            // progress past zero.
            mRingProgressBar.setProgress( Math.max(progress, 1) );
        }

        @Override
        public void onFinish() {
            if(mListener != null) {
                mListener.onContinueFromStartPage();
            }
        }
    }


    static class BannerCallback extends TmeBannerCallback {
        /**
         * Held weakly so a pending banner load does not keep a destroyed fragment reachable;
         * callbacks that arrive after it is collected are dropped.
         */
        final WeakReference<StartPageFragment> mFragment;

        BannerCallback(final StartPageFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onReady() {
            final StartPageFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.onBannerReady();
            }
        }

        @Override
        public void onError() {
            final StartPageFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.onBannerError();
            }
        }
    }


    public interface Listener {
        void onContinueFromStartPage();
    }
}
