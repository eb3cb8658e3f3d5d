/*
 * A RecyclerView used as the banner pager that limits fling speed. fling passes each axis through
 * clampVelocity, which caps its magnitude at MAX_FLING_VELOCITY while keeping the sign, before the
 * normal RecyclerView fling runs.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 轮播 Pager
 */
public class BannerViewPager extends RecyclerView {

    /**
     * 处理 flingVelocity
     */
    private static final int MAX_FLING_VELOCITY = 3000;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerViewPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(clampVelocity(velocityX), clampVelocity(velocityY));
    }

    /**
     * For example, 5000 becomes 3000, -4500 becomes -3000, and 0 takes the else branch and stays
     * 0.
     */
    private int clampVelocity(int velocity) {
        if (velocity > 0) {
            return Math.min(velocity, MAX_FLING_VELOCITY);
        } else {
            return Math.max(velocity, -MAX_FLING_VELOCITY);
        }
    }
}
