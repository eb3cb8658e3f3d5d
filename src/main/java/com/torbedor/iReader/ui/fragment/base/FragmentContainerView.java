package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Frame holding one fragment's view, filling its parent.
 */
public class FragmentContainerView extends FrameLayout {

    public FragmentContainerView(Context context) {
        super(context);
    }

    public FragmentContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the view into a new container of the same context. A view that still has a parent is
     * taken out of it first.
     */
    public static ViewGroup wrapView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FragmentContainerView container = new FragmentContainerView(view.getContext());
        container.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }
}
