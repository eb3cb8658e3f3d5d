package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * A window made of an optional title bar at the top and a panel at the bottom. The title bar
 * slides in from above and the panel from below; touches outside both close the window (see
 * AbsWindow).
 */
public class WindowBase extends AbsWindow {

    /**
     * Slide duration of the enter and close animations, ms.
     */
    protected static final int ANIMATION_DURATION = 200;

    protected LinearLayout mButtomLayout;
    protected LinearLayout mTitleBarLayout;

    public WindowBase(Context context) {
        super(context);
    }

    public WindowBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Puts view into the bottom panel, which is created on first use and sits at the bottom of
     * the window.
     */
    protected void addButtom(View view) {
        if (mButtomLayout == null) {
            mButtomLayout = new LinearLayout(getContext());
            mButtomLayout.setOrientation(LinearLayout.VERTICAL);
            mButtomLayout.setClickable(true);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            addView(mButtomLayout, lp);
            addBottomBackground();
        }
        mButtomLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Gives the bottom panel its background; panels that draw their own override it with an
     * empty body.
     */
    protected void addBottomBackground() {
        mButtomLayout.setBackgroundColor(ReadMenuAdapter.getBottomMenuLayoutBgColor());
    }

    protected void addTitleBar(View view) {
        addTitleBar(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts view into the title bar at the top of the window.
     */
    protected void addTitleBar(View view, LinearLayout.LayoutParams params) {
        if (mTitleBarLayout == null) {
            mTitleBarLayout = new LinearLayout(getContext());
            mTitleBarLayout.setOrientation(LinearLayout.VERTICAL);
            mTitleBarLayout.setClickable(true);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_TOP);
            addView(mTitleBarLayout, lp);
        }
        mTitleBarLayout.addView(view, params);
    }

    @Override
    public View getBottomView() {
        return mButtomLayout;
    }

    public View getTitleView() {
        return mTitleBarLayout;
    }

    /**
     * True when (x, y) falls on the title bar or on the bottom panel.
     */
    @Override
    protected boolean contains(float x, float y) {
        return isInside(mTitleBarLayout, x, y) || isInside(mButtomLayout, x, y);
    }

    private static boolean isInside(View view, float x, float y) {
        return view != null && view.getVisibility() == VISIBLE
                && x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    @Override
    public void onEnterAnimation() {
        if (mTitleBarLayout != null) {
            onOpenAnimation(mTitleBarLayout, slide(-1f, 0f));
        }
        if (mButtomLayout != null) {
            onOpenAnimation(mButtomLayout, slide(1f, 0f));
        }
    }

    /**
     * The bottom panel (or, without one, the title bar) carries the listener that reports the
     * close when its animation ends.
     */
    @Override
    public void onCloseAnimation() {
        if (mButtomLayout == null && mTitleBarLayout == null) {
            closeWithoutAnimation();
            return;
        }
        if (mButtomLayout != null) {
            if (mTitleBarLayout != null) {
                onOpenAnimation(mTitleBarLayout, slide(0f, -1f));
            }
            onCloseAnimation(mButtomLayout, slide(0f, 1f));
        } else {
            onCloseAnimation(mTitleBarLayout, slide(0f, -1f));
        }
    }

    private static Animation slide(float fromY, float toY) {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(ANIMATION_DURATION);
        anim.setFillAfter(true);
        return anim;
    }
}
