/*
 * Deprecated frame layout that keeps the scaled touch slop and a BookBrowserFragment reference,
 * and hands touch events to the standard FrameLayout dispatch. Its private helpers depend on the
 * fragment's highlight rectangle. One maps a point from that rectangle into a child view's
 * coordinates before dispatching, and another checks whether a point falls inside it. A third
 * picks which child acts as the book view.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dj.cihuai.R;

@Deprecated
public class InsertPageAdContainerFrameLayout extends FrameLayout {

    private Point touchPoint = new Point();
    private int touchSlop;

    private BookBrowserFragment browserFragment;
    private boolean pendingAdFlag;

    public InsertPageAdContainerFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public InsertPageAdContainerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public InsertPageAdContainerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Scaled touch slop is the pixel distance, adjusted for screen density, that a pointer may
        // move before the platform treats it as a drag.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void dispatchScaledTouch(MotionEvent ev, ViewGroup vg, int x, int y) {
        if (browserFragment != null && browserFragment.getHighlightRect() != null) {
            RectF highlightRect = browserFragment.getHighlightRect();
            // One factor, taken from the widths, scales both axes. Example: a highlight rect with
            // left 270, top 100 and width 540, in a view 1080 wide, gives scale 2, so (400, 300)
            // becomes (260, 400).
            float xScale = vg.getMeasuredWidth() / highlightRect.width();
            int tx = scaleCoordinate(x, highlightRect.left, xScale);
            int ty = scaleCoordinate(y, highlightRect.top, xScale);
            // setLocation changes the event itself, so the caller sees the new coordinates
            // afterwards; with no fragment or rect the event passes on unchanged.
            ev.setLocation(tx, ty);
        }
        vg.dispatchTouchEvent(ev);
    }

    private void dispatchToBookView(MotionEvent ev) {
        View bookview = findViewById(R.id.bookview);
        int childCount = getChildCount();
        // With more than two children, the last-added child, which draws on top, is used instead
        // of the view found by id.
        if (childCount > 2) {
            bookview = getChildAt(childCount - 1);
        }
        if (bookview != null) {
            bookview.dispatchTouchEvent(ev);
        }
    }

    private int scaleCoordinate(int target, float base, float scale) {
        return (int) ((target - base) * scale);
    }

    /**
     * Reports false when the fragment or its rect is absent, so "outside" is the default.
     */
    private boolean isInsideReadArea(int x, int y) {
        if (browserFragment != null && browserFragment.getHighlightRect() != null) {
            RectF highlightRect = browserFragment.getHighlightRect();
            return highlightRect.contains(x, y);
        }
        return false;
    }

    /**
     * Until this is set, the helpers neither scale coordinates nor find any point inside the read
     * area.
     */
    public void setBookBrowserFragment(BookBrowserFragment bookBrowserFragment) {
        this.browserFragment = bookBrowserFragment;
    }
}
