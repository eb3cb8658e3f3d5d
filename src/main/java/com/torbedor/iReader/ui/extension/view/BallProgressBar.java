/*
 * Ties the ball loading animation to visibility: it starts when the view is attached while visible
 * or made visible, and stops for INVISIBLE and GONE.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.ui.view.BallLoadingLayout;

/**
 * Loading indicator of the detail pages (bouncing balls) that runs while it is visible.
 */
public class BallProgressBar extends BallLoadingLayout {

    public BallProgressBar(Context context) {
        super(context);
    }

    public BallProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view that is hidden when attached does not start the animation.
        if (getVisibility() == VISIBLE) {
            startAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every VISIBLE call starts the animation again, even when the view was already visible.
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }
}
