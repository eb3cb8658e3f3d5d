/*
 * Arranges children left to right in rows and wraps to a new row when the next child's width plus
 * margins would exceed the width inside the padding. onMeasure rebuilds three parallel lists: each
 * row's views, its height (the tallest child with margins) and its used width. It then sizes the
 * layout from those lists. onLayout reads the same lists to place each row, offset by the gravity
 * and separated by lineSpacing, so it depends on a preceding measure pass. setMaxLines and
 * setLineSpacing take effect on the next measure.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagFlowLayout extends ViewGroup {
    private static final String TAG = "TagFlowLayout";
    /**
     * 每行View
     */
    protected final List<List<View>> lineViews = new ArrayList<>();
    /** 每行的高度 */
    protected final List<Integer> lineHeights = new ArrayList<>();
    /**
     * 每行的宽度
     */
    protected final List<Integer> lineWidths = new ArrayList<>();

    /**
     * 当前Line View
     */
    protected List<View> currentLine = new ArrayList<>();

    /** -1:左对齐 0:居中对齐， 1:居右对齐*/
    protected static final int GRAVITY_CENTER = 0;
    protected static final int GRAVITY_RIGHT = 1;
    protected static final int GRAVITY_LEFT = -1;
    /**
     * Read by onLayout to offset each row horizontally; defaults to left alignment.
     */
    protected int gravity = GRAVITY_LEFT;
    /*** 最大行数*/
    private int maxLines = -1;
    /** 是否达到最大行数限制 */
    private boolean limitReached;
    /** 每行间距*/
    private int lineSpacing;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Counts rows from the last measure. After any measure it is at least 1, since onMeasure
     * appends the final row even when no child is visible.
     */
    public int getLineCount() {
        return null == lineHeights ? 0 : lineHeights.size() ;
    }


    /**
     * Sums the row sizes from the last measure, so children that are GONE or dropped by the
     * maxLines limit are not counted.
     */
    public int getViewCount() {
        if (Util.isEmpty(lineViews)) {
            return  0;
        }
        int count = 0;
        for (List<View> views : lineViews) {
            count += Util.isEmpty(views) ? 0 : views.size();
        }
        return count;
    }

    /**
     * Flattens the measured rows into a new list in row order; with right gravity, a row appears
     * in the reversed order left by onLayout.
     */
    public List<View> getAllViews() {
        List<View> views = new ArrayList<>();
        for (List<View> lineView : lineViews) {
            if (null != lineView) {
                views.addAll(lineView);
            }
        }
        return views;
    }

    /**
     * 设置最大行数
     *
     * @param lines
     */
    public void setMaxLines(int lines) {
        // A value of zero or less means no limit, since onMeasure checks maxLines > 0; nothing
        // here requests a new layout.
        maxLines = lines;
    }

    /**
     * These three overrides give children added without suitable params MarginLayoutParams, which
     * onLayout casts to when reading margins.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * 设置行间距
     *
     * @param lineSpacing 单位像素值
     */
    public void setLineSpacing(int lineSpacing) {
        // Added once between each pair of rows in both measure and layout, never after the last
        // row.
        this.lineSpacing = lineSpacing;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This is the full view width including padding; the center and right offsets below
        // subtract from it.
        final int width = getWidth();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineNum = lineViews.size();
        // Rows stack from the top padding, and each row advances y by its measured height plus
        // lineSpacing.
        for (int i = 0; i < lineNum; i++) {
            currentLine = lineViews.get(i);
            int lineHeight = lineHeights.get(i);
            int lineWidth = lineWidths.get(i);

            switch (gravity) {
                case GRAVITY_LEFT:
                    x = getPaddingLeft();
                    break;
                case GRAVITY_CENTER:
                    // Centers the row in the full width, then shifts it by the left padding: width
                    // 300, lineWidth 200 and left padding 10 give x = 60.
                    x = (width - lineWidth) / 2 + getPaddingLeft();
                    break;
                case GRAVITY_RIGHT:
                    // Right-aligns the row inside both paddings: width 300, lineWidth 200 and
                    // paddings of 10 each give x = 80, so the row ends at 280.
                    x = width - (lineWidth + getPaddingLeft()) - getPaddingRight();
                    // Reverses the stored row list in place, so children are placed in the
                    // opposite order of that list.
                    Collections.reverse(currentLine);
                    break;
            }
            for (int j = 0; j < currentLine.size(); j++) {
                View child = currentLine.get(j);
                // GONE children are not added to rows during measure, so this check only catches
                // views hidden since the last measure.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childLeft = x + lp.leftMargin;
                int childTop = y + lp.topMargin;
                int childRight = childLeft + child.getMeasuredWidth();
                int childBottom = childTop + child.getMeasuredHeight();
                child.layout(childLeft, childTop, childRight, childBottom);
                // Advances by the child's width plus both margins, matching the width onMeasure
                // counted for it.
                x += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            y += lineHeight;
            y += lineSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All row data is rebuilt on every measure pass, so onLayout sees rows that match the
        // current children.
        lineViews.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();

        // 获取自身的宽度和高度
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int cCount = getChildCount();

        int lineWidth = 0;
        // 记录如果使用wrap_content 设置的宽和高
        int layoutWidth = 0;
        int layoutHeight = 0;
        int lineHeight = 0;
        // 遍历每个子元素
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // 测量每一个child的宽和高
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            LayoutParams params = child.getLayoutParams();
            int childWidth;
            int childHeight;
            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams lp = (MarginLayoutParams) params;
                // 当前子空间实际占据的宽度
                childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                // 当前子空间实际占据的高度
                childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                childWidth = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();
            }

            // Wraps when the child would overflow the width inside the padding; lineWidth already
            // includes earlier children's margins.
            if (lineWidth + childWidth > width - getPaddingLeft() - getPaddingRight()) {
                // With maxLines 2, the first wrap sees 0 closed rows (1 >= 2 is false) and closes
                // row one. The second wrap sees 1 (2 >= 2), so it stops. The open row becomes the
                // last one, and every later child is left out.
                if (maxLines > 0 && (lineViews.size() + 1) >= maxLines) {
                    limitReached = true;
                    break;
                }

                // Only the first child, when it is wider than the space on its own, reaches here
                // with all totals zero. It is closed into a row by itself, and the continue below
                // keeps it from being added to the next row as well.
                if (i == 0 && layoutWidth == 0 && lineWidth == 0 && layoutHeight == 0 && lineHeight == 0) {
                    // 第一个子View就超出宽度，独占一行
                    currentLine.add(child);
                    layoutHeight = childHeight;
                    lineHeight = layoutHeight;
                    lineWidth = childWidth;
                    layoutWidth = lineWidth;
                } else {
                    // 如果已经需要换行
                    // 对比得到最大宽度
                    layoutWidth = Math.max(layoutWidth, lineWidth);
                    // 记录行高
                    layoutHeight += lineHeight;
                }

                // The row being closed is recorded here; the child that caused the wrap starts the
                // new row below.
                lineHeights.add(lineHeight);
                lineWidths.add(lineWidth);

                lineViews.add(currentLine);
                currentLine = new ArrayList<>();
                // 重置行宽和行高，开始新的一行
                lineWidth = 0;
                lineHeight = 0;
                if (i == 0 && layoutWidth > 0 && layoutHeight > 0) {
                    continue;
                }
            }
            lineWidth += childWidth;
            // 对于每一行记录一个最大的行高
            lineHeight = Math.max(lineHeight, childHeight);
            currentLine.add(child);
        }


        // 对于最后一行进行处理
        layoutWidth = Math.max(lineWidth, layoutWidth);
        // The open row is appended even when it is empty, so a layout with no visible children
        // measures as one row of height 0.
        lineHeights.add(lineHeight);
        lineWidths.add(lineWidth);
        lineViews.add(currentLine);

        // Adds the last row's height and one spacing per gap: three rows with spacing 8 add 16.
        layoutHeight += lineHeight + ((lineHeights.size() - 1) * lineSpacing);
        // 设置自身的宽高
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? width : (layoutWidth + getPaddingLeft() + getPaddingRight()),
                heightMode == MeasureSpec.EXACTLY ? height : (layoutHeight + getPaddingTop() + getPaddingBottom()));

    }

}
