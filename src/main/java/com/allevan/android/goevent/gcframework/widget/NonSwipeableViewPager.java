package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page changes only from code, such as setCurrentItem; touch never changes the
 * page.
 */
public class NonSwipeableViewPager extends ViewPager {
    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false means touches are never intercepted from child views, so the pages still
     * receive their own touch events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never allow swiping to switch between pages
        return false;
    }

    /**
     * Returning false means the pager consumes no touch of its own, so no drag can move it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never allow swiping to switch between pages
        return false;
    }

    /**
     * Replaces the value of the ViewPager field named "mScroller" through reflection, so every scroll
     * lasts durationAnim milliseconds with the given interpolator.
     */
    public void customizeScrollAnimation(int durationAnim, Interpolator animInterpolator) {
        FixedDurationScroller fixedDurationScroller = new FixedDurationScroller(getContext(), animInterpolator,
                durationAnim);

        try {

            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");

            scrollerField.setAccessible(true);

            scrollerField.set(this, fixedDurationScroller);

        } catch (NoSuchFieldException e) {

            // A missing or inaccessible field is only logged, and nothing is replaced.
            e.printStackTrace();

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        }
    }

    public void customizeScrollAnimation(int durationAnim) {
        customizeScrollAnimation(durationAnim, new DecelerateInterpolator());
    }

    // allow the animation duration be customized.
    class FixedDurationScroller extends Scroller {

        private int duration = 0;

        public FixedDurationScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            this.duration = duration;
        }

        /**
         * The requested duration is ignored, so every page change takes the same time whatever its
         * distance.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

}
