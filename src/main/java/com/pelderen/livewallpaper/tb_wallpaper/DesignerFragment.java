package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page shown after the start page when the settings ask for it: the user goes on with ads or
 * removes them through billing. The host activity handles both choices.
 */
public class DesignerFragment extends Fragment {
    private Listener mListener;

    /**
     * The listener is taken here, after the views exist, so the click handlers check it for null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a host that implements Listener is called; with any other host both buttons do
        // nothing.
        if (getActivity() instanceof Listener) {
            mListener = (Listener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_designer, container, false);

        view.findViewById(R.id.btn_continue_with_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onContinueWithAds();
                }
            }
        });
        view.findViewById(R.id.btn_remove_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onContinueWithoutAds();
                }
            }
        });

        return view;
    }

    /**
     * The host activity implements this to act on the user's choice.
     */
    public interface Listener {
        void onContinueWithAds();

        void onContinueWithoutAds();
    }
}
