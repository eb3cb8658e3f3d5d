/*
 * Lays out one row of item views that a subclass supplies through createItemView, splitting the
 * width evenly between columnCount items with itemSpacing between them. setColumnCount rebuilds
 * the children, so until it is called the group has none and measures as a plain ViewGroup.
 * onMeasure gives every measured item the same exact width and makes the group as tall as its
 * tallest item plus vertical padding. onLayout then places the items left to right from the left
 * padding. A tap on any item reaches the OnItemClickListener with that item's child index.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;

public abstract class QuitBookGridLayout extends ViewGroup implements View.OnClickListener {

    /**
     * Receives the tapped item view and its index among this group's children.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private int columnCount = 3;
    /**
     * Shared by all instances and computed once when the class loads; it only supplies the
     * starting value of itemSpacing.
     */
    private static int defaultSpacing = Util.dipToPixel2(10);
    private int itemSpacing = QuitBookGridLayout.defaultSpacing;
    private boolean stretchEnabled;
    private OnItemClickListener itemClickListener;

    public QuitBookGridLayout(Context context) {
        super(context);
    }

    /**
     * Discards every existing child and creates exactly columnCount new ones, registering this
     * group as each one's click listener so onClick can turn taps into positions.
     */
    private void populateItems(Context context) {
        removeAllViews();
        for (int i = 0; i < columnCount; i++) {
            View childView = createItemView(context, i);
            childView.setOnClickListener(this);
            addView(childView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Only a relayout is requested; the existing children are kept.
     */
    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
        requestLayout();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rebuilding the children here keeps their count equal to columnCount, which onMeasure relies
     * on when it reads children 0 to columnCount - 1.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        populateItems(getContext());
    }

    abstract View createItemView(Context context, int itemPosition);

    public void enableStretch(boolean enable) {
        stretchEnabled = true;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (itemClickListener != null) {
            // indexOfChild counts every child, GONE ones included, so the position matches the
            // index that was passed to createItemView.
            itemClickListener.onItemClick(v, indexOfChild(v));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int cur_left = getPaddingLeft();
        int cur_top = getPaddingTop();
        int childCount = getChildCount();
        // Children sit in one row at the top padding; GONE children take no space, while INVISIBLE
        // ones are not laid out but still advance cur_left by their width plus the spacing.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (child.getVisibility() == VISIBLE) {
                child.layout(cur_left, cur_top, cur_left + childWidth, cur_top + childHeight);
            }

            cur_left += (childWidth + itemSpacing);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The spec size is used whatever its mode, so the row always takes the full offered width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int availableWidth = width - paddingLeft - paddingRight;
        // Integer division can leave a remainder; for example, 1001 px available, 30 px spacing
        // and 3 columns give (1001 - 60) / 3 = 313 px per item, which is 2 px short of the row.
        int availableItemWidth = (availableWidth - (columnCount - 1) * itemSpacing) / columnCount;

        int maxHeight = 0;
        for (int i = 0; i < columnCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || child.getVisibility() == INVISIBLE) {
                continue;
            }

            // 根据列数计算每一个item宽度
            child.measure(MeasureSpec.makeMeasureSpec(availableItemWidth, MeasureSpec.EXACTLY), heightMeasureSpec);

            // 同一行
            int childHeight = getChildAt(i).getMeasuredHeight();
            if (childHeight >= maxHeight) {
                maxHeight = childHeight;
            }

            // 最后一个item，据此计算剩余宽度
            if ((i + 1) % columnCount == 0) {
                // gap is that remainder; with the numbers above it is 941 - 3 * 313 = 2.
                int gap = availableWidth - itemSpacing * (columnCount - 1) - columnCount * availableItemWidth;
                if (gap != 0) {
                    // With stretch on, the remainder is split between the left and right padding
                    // (1 px each in the example), so every item keeps the same width; the enlarged
                    // padding stays on the view for later measure and layout passes.
                    if (stretchEnabled) {
                        gap /= 2;
                        setPadding(paddingLeft + gap, paddingTop, paddingRight + gap, paddingBottom);
                    } else {
                        // Otherwise the last item of the row is measured again, wider by the whole
                        // remainder (314 px in the example), so the row ends flush with the right
                        // padding.
                        child.measure(MeasureSpec.makeMeasureSpec(availableItemWidth + gap, MeasureSpec.EXACTLY), heightMeasureSpec);
                    }
                }
            }
        }

        // The height is the tallest measured item plus the vertical padding read at the start of
        // this pass.
        setMeasuredDimension(width, paddingTop + paddingBottom + maxHeight);
    }
}
