package com.dramerio.tmelib.internal.advertising.tme.carousel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves on to the next page by itself: each page stays for the interval, then
 * slides over in the pager's own scroll time stretched by the duration factor.
 */
public class CarouselViewPager extends ViewPager {
    private long interval;
    /** The time of the last page scroll, in ms. */
    private int scrollDuration;

    private final Runnable scrollToNext = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1, true);
            postDelayed(this, scrollDuration + interval);
        }
    };

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** Stretches the pager's page scroll time; ViewPager keeps its Scroller private. */
    public void setAutoScrollDurationFactor(final double factor) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    scrollDuration = (int) (duration * factor);
                    super.startScroll(startX, startY, dx, dy, scrollDuration);
                }
            });
        } catch (ReflectiveOperationException e) {
            Log.d("CarouselViewPager", "scroll time not stretched: " + e);
        }
    }

    public void startAutoScroll() {
        removeCallbacks(scrollToNext);
        postDelayed(scrollToNext, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollToNext);
        super.onDetachedFromWindow();
    }
}
