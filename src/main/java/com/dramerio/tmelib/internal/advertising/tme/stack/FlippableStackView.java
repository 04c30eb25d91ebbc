package com.dramerio.tmelib.internal.advertising.tme.stack;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dramerio.tmelib.internal.advertising.tme.stack.interpolation.LinearInterpolator;

/**
 * A ViewPager that shows its pages as a stack of cards: the current page in front, the next ones
 * behind it, each smaller and peeking out a little further above it. A swipe flips the front
 * card away.
 */
public class FlippableStackView extends ViewPager {

    public FlippableStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stacks numberOfStacked pages behind the current one, vertically and centred (the only
     * orientation and gravity there are). Their scale goes from currentPageScale down to
     * topStackedScale; overlapFactor sets how far each peeks out (0 means not at all).
     */
    public void initStack(int numberOfStacked, StackOptions.Orientation orientation, float currentPageScale,
                          float topStackedScale, float overlapFactor, StackOptions.Gravity gravity) {
        setOffscreenPageLimit(numberOfStacked);
        // Reverse drawing order puts the pages with higher positions behind the current one.
        setPageTransformer(true, new StackTransformer(numberOfStacked, currentPageScale, topStackedScale, overlapFactor));
    }

    private static class StackTransformer implements PageTransformer {
        private final LinearInterpolator scale;
        /** How far one stacked page peeks out, as a share of the page height. */
        private final float peek;

        StackTransformer(int numberOfStacked, float currentPageScale, float topStackedScale, float overlapFactor) {
            this.scale = new LinearInterpolator(0, numberOfStacked, currentPageScale, topStackedScale);
            this.peek = (currentPageScale - topStackedScale) / numberOfStacked * overlapFactor / 2;
        }

        @Override
        public void transformPage(View page, float position) {
            float pageScale = scale.interpolate(Math.max(position, 0));
            page.setScaleX(pageScale);
            page.setScaleY(pageScale);
            page.setPivotX(page.getWidth() / 2f);
            page.setPivotY(page.getHeight() / 2f);
            if (position <= 0) {
                // The front card, and the one flipping away, which fades out.
                page.setAlpha(1 + position);
                page.setTranslationX(0);
                page.setTranslationY(0);
                return;
            }
            // A stacked card: moved back from its place beside the front card to behind it.
            page.setAlpha(1);
            page.setTranslationX(-position * page.getWidth());
            page.setTranslationY(-position * peek * page.getHeight());
        }
    }
}
