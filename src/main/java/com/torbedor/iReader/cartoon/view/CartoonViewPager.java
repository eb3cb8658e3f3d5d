/*
 * Wraps a ViewPager for page-turn comic reading. A bridge OnPageChangeListener, added in both
 * constructors, forwards page events to the PageChangeListener and detects edge swipes for the
 * ChapterEdgeListener. An edge is reported when a user drag ends back on the page it started from
 * and that page is the first or last. Several getters and setters are thin aliases over
 * getCurrentItem and setCurrentItem.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 漫画翻页模式的容器：左右滑动翻页，翻页事件转给 PageChangeListener
 */
public class CartoonViewPager extends ViewPager {

    public interface PageChangeListener {
        void onPageScrollStateChanged(int scrollState);

        void onPageSelected(int pageIndex);

        void onPageScrolled(int pageIndex, float percent, int offset);
    }

    private PageChangeListener pageTurnListener;
    private ChapterEdgeListener edgeListener;
    /** 拖动开始时的页；拖动停下仍在首页或末页时，算翻到了头 */
    private int dragStartItem = -1;

    /**
     * Built as a field initializer, which runs after the superclass constructor returns, so it
     * exists when the constructor body adds it.
     */
    private final OnPageChangeListener bridge = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageTurnListener != null) {
                pageTurnListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pageTurnListener != null) {
                pageTurnListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only DRAGGING records a start page. Programmatic page changes that settle straight
            // to IDLE leave dragStartItem at -1 and report no edge.
            if (state == SCROLL_STATE_DRAGGING) {
                dragStartItem = getCurrentItem();
            } else if (state == SCROLL_STATE_IDLE && dragStartItem >= 0) {
                int item = getCurrentItem();
                int count = getAdapter() == null ? 0 : getAdapter().getCount();
                // Example: with 5 pages, a drag that starts on page 4 and snaps back to page 4
                // calls onLastChapterReached. With 1 page, item 0 matches only the first branch.
                if (edgeListener != null && item == dragStartItem && count > 0) {
                    if (item == 0) {
                        edgeListener.onFirstChapterReached();
                    } else if (item == count - 1) {
                        edgeListener.onLastChapterReached();
                    }
                }
                // Reset after each handled IDLE, so one drag gives at most one edge report.
                dragStartItem = -1;
            }
            if (pageTurnListener != null) {
                pageTurnListener.onPageScrollStateChanged(state);
            }
        }
    };

    public CartoonViewPager(Context context) {
        super(context);
        addOnPageChangeListener(bridge);
    }

    public CartoonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(bridge);
    }

    public void setPageTurnListener(PageChangeListener listener) {
        this.pageTurnListener = listener;
    }

    public void setChapterListener(ChapterEdgeListener listener) {
        this.edgeListener = listener;
    }

    public void setCartoonAdapter(PagerAdapter adapter) {
        // Skips setAdapter when the same instance is passed again, which would otherwise move the
        // pager back to the first page. bindAdapter always sets it.
        if (getAdapter() != adapter) {
            setAdapter(adapter);
        }
    }

    public void bindAdapter(PagerAdapter adapter) {
        setAdapter(adapter);
    }

    public int getCurrentIndex() {
        return getCurrentItem();
    }

    public void setCurrentIndex(int index) {
        setCurrentItem(index, false);
    }

    public int getCurrentPosition() {
        return getCurrentItem();
    }

    public void setCurrentPosition(int position, boolean smooth) {
        setCurrentItem(position, smooth);
    }

    public void scrollToPage(int position, boolean smooth) {
        setCurrentItem(position, smooth);
    }

    /** 数据变了之后让当前页重新对齐 */
    public void jumpToCurrentItem() {
        // Re-applies the current item without animation, snapping the scroll offset back onto that
        // page after data changes.
        setCurrentItem(getCurrentItem(), false);
    }

    /** 翻到下一页（点击翻页） */
    public void turnPage() {
        PagerAdapter adapter = getAdapter();
        // Moves forward only. On the last page nothing happens, and no edge callback fires because
        // no drag started.
        if (adapter != null && getCurrentItem() + 1 < adapter.getCount()) {
            setCurrentItem(getCurrentItem() + 1, true);
        }
    }
}
