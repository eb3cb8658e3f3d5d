/*
 * Lets the single child of a horizontal scroll view be dragged past either end by moving the
 * child's layout directly, at half the finger distance, and slides it back on release. onLayout
 * records the child's normal bounds, and the touch handling uses them both to tell whether the
 * child is displaced and to restore it. Every touch event still goes to the normal scroll handling
 * after this work.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose content can be pulled past its ends and springs back on release.
 */
public class ReboundScrollViewHorizontal extends HorizontalScrollView {

    private static final float DAMPING = 0.5f;

    private View mContent;
    private final Rect mOriginal = new Rect();
    private float mLastX;
    private boolean mMoved;

    public ReboundScrollViewHorizontal(Context context) {
        super(context);
        // The platform's edge glow is turned off, since the stretch effect takes its place.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    public ReboundScrollViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            mContent = getChildAt(0);
            mOriginal.set(mContent.getLeft(), mContent.getTop(), mContent.getRight(), mContent.getBottom());
        }
    }

    private boolean atStart() {
        return getScrollX() == 0;
    }

    private boolean atEnd() {
        // When the content is narrower than the view the right side is negative, so both ends
        // count as reached at once.
        return mContent != null && getScrollX() >= mContent.getWidth() - getWidth();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mContent == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mLastX;
                mLastX = ev.getX();
                // Shifts only at an edge and only when pulling outward or already displaced, so a
                // drag back toward the middle first undoes the displacement.
                if ((atStart() && (dx > 0 || mContent.getLeft() > mOriginal.left))
                        || (atEnd() && (dx < 0 || mContent.getLeft() < mOriginal.left))) {
                    // A 10px move, for example, shifts the child by 5px; a 1px move truncates to 0
                    // but still marks the gesture as moved.
                    int offset = (int) (dx * DAMPING);
                    mContent.layout(mContent.getLeft() + offset, mOriginal.top, mContent.getRight() + offset, mOriginal.bottom);
                    mMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMoved) {
                    // The animation starts at the current displacement and ends at 0 while the
                    // layout is reset at once, so the child is drawn sliding back from where it
                    // was.
                    TranslateAnimation anim = new TranslateAnimation(mContent.getLeft() - mOriginal.left, 0, 0, 0);
                    anim.setDuration(250);
                    mContent.startAnimation(anim);
                    mContent.layout(mOriginal.left, mOriginal.top, mOriginal.right, mOriginal.bottom);
                    mMoved = false;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
