/*
 * Shows every ad in the shared AdRepository as a carousel of Facebook NativeAd cover images.
 * onResume copies the repository's ads into a list and binds one ad's icon, texts and
 * call-to-action to fixed header views. It then hands a PagerAdapter, wrapped in AdPagerAdapter,
 * to an auto-scrolling CarouselViewPager. Each page selection rebinds the header and the click
 * registration to the ad at that page modulo the list size. onStop saves a 'seenAds' preference,
 * broadcasts a finish intent and ends the activity.
 */
package com.dramerio.tmelib.internal.advertising.tme.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.dramerio.tmelib.TmeResources;
import com.dramerio.tmelib.internal.advertising.tme.adapter.AdPagerAdapter;
import com.dramerio.tmelib.internal.advertising.tme.cache.AdRepository;
import com.dramerio.tmelib.internal.advertising.tme.cache.CachedAd;
import com.dramerio.tmelib.internal.advertising.tme.carousel.CarouselViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomInterstitialActivityCarousel extends BaseInterstitialActivity
{
    private RelativeLayout mainLayout;
    private CarouselViewPager carouselPager;
    private Button ctaButton;
    private Button dismissButton;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean fullClickAd;
    private View.OnClickListener closeListener;
    private View.OnClickListener ctaClickListener;
    private PagerAdapter adapter;

    /**
     * Filled in onResume and shared with CarouselAdapter, so the adapter sees the same ads in the
     * same order as the page listener.
     */
    private List<NativeAd> ads = new ArrayList<>();
    private int pageChangeCount = 1;

    @Override
    public int getLayoutId()
    {
        return TmeResources.LayoutIds.activity_custom_interstitial_carousel;
    }

    /**
     * Rebinds the fixed header views to one ad and moves the click registration to it; called for
     * the first ad in onResume and again on each page selection.
     */
    public void bindAd(NativeAd ad)
    {
        ImageView icon = (ImageView) findViewById(TmeResources.ViewIds.adicon);
        TextView titleView = (TextView) findViewById(TmeResources.ViewIds.title);
        TextView subtitleView = (TextView) findViewById(TmeResources.ViewIds.subtitle);

        ctaButton.setText(ad.getAdCallToAction());
        titleView.setText(ad.getAdTitle());
        subtitleView.setText(ad.getAdBody());

        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), icon);
        bindClickListeners(ad, mainLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Listeners and views must exist before onResume binds them; views are looked up once here
        // and reused by every bind.
        initListeners();
        findViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AdRepository adRepository = AdRepository.getInstance();

        // An empty repository finishes at once; otherwise ads.get(0) below would fail.
        if (adRepository.getAds().size() == 0) {
            finish();
            return;
        }

        // A resume without a stop in between fills the list anew rather than appending to it.
        ads.clear();
        // Each ad is appended and the list rotated right by one, which keeps it in reverse
        // repository order: A, B, C gives [C, B, A], so the bind below shows the repository's
        // first ad.
        for (CachedAd cachedAd : adRepository.getAds()) {
            NativeAd nativeAd = cachedAd.getNativeAd();
            //Check if the Ad is null
            if (nativeAd == null) {
                // A missing NativeAd ends the activity before anything is bound or the carousel is
                // set up.
                finish();
                return;
            }

            ads.add(nativeAd);
            Collections.rotate(ads, 1);
        }

        // Read on every resume, before the bind below uses fullClickAd.
        fullClickAd = getIntent().getBooleanExtra("com.jb.is_full_click_ad", false);
        boolean dismissButtonEnabled = getIntent().getBooleanExtra("com.jb.is_dismiss_ad_button", false);

        if (dismissButtonEnabled) {
            dismissButton.setVisibility(View.VISIBLE);
        }

        //If more than one Ad is loaded, bind the last one, otherwise the only one
        if (ads.size() > 1) {
            bindAd(ads.get(ads.size() - 1));
        }
        else {
            bindAd(ads.get(0));
        }

        // A new adapter over the same list is built on each resume and wrapped in AdPagerAdapter
        // before it reaches the pager.
        CarouselAdapter carouselAdapter = new CarouselAdapter(this, ads);
        adapter = new AdPagerAdapter(carouselAdapter);
        setupCarousel();
    }

    @Override
    protected void onStop()
    {
        // Stores the number of ads in the list as 'seenAds', whatever the number of page changes.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("seenAds", ads.size()).commit();
        sendBroadcast(new Intent("TmeAdsInterstitialActivityFinish"));
        super.onStop();
        // Finishing after the stop means leaving the screen ends the activity instead of keeping
        // it for a later return.
        finish();
    }

    private void initListeners()
    {
        closeListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        };

        ctaClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks forwarded from the clickable view count as a click on the call-to-action
                // button.
                performAdClick(ctaButton);
            }
        };

        pageChangeListener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int i)
            {
                //The page index can grow past the number of ads, so wrap it
                i = i % ads.size();
                NativeAd ad = ads.get(i);
                bindAd(ad);
                ++pageChangeCount;
            }
        };
    }

    private void findViews()
    {
        mainLayout = (RelativeLayout) findViewById(TmeResources.ViewIds.main);
        ctaButton = (Button) findViewById(TmeResources.ViewIds.button);
        dismissButton = (Button) findViewById(TmeResources.ViewIds.dismissAd);
        carouselPager = (CarouselViewPager) findViewById(TmeResources.ViewIds.carousel_view);
    }

    private void setupCarousel()
    {
        carouselPager.setPageMargin((int) getResources().getDimension(TmeResources.DimenIds.carousel_margin));
        // The interval and the scroll-duration factor are passed to CarouselViewPager as they are.
        carouselPager.setInterval(1000L);
        carouselPager.setAutoScrollDurationFactor(15.0);
        carouselPager.setAdapter(adapter);
        // Starts on the page of the ad bound above.
        carouselPager.setCurrentItem(ads.size() - 1);
        carouselPager.startAutoScroll();
        // Removing before adding keeps a single listener across repeated resumes; two would bind
        // each selection twice.
        carouselPager.removeOnPageChangeListener(pageChangeListener);
        carouselPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * In full-click mode the SDK registers only the CTA button, and the given view forwards its
     * clicks to it; otherwise the whole main layout is registered. The dismiss button and close
     * image always finish the activity. This is called with mainLayout from bindAd and with each
     * page's cover image, so the latest call decides the registration.
     */
    private void bindClickListeners(NativeAd ad, View clickableView)
    {
        if (fullClickAd) {
            ad.registerViewForInteraction(ctaButton);
            clickableView.setOnClickListener(ctaClickListener);
        }
        else {
            ad.registerViewForInteraction(mainLayout);
        }

        // Looked up again here, shadowing the field that holds the same view.
        Button dismissButton = (Button) findViewById(TmeResources.ViewIds.dismissAd);
        dismissButton.setOnClickListener(closeListener);

        ImageView closeImage = (ImageView) findViewById(TmeResources.ViewIds.iv_close);
        closeImage.setOnClickListener(closeListener);
    }

    /**
     * One page per ad, showing its cover image; it holds the activity's list, so getCount follows
     * that list.
     */
    private class CarouselAdapter extends PagerAdapter
    {
        Context context;
        List<NativeAd> ads;

        CarouselAdapter(Context con, List<NativeAd> nativeAds)
        {
            context = con;
            ads = nativeAds;
        }

        @Override
        public int getCount()
        {
            return ads.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View carouselItem = LayoutInflater.from(context).inflate(TmeResources.LayoutIds.carousel_item, container, false);
            NativeAd currentAd = ads.get(position);

            ImageView coverImage = (ImageView) carouselItem.findViewById(TmeResources.ViewIds.cover_image);
            NativeAd.downloadAndDisplayImage(currentAd.getAdCoverImage(), coverImage);
            // Pages are also built beside the visible one, so the click handlers stay with the ad
            // of the current page.
            bindClickListeners(ads.get(carouselPager.getCurrentItem() % ads.size()), coverImage);
            container.addView(carouselItem);
            return carouselItem;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view)
        {
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // instantiateItem returns the page view itself, so a page matches its key by identity.
            return arg0 == arg1;
        }
    }

}
