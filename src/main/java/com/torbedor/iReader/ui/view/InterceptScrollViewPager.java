/*
 * Extends ViewPager with a switch that turns off touch paging: while it is off, neither touch
 * method intercepts or consumes any event. Both touch methods also treat an
 * IllegalArgumentException from ViewPager as "not handled". The two attach and detach overrides
 * only widen protected ViewGroup methods to public, so that other code can detach a page view and
 * attach it again.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose paging can be switched off, and whose pages may be detached and attached again
 * without being removed (the channel adapters keep their fragment views alive that way).
 */
public class InterceptScrollViewPager extends ViewPager {

    private boolean mCanScroll = true;

    public InterceptScrollViewPager(Context context) {
        super(context);
    }

    public InterceptScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public boolean isCanScroll() {
        return mCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off, no event is intercepted, so children still get their touches.
        if (!mCanScroll) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // 多指触摸时 ViewPager 可能取不到指针
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch to the parent instead of turning pages.
        if (!mCanScroll) {
            return false;
        }
        try {
            // Handled the same way as in onInterceptTouchEvent: the exception ends in "not
            // handled".
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void detachViewFromParent(View child) {
        // Public here only so that callers outside the view hierarchy can detach a page without
        // removing it.
        super.detachViewFromParent(child);
    }

    @Override
    public void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }
}
