/*
 * Builds the catalog drawer from pages, tab labels and colours that callers hand in, before or
 * after build. Each setter stores its value and, once build has created the views, applies it at
 * once; build applies whatever was stored. The ViewPager adapter reads the caller's page views
 * live, and page swipes and tab taps keep the tab highlight in step through selectTab. Bottom
 * buttons pass their fixed ids to BottomClickListener. Download progress updates both the download
 * button label and InvalidateChapCacheProgress. Opening and closing slide the drawer horizontally,
 * while the dimmed rest of the window closes it when tapped.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.ui.chap.BottomClickListener;
import com.torbedor.iReader.read.ui.chap.ChapterUiUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog drawer of the reading page: it slides in from the left and holds pages (chapters,
 * ideas or bookmarks) under tabs, with the book name on top and, for online books, buttons for
 * chapter download (1) and note export (2) at the bottom.
 */
public class WindowUIChapList extends AbsWindow {

    /**
     * Told how far a chapter download has got (percent), so visible rows can redraw.
     */
    public interface InvalidateChapCacheProgress {
        void onProgress(int progress);
    }

    /** First visible row and its offset of the bookmark list, kept while the app runs. */
    public static int gMarkLastIndex;
    public static int gMarkLastOffset;

    private final AbstractBook book;
    /**
     * Used as the drawer's width when positive; zero or less makes the drawer fill the window
     * width.
     */
    private final int drawerWidth;
    private final int drawerHeight;
    /**
     * Fixed at construction: build adds the download button only when this is true.
     */
    private final boolean cacheEnabled;
    /**
     * Fixed at construction: build adds the note export button only when this is true.
     */
    private final boolean exportEnabled;

    private boolean bookVip;
    private boolean hasReportButtonExpose;
    /**
     * Applied to the download button only when it is non-zero and bookVip is true at the time it
     * is applied.
     */
    private int cacheDrawable;
    private int bgColor = Color.WHITE;
    private int textColor = 0xFF333333;
    private String bookName;
    /**
     * The adapter reads this list directly, so a list passed in is shared with the caller, not
     * copied.
     */
    private List<View> pagers = new ArrayList<>();
    private int[] tabs;

    private LinearLayout drawer;
    private LinearLayout tabRow;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private TextView titleView;
    private TextView downloadButton;
    private BottomClickListener bottomClickListener;
    private InvalidateChapCacheProgress cacheProgressListener;

    public WindowUIChapList(Activity activity, AbstractBook book, int drawerWidth, int drawerHeight, boolean cacheEnabled, boolean exportEnabled) {
        super(activity);
        this.book = book;
        this.drawerWidth = drawerWidth;
        this.drawerHeight = drawerHeight;
        this.cacheEnabled = cacheEnabled;
        this.exportEnabled = exportEnabled;
    }

    /**
     * The flag is read only when setCacheDrawable runs, including the call inside build, so it
     * should be set before the icon is set or before build.
     */
    public void setBookVip(boolean bookVip) {
        this.bookVip = bookVip;
    }

    public void setCacheDrawable(int resId) {
        this.cacheDrawable = resId;
        if (downloadButton != null && resId != 0) {
            // With bookVip false the icon slot is cleared, so a non-VIP book shows no download
            // icon.
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(bookVip ? resId : 0, 0, 0, 0);
        }
    }

    public void setHasReportButtonExpose(boolean exposed) {
        this.hasReportButtonExpose = exposed;
    }

    public void setPagers(List<View> pagers) {
        // Null becomes an empty list so the adapter's getCount never sees null.
        this.pagers = pagers == null ? new ArrayList<View>() : pagers;
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Colours of the reading theme colorMode (see ChapterUiUtil).
     */
    public void initColorInfo(String colorMode) {
        bgColor = ChapterUiUtil.getBackgroundColor(colorMode);
        textColor = ChapterUiUtil.getTextColor(colorMode);
        applyColors();
    }

    public void initShowInfor(int bgColor, int textColor, String tip) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        applyColors();
    }

    /**
     * Tab labels (string resources), one per page, in page order.
     */
    public void intTab(int[] tabs) {
        // Labels are string resource ids; they are rebuilt at once when the tab row exists,
        // otherwise build uses them.
        this.tabs = tabs;
        if (tabRow != null) {
            buildTabs();
        }
    }

    public void setBookName(String name) {
        this.bookName = name;
        if (titleView != null) {
            // Null is shown as an empty title.
            titleView.setText(name == null ? "" : name);
        }
    }

    public void setOnBottomClickListener(BottomClickListener listener, InvalidateChapCacheProgress progressListener) {
        this.bottomClickListener = listener;
        this.cacheProgressListener = progressListener;
    }

