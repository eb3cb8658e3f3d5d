/*
 * Draws a row of dots, one per page of the count set by the caller, with the current page's dot
 * filled. Every pager callback is passed on to a second listener. The page count and current page
 * are set from outside and are not read from the pager. Attaching a pager only registers for its
 * callbacks and gives handleTouchEvent a pager to flip. Touches arrive from an outer view rather
 * than through onTouchEvent, and a tap inside the dots moves the pager one page toward the tapped
 * half.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Dots under a pager: one per page of the current group (the emoji pack), the current one filled.
 * Pager events go on to the listener set with {@link #setOnPageChangeListener}.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mPageCount;
    private int mCurrentPage;
    private float mDownX;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mGap = 8 * density;
        mFillPaint.setColor(0xFF888888);
        mEmptyPaint.setColor(0xFFD8D8D8);
    }

    /**
     * Unregisters from the previous pager first, so the indicator is never left listening to two
     * pagers.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Clamps the current page into the new range. For example, page 4 with a count of 3 becomes 2,
     * and a count of 0 gives 0.
     */
    public void setPageCount(int count) {
        mPageCount = count;
        if (mCurrentPage >= count) {
            mCurrentPage = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
        invalidate();
    }

    /**
     * 外层拦截到的触摸：点在指示器上左 / 右半边时翻到前 / 后一页
     */
    public void handleTouchEvent(MotionEvent ev) {
        if (mViewPager == null || getVisibility() != VISIBLE) {
            return;
        }
        // Raw screen coordinates are turned into view-local ones, so events from the outer view
        // can be tested against this view's bounds.
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        float x = ev.getRawX() - loc[0];
        float y = ev.getRawY() - loc[1];
        boolean inside = x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A down outside the view stores -1, so an up only counts when the press also began
            // inside.
            mDownX = inside ? x : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && inside && mDownX >= 0) {
            // The left half goes back one page and the right half goes forward one; the move is
            // skipped at either end of the adapter's range.
            int delta = x < getWidth() / 2f ? -1 : 1;
            int target = mViewPager.getCurrentItem() + delta;
            if (target >= 0 && mViewPager.getAdapter() != null && target < mViewPager.getAdapter().getCount()) {
                mViewPager.setCurrentItem(target, true);
            }
            mDownX = -1;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits all dots plus the gaps between them. For example, 5 pages at a 3dp radius
        // and 8dp gap give 5*6 + 4*8 = 62dp, plus padding.
        int w = (int) (mPageCount * mRadius * 2 + Math.max(0, mPageCount - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int h = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With one page or none, no dots are drawn, though the view still takes its measured
        // space.
        if (mPageCount <= 1) {
            return;
        }
        float total = mPageCount * mRadius * 2 + (mPageCount - 1) * mGap;
        // Centers the row inside the padded area and starts at the first dot's center, one radius
        // in from the row's left edge.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f + mRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mPageCount; i++) {
            canvas.drawCircle(x, y, mRadius, i == mCurrentPage ? mFillPaint : mEmptyPaint);
            x += mRadius * 2 + mGap;
        }
    }
}
