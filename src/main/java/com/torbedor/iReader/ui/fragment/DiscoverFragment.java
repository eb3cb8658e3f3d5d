/*
 * Renders the discover list from the presenter as stacked rows inside a scroll view. showDiscover
 * rebuilds every row from scratch on each call and asks the presenter whether each entry's focus
 * still counts as news. A tap hands the entry to the presenter and clears that row's dot at once.
 * resetView scrolls back to the top.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DiscoverPresenter;
import com.torbedor.iReader.ui.view.discover.DiscoverItemLineView;

/**
 * The discover page: one row per entry of the server's discover list (icon, title, note, red
 * point while the entry has news); a tap opens the entry.
 */
public class DiscoverFragment extends BaseFragment<DiscoverPresenter> {

    private ScrollView mScrollView;
    private LinearLayout mListLayout;

    public DiscoverFragment() {
        setPresenter(new DiscoverPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScrollView = new ScrollView(getActivity());
        mScrollView.setBackgroundColor(0xFFF3F3F3);
        mListLayout = new LinearLayout(getActivity());
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        mScrollView.addView(mListLayout);
        return mScrollView;
    }

    /** 显示发现页的条目 */
    public void showDiscover(DiscoverData data) {
        if (mListLayout == null || data == null) {
            return;
        }
        // Old rows are removed, so a repeated call replaces the list rather than appending to it.
        mListLayout.removeAllViews();
        // This is one dp in pixels, used as a bottom margin so the grey scroll background shows as
        // a thin line between white rows; a density of 2.75, for example, truncates to 2 px.
        int divider = (int) getResources().getDisplayMetrics().density;
        for (final LineItemData item : data.items) {
            if (item == null) {
                continue;
            }
            final DiscoverItemLineView row = new DiscoverItemLineView(getActivity());
            row.setBackgroundColor(0xFFFFFFFF);
            row.setTitle(item.title);
            // An entry without focus never shows news; otherwise the presenter decides, using the
            // entry's red-point key and its focus.
            boolean news = item.focus != null && mPresenter.hasRedPoint(mPresenter.getRedPointKey(item), item.focus);
            // While news is shown, a non-empty focus text replaces the entry's own description.
            row.setDescription(news && item.focus != null && !TextUtils.isEmpty(item.focus.desc) ? item.focus.desc : item.desc);
            row.showRedDot(news);
            row.loadImage(item.icon);
            row.setItemListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.onItemClick(item);
                    // The dot is cleared on this row only; the list is not rebuilt.
                    row.clearRedDot();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = divider;
            mListLayout.addView(row, lp);
        }
    }

    /** 回到顶部（再次点击 tab 时） */
    public void resetView() {
        if (mScrollView != null) {
            mScrollView.smoothScrollTo(0, 0);
        }
    }
}
