package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a hand-hosted fragment's view, so the view keeps its own layout params inside any parent.
 */
public class FragmentViewWrapper extends FrameLayout {

    public FragmentViewWrapper(Context context) {
        super(context);
    }

    public static View wrap(View view) {
        FragmentViewWrapper wrapper = new FragmentViewWrapper(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        wrapper.addView(view, lp);
        return wrapper;
    }
}
