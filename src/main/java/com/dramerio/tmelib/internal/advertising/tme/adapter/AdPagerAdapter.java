package com.dramerio.tmelib.internal.advertising.tme.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Loops the pages of another adapter endlessly: page n shows the inner page n modulo its count.
 */
public class AdPagerAdapter extends PagerAdapter {
    private final PagerAdapter inner;

    public AdPagerAdapter(PagerAdapter inner) {
        this.inner = inner;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return inner.instantiateItem(container, position % inner.getCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        inner.destroyItem(container, position % inner.getCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return inner.isViewFromObject(view, object);
    }
}
