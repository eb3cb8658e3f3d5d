/*
 * Scroller that makes every scroll take its own duration, 250 ms unless setZYDuration changes it,
 * so page changes last the same time whatever duration the caller asks for.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPager scroller with a fixed page-change duration (set into ViewPager's mScroller).
 */
public class ZYViewPagerScroller extends Scroller {

    /**
     * Milliseconds; read at each startScroll, so a change affects only scrolls started afterwards.
     */
    private int mDuration = 250;

    public ZYViewPagerScroller(Context context) {
        super(context);
    }

    public ZYViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setZYDuration(int duration) {
        mDuration = duration;
    }

    public int getZYDuration() {
        return mDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration, such as one a ViewPager computes, is ignored; both overloads
        // pass mDuration to the base Scroller.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
