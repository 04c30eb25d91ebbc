package com.dramerio.tmelib.internal.advertising.facebook;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.dramerio.tmelib.TmeResources;
import com.dramerio.tmelib.internal.advertising.AdvertisingConfig;
import com.dramerio.tmelib.internal.advertising.nativeads.AdFailure;
import com.dramerio.tmelib.internal.advertising.nativeads.BaseNativeAd;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeAdConfig;

import java.util.Arrays;
import java.util.List;

/**
 * Facebook native adapter. The ad's views are built only in show(), from the layout given as
 * layoutId.
 */
public class FacebookNative extends BaseNativeAd {
    private NativeAd nativeAd;
    private com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            // loadState is not set here. It becomes loaded only in show().
            listener.onLoaded(FacebookNative.this);
        }

        @Override
        public void onError(Ad ad, com.facebook.ads.AdError adError) {
            loadState = NativeLoadState.failed;
            listener.onLoadFailed(placementId, new AdFailure());
            Log.d("facebook", adError.getErrorMessage());
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdvertisingConfig.getInstance().onNativeClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    public FacebookNative(int layoutId, ViewGroup container, Activity activity, String placementId, int maxTimeout, NativeAdConfig config) {
        super("facebook", layoutId, container, activity, placementId, maxTimeout, config);
    }

    private void populateNativeAd() {

        // With attachToRoot true, inflate returns the container itself. The root is therefore
        // searched for across the container and all its children, including anything inflated
        // earlier.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, container, true).findViewById(TmeResources.ViewIds.tme_fb_native_root);

        // The icon, title, subtitle, content, call-to-action, media and AdChoices slots are optional.
        // Each is filled only if the layout contains it.
        ImageView adcIcon = (ImageView) root.findViewById(TmeResources.ViewIds.tme_fb_native_icon);
        if (adcIcon != null)
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adcIcon);

        TextView adcTitle = (TextView) root.findViewById(TmeResources.ViewIds.tme_fb_native_title);
        if (adcTitle != null)
            adcTitle.setText(nativeAd.getAdTitle());

        TextView adcSubtitle = (TextView) root.findViewById(TmeResources.ViewIds.tme_fb_native_subtitle);
        if (adcSubtitle != null)
            adcSubtitle.setText(nativeAd.getAdSubtitle());

        TextView adcContent = (TextView) root.findViewById(TmeResources.ViewIds.tme_fb_native_content);
        if (adcContent != null)
            adcContent.setText(nativeAd.getAdBody());

        Button adcCallToAction = (Button) root.findViewById(TmeResources.ViewIds.tme_fb_native_call_to_action);
        if (adcCallToAction != null)
            adcCallToAction.setText(nativeAd.getAdCallToAction());

        MediaView nativeAdMedia = (MediaView) root.findViewById(TmeResources.ViewIds.tme_fb_native_media);
        if (nativeAdMedia != null)
            nativeAdMedia.setNativeAd(nativeAd);

        ViewGroup adChoicesContainer = (ViewGroup) root.findViewById(TmeResources.ViewIds.tme_fb_native_ad_choices_container);
        if (adChoicesContainer != null) {
            com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(context, nativeAd, true);
            adChoicesContainer.addView(adChoicesView);
        }

        // Register the media view and the call-to-action button to listen for clicks.
        List<View> clickableViews = Arrays.asList(new View[]{nativeAdMedia, adcCallToAction});
        // If the layout has no media view or call-to-action button, this list holds a null entry.
        nativeAd.registerViewForInteraction(root, clickableViews);
    }

    @Override
    public void show() {
        // The state is set and the view detached before the new views are inflated.
        loadState = NativeLoadState.loaded;
        detach();
        populateNativeAd();
    }

    @Override
    public void load() {
        loadState = NativeLoadState.loading;
        nativeAd = new NativeAd(context, adUnitId);
        // Set a listener to get notified when ad was loaded, failed to load or clicked
        nativeAd.setAdListener(adListener);
        // Initiate a request to load the ad.
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }
}
