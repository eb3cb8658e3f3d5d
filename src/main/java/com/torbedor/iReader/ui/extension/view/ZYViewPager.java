package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.ui.view.InterceptScrollViewPager;

/**
 * The app's ViewPager: paging can be switched off (setCanScroll), pages can be kept alive while
 * detached (see {@link InterceptScrollViewPager}).
 */
public class ZYViewPager extends InterceptScrollViewPager {

    public ZYViewPager(Context context) {
        super(context);
    }

    public ZYViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
