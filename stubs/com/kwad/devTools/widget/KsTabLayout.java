// Stand-in for the Kuaishou ad SDK debug tool's tab strip (the tool is not shipped): one text tab per title, following the pager.
package com.kwad.devTools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class KsTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    /** Tab titles. */
    public final List<String> a = new ArrayList<>();
    /** The pager the tabs follow. */
    public ViewPager b;

    public KsTabLayout(Context context) {
        super(context);
    }

    public KsTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rebuilds the tabs from the titles. */
    public void a() {
        removeAllViews();
        for (int index = 0; index < a.size(); index++) {
            final int page = index;
            TextView tab = new TextView(getContext());
            tab.setText(a.get(index));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> {
                if (b != null) {
                    b.setCurrentItem(page);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        onPageSelected(b == null ? 0 : b.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setSelected(index == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
