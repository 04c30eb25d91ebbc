package com.dramerio.tmelib.internal.advertising.tme.stack;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dramerio.tmelib.internal.advertising.tme.stack.interpolation.LinearInterpolator;

/**
 * A ViewPager that shows its pages as a stack of cards: the current page in front, the next ones
 * behind it, each smaller and peeking out a little further along the stack's orientation. A swipe
 * flips the front card away.
 */
public class FlippableStackView extends ViewPager {

    public FlippableStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stacks numberOfStacked pages behind the current one. Their scale goes from currentPageScale
     * down to topStackedScale; overlapFactor sets how far each peeks out (0 means not at all).
     */
    public void initStack(int numberOfStacked, StackOptions.Orientation orientation, float currentPageScale,
                          float topStackedScale, float overlapFactor, StackOptions.Gravity gravity) {
        setOffscreenPageLimit(numberOfStacked);
        // Reverse drawing order puts the pages with higher positions behind the current one.
        setPageTransformer(true, new StackTransformer(numberOfStacked, orientation, currentPageScale,
                topStackedScale, overlapFactor, gravity));
    }

    private static class StackTransformer implements PageTransformer {
        private final boolean vertical;
        private final StackOptions.Gravity gravity;
        private final LinearInterpolator scale;
        /** How far one stacked page peeks out, as a share of the page size. */
        private final float peek;

        StackTransformer(int numberOfStacked, StackOptions.Orientation orientation, float currentPageScale,
                         float topStackedScale, float overlapFactor, StackOptions.Gravity gravity) {
            this.vertical = orientation == StackOptions.Orientation.VERTICAL;
            this.gravity = gravity;
            this.scale = new LinearInterpolator(0, numberOfStacked, currentPageScale, topStackedScale);
            this.peek = (currentPageScale - topStackedScale) / numberOfStacked * overlapFactor / 2;
        }

        @Override
        public void transformPage(View page, float position) {
            float size = vertical ? page.getHeight() : page.getWidth();
            float anchor = gravity == StackOptions.Gravity.TOP ? 0 : gravity == StackOptions.Gravity.CENTER ? size / 2 : size;
            float pageScale = scale.interpolate(Math.max(position, 0));
            page.setScaleX(pageScale);
            page.setScaleY(pageScale);
            page.setPivotX(vertical ? page.getWidth() / 2f : anchor);
            page.setPivotY(vertical ? anchor : page.getHeight() / 2f);
            if (position <= 0) {
                // The front card, and the one flipping away, which fades out.
                page.setAlpha(1 + position);
                page.setTranslationX(0);
                page.setTranslationY(0);
                return;
            }
            // A stacked card: moved back from its place beside the front card to behind it.
            float offset = -position * peek * size;
            page.setAlpha(1);
            page.setTranslationX(-position * page.getWidth() + (vertical ? 0 : offset));
            page.setTranslationY(vertical ? offset : 0);
        }
    }
}
