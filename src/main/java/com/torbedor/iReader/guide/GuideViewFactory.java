package com.torbedor.iReader.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Builds the views of the guides from their layouts.
 */
public class GuideViewFactory {

    /**
     * The layout's root view, not attached to a parent.
     */
    public static View inflateView(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    /**
     * The layout inflated into a full-size frame, so its own layout parameters are kept; the frame
     * is added over the page by the caller.
     */
    public static View createGuideView(Context context, int layoutId) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(layoutId, frame, true);
        return frame;
    }
}
