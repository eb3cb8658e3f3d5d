/*
 * Wraps a ListView for vertical-scroll comic reading. The constructor installs one internal scroll
 * listener that forwards every scroll callback to the CartoonChapterListener. Whenever scrolling
 * stops at the very top or bottom, that listener also tells the ChapterEdgeListener. A
 * touchEnabled flag lets callers switch off the list's own touch interception and handling, and
 * inTouch tracks whether a finger is down.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 漫画滚动（条漫）模式的列表：上下滚动看页，滚动事件转给 CartoonChapterListener
 */
public class CartoonListView extends ListView {

    public interface CartoonChapterListener {
        void onScrollStateChanged(AdapterView view, int scrollState);

        void onScroll(AdapterView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Both listeners may be null. Each callback checks before use, so they can be set late or
     * cleared.
     */
    private CartoonChapterListener chapterListener;
    private ChapterEdgeListener edgeListener;
    private boolean touchEnabled = true;
    private boolean inTouch;

    public CartoonListView(Context context) {
        super(context);
        init();
    }

    public CartoonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Dividers are removed so consecutive pages join with no gap. The scroll listener goes in
     * through super, so callers must use setChapterScrollListener; calling setOnScrollListener
     * would replace this bridge.
     */
    private void init() {
        setDivider(null);
        setDividerHeight(0);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停下时滚不动了，就是到了第一章开头或最后一章末尾
                if (scrollState == SCROLL_STATE_IDLE && edgeListener != null && getCount() > 0) {
                    // Top is tested first. If the content is shorter than the list, neither
                    // direction can scroll and only onFirstChapterReached fires.
                    if (!canScrollVertically(-1)) {
                        edgeListener.onFirstChapterReached();
                    } else if (!canScrollVertically(1)) {
                        edgeListener.onLastChapterReached();
                    }
                }
                if (chapterListener != null) {
                    chapterListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (chapterListener != null) {
                    chapterListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void setChapterScrollListener(CartoonChapterListener listener) {
        this.chapterListener = listener;
    }

    public void setChapterListener(ChapterEdgeListener listener) {
        this.edgeListener = listener;
    }

    /** 关掉时列表不响应触摸（如菜单打开时） */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setInTouch(boolean inTouch) {
        this.inTouch = inTouch;
    }

    public boolean isInTouch() {
        return inTouch;
    }

    /** 滚动 offset 像素，用时 duration 毫秒 */
    public void scrollPageBy(int offset, int duration) {
        smoothScrollBy(offset, duration);
    }

    /** 滚到第 position 行、行顶距列表顶 offset 像素处 */
    public void smoothScrollToOffset(int position, int offset) {
        smoothScrollToPositionFromTop(position, offset);
    }

    public void refresh() {
        invalidateViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While touch is disabled the list never intercepts, so touches still reach child rows by
        // normal dispatch.
        return touchEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        }
        // inTouch is updated only while touch is enabled. It is set on ACTION_DOWN and cleared on
        // ACTION_UP or ACTION_CANCEL.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            inTouch = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            inTouch = false;
        }
        return super.onTouchEvent(ev);
    }
}