    public void notifyDataSetChanged() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Progress of a chapter download: finished of total chapters from startIndex.
     */
    public void updateChapDownloadProgress(boolean isAdd, int total, int finished, int startIndex) {
        // Integer percent: 10 of 40 chapters gives 10 * 100 / 40 = 25. A total of 0 or less gives
        // 0.
        int progress = total <= 0 ? 0 : finished * 100 / total;
        if (downloadButton != null) {
            // The plain label comes back once progress reaches 100 or when isAdd is false;
            // otherwise the label carries the percent, e.g. 25%.
            downloadButton.setText(progress >= 100 || !isAdd ? "下载" : "下载中 " + progress + "%");
        }
        if (cacheProgressListener != null) {
            // The listener is told the same percent whatever the label shows.
            cacheProgressListener.onProgress(progress);
        }
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        // A translucent black layer over the whole window dims the page beside the drawer.
        setBackgroundColor(0x66000000);
        drawer = new LinearLayout(getContext());
        drawer.setOrientation(LinearLayout.VERTICAL);
        // A clickable drawer takes taps on its empty areas itself, so they do not reach the window
        // behind it.
        drawer.setClickable(true);
        int pad = Util.dipToPixel2(getContext(), 16);

        titleView = new TextView(getContext());
        titleView.setTextSize(18);
        titleView.setPadding(pad, pad, pad, pad / 2);
        titleView.setText(bookName == null ? "" : bookName);
        drawer.addView(titleView);

        tabRow = new LinearLayout(getContext());
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        drawer.addView(tabRow);

        viewPager = new ViewPager(getContext());
        // The pager gets a view id of its own.
        viewPager.setId(View.generateViewId());
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Read on each call, so setPagers followed by notifyDataSetChanged changes the
                // page count.
                return pagers.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so identity is the
                // match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pagers.get(position);
                // A view can have only one parent, so a page still attached elsewhere is detached
                // before it is added here.
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; the page object stays in pagers and can be added again.
                container.removeView((View) object);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes; tab taps go through setCurrentItem
                // and arrive here too.
                selectTab(position);
            }
        });
        // Height 0 with weight 1 lets the pager fill the space between the tabs and the bottom
        // buttons.
        drawer.addView(viewPager, new LinearLayout.LayoutParams(-1, 0, 1f));

        if (cacheEnabled || exportEnabled) {
            LinearLayout bottom = new LinearLayout(getContext());
            bottom.setOrientation(LinearLayout.HORIZONTAL);
            if (cacheEnabled) {
                // Button id 1 is passed to BottomClickListener when this button is clicked.
                downloadButton = addBottomButton(bottom, "下载", 1);
                // Applies an icon that was set before build, when the button did not exist yet.
                setCacheDrawable(cacheDrawable);
            }
            if (exportEnabled) {
                // Button id 2 is passed to BottomClickListener when this button is clicked.
                addBottomButton(bottom, "导出笔记", 2);
            }
            drawer.addView(bottom);
        }

        // The unqualified LayoutParams with addRule is the RelativeLayout kind, so the drawer is
        // pinned to the left edge.
        LayoutParams lp = new LayoutParams(drawerWidth > 0 ? drawerWidth : LayoutParams.MATCH_PARENT,
                drawerHeight > 0 ? drawerHeight : LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(drawer, lp);
        // Tabs are built before colours are applied so the new tab views receive the text colour.
        buildTabs();
        applyColors();
    }

    private TextView addBottomButton(LinearLayout bottom, String text, final int buttonId) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        int pad = Util.dipToPixel2(getContext(), 12);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomClickListener != null) {
                    bottomClickListener.onBottomClick(buttonId);
                }
            }
        });
        bottom.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private void buildTabs() {
        // Old tabs are removed first, so calling this again never doubles the row.
        tabRow.removeAllViews();
        if (tabs == null) {
            return;
        }
        int pad = Util.dipToPixel2(getContext(), 10);
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tab i selects page i; the tab count and page count are not checked against
                    // each other.
                    viewPager.setCurrentItem(index);
                }
            });
            tabRow.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Highlights the tab of the page already shown; before the pager exists, tab 0.
        selectTab(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        if (tabRow == null) {
            return;
        }
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            TextView tab = (TextView) tabRow.getChildAt(i);
            tab.setSelected(i == position);
            // The selected tab is shown fully opaque and every other tab at half opacity.
            tab.setAlpha(i == position ? 1f : 0.5f);
        }
    }

    private void applyColors() {
        // Before build only the colour fields change; build calls this again to apply them.
        if (drawer == null) {
            return;
        }
        drawer.setBackgroundColor(bgColor);
        titleView.setTextColor(textColor);
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            ((TextView) tabRow.getChildAt(i)).setTextColor(textColor);
        }
        if (downloadButton != null) {
            downloadButton.setTextColor(textColor);
        }
    }

    /**
     * Only the drawer itself counts as inside; a tap beside it closes the window.
     */
    @Override
    protected boolean contains(float x, float y) {
        // Compares against the drawer's bounds within this window, so x and y are window
        // coordinates; before build nothing counts as inside.
        return drawer != null && x >= drawer.getLeft() && x < drawer.getRight() && y >= drawer.getTop() && y < drawer.getBottom();
    }

    @Override
    public void onEnterAnimation() {
        // Starts one drawer width to the left and slides to its place.
        onOpenAnimation(drawer, slide(-1f, 0f));
    }

    @Override
    public void onCloseAnimation() {
        if (drawer == null) {
            // Without a drawer there is nothing to slide, so the window closes at once.
            closeWithoutAnimation();
            return;
        }
        onCloseAnimation(drawer, slide(0f, -1f));
    }

    private static Animation slide(float fromX, float toX) {
        // Offsets are fractions of the drawer's own width, so -1 is exactly one drawer width off
        // to the left whatever drawerWidth is.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(200);
        // Keeps the end position after the 200 ms slide, so a closing drawer stays off screen
        // instead of jumping back before it is removed.
        anim.setFillAfter(true);
        return anim;
    }
}
