/*
 * Rounds only the corners chosen through setCorners. draw clips the whole view, including its
 * background and children, to the cover's path. dispatchDraw then paints the night cover inside
 * that clip. With no corners set, the view draws as a plain LinearLayout and the cover is still
 * painted.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose content is clipped to the chosen rounded corners, with the night cover in the
 * same shape.
 */
public class NightShadowRoundLinearLayout extends LinearLayout {

    /**
     * Holds the radius and corner mask and builds the path for the given size. draw and
     * dispatchDraw share it, so the clip and the cover always have the same shape.
     */
    private final NightShadowFrameLayout.NightCover cover = new NightShadowFrameLayout.NightCover();

    public NightShadowRoundLinearLayout(Context context) {
        super(context);
    }

    public NightShadowRoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightShadowRoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * corners: top-left 1, top-right 2, bottom-left 4, bottom-right 8.
     */
    public void setCorners(float radius, int corners) {
        // The mask combines bits. For example, 9 (1|8) rounds the top-left and bottom-right
        // corners.
        cover.setCorners(radius, corners);
        // A change of corners changes the clip, so the view must be drawn again.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!cover.hasCorners()) {
            super.draw(canvas);
            return;
        }
        // restoreToCount drops the clip afterwards, so it does not spill into whatever the parent
        // draws next on the same canvas.
        int save = canvas.save();
        // The path is built from the current width and height on every draw, so it follows size
        // changes.
        canvas.clipPath(cover.getPath(getWidth(), getHeight()));
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The cover is drawn after the children, so it lies over them. It is still inside the clip
        // set in draw, so it gets the rounded shape.
        cover.draw(canvas, getWidth(), getHeight());
    }
}
