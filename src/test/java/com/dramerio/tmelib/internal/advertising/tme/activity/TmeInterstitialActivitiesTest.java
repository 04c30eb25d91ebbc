package com.dramerio.tmelib.internal.advertising.tme.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dramerio.tmelib.R;
import com.dramerio.tmelib.internal.advertising.tme.cache.AdRepository;
import com.dramerio.tmelib.internal.advertising.tme.cache.CachedAd;
import com.facebook.ads.NativeAd;
import com.pelderen.livewallpaper.tb_wallpaper.AppTest;
import com.pelderen.livewallpaper.tb_wallpaper.Host;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The t-me ad screens, on ads whose title and click registration they can see. */
public class TmeInterstitialActivitiesTest extends AppTest {
    /** The title of the ad registered for clicks last. */
    private String registered;

    @After
    public void clearAds() {
        // The repository is a shared singleton, so ads added here would otherwise carry over into
        // later tests.
        AdRepository.getInstance().clear();
    }

    @Test
    public void theCarouselAndTheStackRegisterClicksForTheAdTheyShow() {
        for (final String title : new String[]{"A", "B", "C"}) {
            AdRepository.getInstance().add(new CachedAd(new NativeAd(RuntimeEnvironment.getApplication(), title) {
                // Each ad reports its own title and records that title when a view is registered
                // for its clicks.
                @Override
                public String getAdTitle() {
                    return title;
                }

                @Override
                public void registerViewForInteraction(View view) {
                    registered = title;
                }
            }, false));
        }
        assertShownAdRegistered(CustomInterstitialActivityCarousel.class, R.id.carousel_view);
        assertShownAdRegistered(CustomInterstitialActivityStack.class, R.id.flip_stack_view);
    }

    /** Opens the screen, then swipes to the next page, each time checking the ad its header shows takes the clicks. */
    private void assertShownAdRegistered(Class<? extends Activity> screen, int pagerId) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        TextView header = activity.findViewById(R.id.title);
        assertEquals(header.getText().toString(), registered);
        ViewPager pager = activity.findViewById(pagerId);
        pager.beginFakeDrag();
        // Dragging left by 60% of the width passes the halfway point, so the pager settles on the
        // next page.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // Lets the settle animation finish and the header change.
        Host.idle(1000);
        assertEquals(header.getText().toString(), registered);
    }
}
