package com.torbedor.iReader.ad.window;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An ad shown over an activity's content: its view is added on show and taken away on remove.
 *
 * @param <T> the ad object the window shows
 */
public class AdWindow<T> {

    private final T ad;
    private final View view;
    private boolean removed = true;

    public AdWindow(T ad, View view) {
        this.ad = ad;
        this.view = view;
    }

    public T getAd() {
        return ad;
    }

    public void show(Activity activity) {
        if (activity == null || view == null || !removed) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        removed = false;
    }

    public void remove() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
