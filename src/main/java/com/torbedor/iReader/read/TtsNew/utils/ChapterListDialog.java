/*
 * Builds a tabbed panel: a row of tab titles above a page area sized to 60% of the screen height.
 * setTabs rebuilds the title row from the TabBean list and opens the first tab. Tapping a title
 * calls select, which restyles every title and moves that tab's view into the page area.
 * getContentView hands the whole panel to whatever shows it, and release clears the page area and
 * drops the tab list and the context.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.TtsNew.bean.TabBean;

import java.util.ArrayList;

/**
 * 目录弹窗的内容：上面一排标签，下面显示选中标签的页
 */
public class ChapterListDialog {

    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFF999999;

    private Context context;
    private LinearLayout contentView;
    private LinearLayout tabBar;
    private FrameLayout pageContainer;
    /**
     * Never null: setTabs swaps null for an empty list, and release resets it to a new empty list.
     */
    private ArrayList<TabBean> tabs = new ArrayList<>();

    public ChapterListDialog(Context context) {
        this.context = context;
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);
        tabBar = new LinearLayout(context);
        tabBar.setGravity(Gravity.CENTER_VERTICAL);
        contentView.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        pageContainer = new FrameLayout(context);
        // A fixed pixel height, for example 1200 px on a display 2000 px tall, so switching tabs
        // never resizes the panel.
        int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f);
        contentView.addView(pageContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setTabs(ArrayList<TabBean> tabs) {
        // The list is kept as given rather than copied, so select reads the caller's list by
        // index.
        this.tabs = tabs == null ? new ArrayList<TabBean>() : tabs;
        tabBar.removeAllViews();
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < this.tabs.size(); i++) {
            // Copied into a final local so each click listener keeps its own position.
            final int index = i;
            TextView title = new TextView(context);
            title.setText(this.tabs.get(i).getTitle());
            title.setTextSize(16);
            title.setPadding(pad, pad, pad, pad);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            tabBar.addView(title);
        }
        // Always opens the first tab; with no tabs, select only clears the page area.
        select(0);
    }

    private void select(int index) {
        // Cleared first so that a tab without a view leaves the page area empty rather than
        // showing the previous page.
        pageContainer.removeAllViews();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            TextView title = (TextView) tabBar.getChildAt(i);
            title.setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
            title.setTypeface(i == index ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        // The titles are already restyled above, so a tab whose view is null is still highlighted,
        // over an empty page.
        if (index < 0 || index >= tabs.size() || tabs.get(index).getView() == null) {
            return;
        }
        View page = tabs.get(index).getView();
        // Detaches the page from any earlier parent, since a view can have only one parent.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        pageContainer.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return contentView;
    }

    public void release() {
        if (pageContainer != null) {
            pageContainer.removeAllViews();
        }
        // A fresh list rather than null, so the bounds check in select still works.
        tabs = new ArrayList<>();
        context = null;
    }
}
