package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off while a control inside it is dragged (e.g. the
 * brightness seek bar). The switch is shared by all pagers and turns itself back on when the
 * touch that was going on ends.
 */
public class IreaderViewPager extends ViewPager {

    private static boolean sIsEnable = true;

    public IreaderViewPager(Context context) {
        super(context);
    }

    public IreaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setIsEnable(boolean enable) {
        sIsEnable = enable;
    }

    public static boolean isEnable() {
        return sIsEnable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            sIsEnable = true;
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!sIsEnable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sIsEnable) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
