/*
 * Measures and places children in rows, starting a new row when the next child would pass the
 * available width, and stops after mMaxLines rows. onMeasure and onLayout run the same wrapping
 * walk and must stay in step. Measure sums the row heights and finds the widest row, while layout
 * assigns positions from the children's measured sizes. Children that don't fit in the allowed
 * rows are not measured and are laid out with zero size.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays children out left to right and wraps to new lines; lines past the maximum are not shown.
 */
public class FlowLayout extends ViewGroup {

    private int mMaxLines = Integer.MAX_VALUE;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHorizontalSpacing = (int) (6 * density);
        mVerticalSpacing = (int) (6 * density);
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        requestLayout();
    }

    public void setSpacing(int horizontal, int vertical) {
        mHorizontalSpacing = horizontal;
        mVerticalSpacing = vertical;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width means no limit, so every child goes on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int lines = 1;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A child wider than the whole row still gets a row of its own, because wrapping
            // requires x > 0.
            if (x > 0 && x + w > maxWidth) {
                if (lines >= mMaxLines) {
                    break;
                }
                lines++;
                height += lineHeight + mVerticalSpacing;
                x = 0;
                lineHeight = 0;
            }
            // The spacing is added after each child and taken off again when recording the width.
            // So a row of 40 and 60 px items with 6 px spacing reports 106, not 112.
            x += w + mHorizontalSpacing;
            widest = Math.max(widest, x - mHorizontalSpacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Adds the last row's height, which the loop only adds when it wraps.
        height += lineHeight;
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        int lines = 1;
        boolean hide = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Once a row past the limit is reached, every later child is hidden too, even one that
            // would fit. This matches the break in onMeasure.
            if (!hide && x > 0 && x + w > maxWidth) {
                if (lines >= mMaxLines) {
                    hide = true;
                } else {
                    lines++;
                    y += lineHeight + mVerticalSpacing;
                    x = 0;
                    lineHeight = 0;
                }
            }
            if (hide) {
                // Zero bounds keep the leftover child from drawing.
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w + mHorizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
