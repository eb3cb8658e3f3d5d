/*
 * Base for tips drawn as a child view of a page rather than in a dialog window. setParentView must
 * come before show, which adds the lazily built view with a 200 ms fade-in. hide removes it from
 * whatever parent holds it. isShowing simply means the view currently has a parent.
 */
package com.torbedor.iReader.widget.novelrecommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

/**
 * A tip laid over a page (not a window): it is added to a parent view when shown and removed when
 * hidden.
 */
public abstract class RecommendTipsDialog {

    protected final Context context;
    private ViewGroup parent;
    private ViewGroup.LayoutParams params;
    private View contentView;

    protected RecommendTipsDialog(Context context) {
        this.context = context;
    }

    /**
     * The view of the tip, built once.
     */
    protected abstract View onCreateView(Context context);

    public void setParentView(ViewGroup parent, ViewGroup.LayoutParams params) {
        this.parent = parent;
        this.params = params;
    }

    protected View getContentView() {
        // Built on first use and reused, so every later show attaches the same view with its
        // listeners.
        if (contentView == null) {
            contentView = onCreateView(context);
        }
        return contentView;
    }

    public void show() {
        // With no parent set, or with the tip already attached, show does nothing, so repeated
        // calls add the view only once.
        if (parent == null || isShowing()) {
            return;
        }
        View view = getContentView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view, params);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(200);
        view.startAnimation(fadeIn);
    }

    public void hide() {
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
    }

    public boolean isShowing() {
        return contentView != null && contentView.getParent() != null;
    }
}
