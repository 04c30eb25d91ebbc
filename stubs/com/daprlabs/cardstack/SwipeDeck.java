/*
 * Stand-in for the SwipeDeck widget: the adapter's views lie stacked with the first item on top; a
 * horizontal drag of the top card beyond a quarter of the deck's width swipes it away and shows the
 * next, a shorter one puts it back.
 */
package com.daprlabs.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public class SwipeDeck extends FrameLayout {
    private float downX;

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        removeAllViews();
        // The last child is drawn on top, so the cards are added from the last item to the first.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            addView(adapter.getView(i, null, this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View top = getChildAt(getChildCount() - 1);
        if (top == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(event.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) > getWidth() / 4f) {
                    removeView(top);
                } else {
                    top.setTranslationX(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                top.setTranslationX(0);
                return true;
        }
        return false;
    }
}
