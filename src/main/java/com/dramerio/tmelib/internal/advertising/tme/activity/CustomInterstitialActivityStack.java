/*
 * Shows every ad in the shared AdRepository as a vertical FlippableStackView of Facebook NativeAd
 * cover cards. onResume copies the repository's ads into a list and binds one ad's icon, texts and
 * call-to-action to fixed header views. It then hands a PagerAdapter, wrapped in AdPagerAdapter,
 * to the stack. Each card selection rebinds the header and the click registration to the selected
 * ad and counts the change. onStop saves that count as 'seenAds', broadcasts a finish intent and
 * ends the activity.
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
import com.dramerio.tmelib.internal.advertising.tme.stack.FlippableStackView;
import com.dramerio.tmelib.internal.advertising.tme.stack.StackOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomInterstitialActivityStack extends BaseInterstitialActivity
{
    private RelativeLayout mainLayout;
    private FlippableStackView stackView;
    private Button ctaButton;
    private Button dismissButton;
    private boolean fullClickAd;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private View.OnClickListener dismissListener;
    private View.OnClickListener ctaClickListener;

    /**
     * Filled in onResume and shared with StackAdapter, so cards and the page listener index the
     * same list.
     */
    private List<NativeAd> ads = new ArrayList<>();
    /**
     * Starts at 1 for the card shown first and is not reset in onResume; onStop stores it as
     * 'seenAds'.
     */
    private int pageChangeCount = 1;

    @Override
    public int getLayoutId()
    {
        return TmeResources.LayoutIds.activity_custom_interstitial_stack;
    }

    /**
     * Rebinds the fixed header views to one ad and moves the click registration to it; used for
     * the first card and on each selection.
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

        // Listeners and views must exist before onResume binds them.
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
        // Each ad is appended and the list rotated left by one: A, B, C goes [A], [B, A], [A, C,
        // B], so the bind below shows B.
        for (CachedAd cachedAd : adRepository.getAds()) {
            NativeAd nativeAd = cachedAd.getNativeAd();
            //Check if the Ad is null
            if (nativeAd == null) {
                // A missing NativeAd ends the activity before anything is bound or the stack is
                // set up.
                finish();
                return;
            }

            ads.add(nativeAd);
            Collections.rotate(ads, -1);
        }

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
        // for the stack.
        StackAdapter stackAdapter = new StackAdapter(this, ads);
        AdPagerAdapter adPagerAdapter = new AdPagerAdapter(stackAdapter);

        // The stack gets one card per ad, vertical and centred; the three factors are passed as
        // they are.
        stackView.initStack(ads.size(), StackOptions.Orientation.VERTICAL, 0.9f, 0.7f, 2.0f, StackOptions.Gravity.CENTER);
        stackView.setAdapter(adPagerAdapter);
        // Starts on the card of the ad bound above.
        stackView.setCurrentItem(ads.size() - 1);
        // Attached after setCurrentItem, so the initial positioning is not counted in
        // pageChangeCount.
        stackView.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onStop()
    {
        // Example: the first card plus two selections stores 3.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("seenAds", pageChangeCount).commit();
        sendBroadcast(new Intent("TmeAdsInterstitialActivityFinish"));
        super.onStop();
        // Finishing after the stop means leaving the screen ends the activity instead of keeping
        // it for a later return.
        finish();

    }

    private void initListeners()
    {
        dismissListener = new View.OnClickListener()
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
                // Counts every selection, including returns to a card already seen.
                ++pageChangeCount;
            }
        };
    }

    private void findViews()
    {
        mainLayout = (RelativeLayout) findViewById(TmeResources.ViewIds.main);
        ctaButton = (Button) findViewById(TmeResources.ViewIds.button);
        dismissButton = (Button) findViewById(TmeResources.ViewIds.dismissAd);
        stackView = (FlippableStackView) findViewById(TmeResources.ViewIds.flip_stack_view);
    }

    /**
     * Full-click mode registers only the CTA button with the SDK and forwards the given view's
     * clicks to it; otherwise the main layout is registered. The close controls always finish the
     * activity. The latest call, from bindAd or from a card's instantiateItem, decides the
     * registration.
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
        dismissButton.setOnClickListener(dismissListener);

        ImageView closeImage = (ImageView) findViewById(TmeResources.ViewIds.iv_close);
        closeImage.setOnClickListener(dismissListener);
    }

    /**
     * One card per ad, showing its cover image; it holds the activity's list, so getCount follows
     * that list.
     */
    private class StackAdapter extends PagerAdapter
    {
        Context context;
        List<NativeAd> ads;

        StackAdapter(Context con, List<NativeAd> nativeAds)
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
            View stackItem = LayoutInflater.from(context).inflate(TmeResources.LayoutIds.stack_item, container, false);
            NativeAd currentAd = ads.get(position);
            ImageView coverImage = (ImageView) stackItem.findViewById(TmeResources.ViewIds.cover_image);
            NativeAd.downloadAndDisplayImage(currentAd.getAdCoverImage(), coverImage);
            // Cards are also built behind the front one, so the click handling stays with the ad
            // of the current card.
            bindClickListeners(ads.get(stackView.getCurrentItem() % ads.size()), coverImage);
            container.addView(stackItem);
            return stackItem;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view)
        {
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // instantiateItem returns the card view itself, so a card matches its key by identity.
            return arg0 == arg1;
        }
    }
}
