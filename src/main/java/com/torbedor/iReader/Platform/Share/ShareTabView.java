/*
 * Horizontal row of four equal-width text tabs that highlights one selected index. A tap
 * highlights that tab and then calls the listener. Calling selectTab from code only changes the
 * colours.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分享卡片的样式选项卡：样式1 - 样式4
 */
public class ShareTabView extends LinearLayout {

    private static final int TAB_COUNT = 4;
    private static final int COLOR_SELECTED = 0xFFFF6A2B;
    private static final int COLOR_NORMAL = 0xFF888888;

    public interface OnTabSelectListener {
        void onTabSelected(int position);
    }

    private OnTabSelectListener mListener;
    /**
     * Starts at -1 so that the constructor's selectTab(0) passes the same-tab check and colours
     * the tabs.
     */
    private int mSelected = -1;

    public ShareTabView(Context context) {
        this(context, null);
    }

    public ShareTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < TAB_COUNT; i++) {
            // Each click lambda needs its own final copy of the loop index.
            final int position = i;
            TextView tab = new TextView(context);
            tab.setText("样式" + (i + 1));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // The listener fires even when the tapped tab is already selected, although selectTab
            // then changes nothing.
            tab.setOnClickListener(v -> {
                selectTab(position);
                if (mListener != null) {
                    mListener.onTabSelected(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the four tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(0);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /**
     * 只改变选中样式，不回调
     */
    public void selectTab(int position) {
        // Re-selecting the current tab is a no-op, and an index outside 0 to childCount-1 is
        // ignored.
        if (position == mSelected || position < 0 || position >= getChildCount()) {
            return;
        }
        mSelected = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
