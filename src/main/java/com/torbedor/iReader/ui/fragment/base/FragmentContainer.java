package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that stacks fragment views over the activity content (child 0).
 */
public abstract class FragmentContainer extends FrameLayout {

    public FragmentContainer(Context context) {
        super(context);
    }

    public FragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps only the bottom and the top fragment views and slides the top one out.
     */
    public abstract void restoreTopFragmentView();

    /**
     * Swipe-right to close the top view.
     */
    public abstract void setSwipeEnabled(boolean enabled);

    public abstract void setTranslationEnabled(boolean enabled);

    /**
     * Duration in ms of the last slide animation.
     */
    public abstract int getDuration();

    /**
     * Closes the top view; false when only the content is left.
     */
    public abstract boolean handleBack();
}
