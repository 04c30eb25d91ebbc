/*
 * Shows a single Facebook NativeAd taken from AdRepository.getNextAd each time the activity
 * resumes. It fills the icon, the texts, the call-to-action and either the cover image or a
 * MediaView, then registers the ad's views for clicks. Intent extras choose full-click mode and
 * whether a dismiss button appears. onStop broadcasts a finish intent and finishes, so one showing
 * lasts one visible session.
 */
package com.dramerio.tmelib.internal.advertising.tme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.dramerio.tmelib.TmeResources;
import com.dramerio.tmelib.internal.advertising.tme.cache.AdRepository;
import com.dramerio.tmelib.internal.advertising.tme.cache.CachedAd;

import java.util.ArrayList;
import java.util.List;

public class TmeAdsInterstitialActivity extends BaseInterstitialActivity
{
    @Override
    public int getLayoutId()
    {
        return TmeResources.LayoutIds.tme_ads_interstitial_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AdRepository adRepository = AdRepository.getInstance();
        // Each resume asks the repository for its next ad; with none, the activity finishes before
        // any view is touched.
        CachedAd cachedAd = adRepository.getNextAd();

        if (cachedAd == null) {
            Log.d("JORAN", "myAd = null");
            finish();
            return;
        }

        NativeAd nativeAd = cachedAd.getNativeAd();

        // One listener serves both the dismiss button and the close image.
        View.OnClickListener dismissAdClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        };


        boolean fullClickAd = getIntent().getBooleanExtra("com.jb.is_full_click_ad", false);
        boolean dismissButtonEnabled = getIntent().getBooleanExtra("com.jb.is_dismiss_ad_button", false);

        // With the extra false, the button keeps its layout visibility and gets no listener.
        if (dismissButtonEnabled) {
            Button dismissAdButton = (Button) findViewById(TmeResources.ViewIds.dismissAd);
            dismissAdButton.setVisibility(View.VISIBLE);
            dismissAdButton.setOnClickListener(dismissAdClickListener);
        }

        final ImageView coverimage = (ImageView) findViewById(TmeResources.ViewIds.coverimage);
        ImageView icon = (ImageView) findViewById(TmeResources.ViewIds.adicon);
        TextView titleView = (TextView) findViewById(TmeResources.ViewIds.title);
        TextView subtitleView = (TextView) findViewById(TmeResources.ViewIds.subtitle);
        Button btn_action = (Button) findViewById(TmeResources.ViewIds.button);
        MediaView mediaView = (MediaView) findViewById(TmeResources.ViewIds.mediaView);

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), icon);

        // The cached ad decides between a static cover image, with the MediaView hidden, and a
        // MediaView that renders the ad itself.
        if (!cachedAd.useMediaView()) {
            NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), coverimage);
            mediaView.setVisibility(View.GONE);
        }
        else {
            mediaView.setNativeAd(nativeAd);
        }

        btn_action.setText(nativeAd.getAdCallToAction());
        titleView.setText(nativeAd.getAdTitle());
        subtitleView.setText(nativeAd.getAdBody());

        // The star rating is only logged.
        if (nativeAd.getAdStarRating() != null) {
            Log.d("Joran", "getAdStarRating / " + nativeAd.getAdStarRating().getValue());
        }

        RelativeLayout mainRl = (RelativeLayout) findViewById(TmeResources.ViewIds.main);

        ImageView close = (ImageView) findViewById(TmeResources.ViewIds.close);
        close.setOnClickListener(dismissAdClickListener);

        // Drops any earlier registration of this ad's views, such as one from a previous resume,
        // before the new registration.
        nativeAd.unregisterView();

        List<View> clickableViews = new ArrayList<>();

        // In full-click mode the layout, texts and button are all clickable. Otherwise only the CTA
        // button triggers the ad.
        if (!fullClickAd) {
            clickableViews.add(btn_action);
        }
        else {
            clickableViews.add(mainRl);
            clickableViews.add(subtitleView);
            clickableViews.add(titleView);
            clickableViews.add(btn_action);
        }

        nativeAd.unregisterView();
        // mainRl is the ad's view, and the list limits which of its views respond to clicks.
        nativeAd.registerViewForInteraction(mainRl, clickableViews);
    }

    @Override
    protected void onStop()
    {
        Log.d("Interstitial", "TmeAdsActivity onStop");
        // Receivers of the finish intent hear of the close before the activity ends.
        sendBroadcast(new Intent("TmeAdsInterstitialActivityFinish"));
        super.onStop();
        // Finishing after the stop means the screen is not kept for a later return.
        finish();
    }
}
