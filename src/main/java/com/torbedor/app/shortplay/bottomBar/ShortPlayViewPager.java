package com.torbedor.app.shortplay.bottomBar;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.ui.view.InterceptScrollViewPager;

/**
 * Pager of the short play tabs; the pages are fragment views attached by ShortPlayAdapter.
 */
public class ShortPlayViewPager extends InterceptScrollViewPager {

    public ShortPlayViewPager(Context context) {
        super(context);
    }

    public ShortPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
