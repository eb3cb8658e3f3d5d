/*
 * Draws a floating section header over a RecyclerView. On each onDrawOver pass it scans the
 * visible children top-down and stops at the first one whose adapter position is in
 * stickyPositions and which the callback marks sticky; from that child it picks which header
 * position to show. One ViewHolder is created once from the list's own adapter, rebound to the
 * chosen position, measured to the list width and drawn at the list's top, shifted up by
 * stickyOffset when the next header pushes into it. currentStickyPosition, headerHeight and
 * stickyOffset carry over between frames, so a header bound earlier keeps being drawn until
 * another one is bound. The list must use a LinearLayoutManager, and setStickyPositions supplies
 * the header positions.
 */
package com.torbedor.iReader.read.history.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 头部悬浮ItemDecoration
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Header adapter positions; the entry before a position is taken as the header above it, so
     * they are expected in list order.
     */
    private List<Integer> stickyPositions = new ArrayList<>();
    //当前悬浮的头部位置
    private int currentStickyPosition = -1;

    private Paint paint;
    //    头部的高度
    private int headerHeight;
    //悬浮的偏移量
    private int stickyOffset;
    //    悬浮的view
    private View stickyView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private StickyCallback callback;
    //    是否有悬浮头部
    private boolean hasSticky;
    private RecyclerView.ViewHolder stickyHolder;
    private LinearLayoutManager layoutManager;

    public StickyItemDecoration() {
        callback = new DefaultStickyCallback();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setStickyPositions(List<Integer> stickyPositions) {
        // Replaces the previous set; the entries are copied, so later changes to the caller's list
        // have no effect here.
        if (!this.stickyPositions.isEmpty()) this.stickyPositions.clear();
        this.stickyPositions.addAll(stickyPositions);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // With an empty adapter nothing is drawn, not even a header bound earlier.
        if (parent.getAdapter().getItemCount() <= 0) return;

        // The cast throws ClassCastException for any other layout manager.
        layoutManager = (LinearLayoutManager) parent.getLayoutManager();

        hasSticky = false;
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            // A child counts only if its position is listed and the callback also accepts it.
            if (!stickyPositions.contains(position) || !callback.isSticky(view)) continue;

            hasSticky = true;
            createStickyView(parent);

            // A header straddling the top edge is itself the one to float.
            if (view.getTop() <= 0 && view.getBottom() > 0) {
//                顶部正好是一个悬浮条目,直接更新sticky头部
                bindSticky(position, parent.getMeasuredWidth());
            } else {
                if (stickyPositions.size() == 1) {
//                    只有一个悬浮条目，直接设置位置
                    bindSticky(stickyPositions.get(0), parent.getMeasuredWidth());
                } else {
                    // Example: positions [0, 5, 12], first match 12 lying below the top, first
                    // visible item 9: index 2 gives 5, and 5 <= 9 so header 5 floats; otherwise
                    // the earlier binding stays.
                    int firstP = layoutManager.findFirstVisibleItemPosition();
//                    取前一个悬浮条目
                    int index = stickyPositions.lastIndexOf(position);
//                    如果当前是第一个悬浮条目，使用下标0
                    Integer nextStickyPosition = stickyPositions.get(Math.max(0, index - 1));
                    if (nextStickyPosition <= firstP) {
                        bindSticky(nextStickyPosition, parent.getMeasuredWidth());
                    }
                }
            }

            // Example: headerHeight 60 and child top 20 give offset 40, so the floating copy
            // slides up as this header arrives.
            if (view.getTop() > 0 && view.getTop() <= headerHeight) {
//                正在悬浮
                stickyOffset = headerHeight - view.getTop();
            } else {
                stickyOffset = 0;
                // Otherwise the second sticky child, once it comes within headerHeight of the top,
                // pushes the header up the same way.
                View next = findNextStickyView(parent);
                if (next != null && next.getTop() <= headerHeight) {
                    stickyOffset = headerHeight - next.getTop();
                }
            }

            drawSticky(c);
            // Only the topmost matching child is handled per frame.
            break;
        }

        if (!hasSticky) {
            stickyOffset = 0;
            // Example: first visible 20 plus 10 children equals 30 items, so the last header is
            // bound.
            if (layoutManager.findFirstVisibleItemPosition() + parent.getChildCount() == parent.getAdapter().getItemCount() && stickyPositions.size() > 0) {
//                如果滑动到末尾，最后一个悬浮条目悬浮在顶部；这个判断不一定准确
                bindSticky(stickyPositions.get(stickyPositions.size() - 1), parent.getMeasuredWidth());
            }
            // Draws whatever header was last bound, at offset 0.
            drawSticky(c);
        }
    }

    /**
     * Returns the second child the callback marks sticky, or null when there are fewer than two;
     * stickyPositions is not checked here.
     */
    private View findNextStickyView(RecyclerView parent) {
        int stickyCount = 0;
        View view = null;
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (callback.isSticky(child)) {
                stickyCount++;
                view = child;
            }
            if (stickyCount == 2) break;
        }
        return stickyCount >= 2 ? view : null;
    }

    private void drawSticky(Canvas c) {
        if (stickyView == null) return;
        // Save and restore keep the translation from leaking into later drawing on this canvas.
        int saveCount = c.save();
        c.translate(0, -stickyOffset);
        stickyView.draw(c);
        c.restoreToCount(saveCount);
    }

    private void createStickyView(RecyclerView parent) {
        // The adapter and holder are fixed at the first call; later calls return at once.
        if (adapter != null) return;
        adapter = parent.getAdapter();
        stickyHolder = adapter.onCreateViewHolder(parent, callback.getLayoutId());
        stickyView = stickyHolder.itemView;
    }

    /**
     * 绑定数据
     */
    private void bindSticky(int stickyPosition, int width) {
        if (stickyHolder == null) return;
        // Same header: rebind to refresh its data but keep the existing layout and height.
        if (currentStickyPosition == stickyPosition) {
//            同一个头部，更新数据
            currentStickyPosition = stickyPosition;
            adapter.onBindViewHolder(stickyHolder, stickyPosition);
            return;
        }

        currentStickyPosition = stickyPosition;
        adapter.onBindViewHolder(stickyHolder, stickyPosition);
        layoutStickyView(width);
        // Height is read from the laid-out bounds and drives the push-up offset.
        headerHeight = stickyHolder.itemView.getBottom() - stickyHolder.itemView.getTop();
    }

    /**
     * 测绘stickyView
     */
    private void layoutStickyView(int width) {
        // Measures only when the view requests layout; width is exactly the list width, height is
        // exact when the layout params give a positive height and otherwise as tall as the
        // content.
        if (stickyView == null || !stickyView.isLayoutRequested()) return;

        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams lp = stickyView.getLayoutParams();
        int heightSpec;
        if (lp != null && lp.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        stickyView.measure(widthSpec, heightSpec);
        // Laid out at the origin so drawSticky paints it at the list's top-left.
        stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight());
    }

}
