/*
 * The base class for title bar items. Subclasses supply onCreateView, and getView makes that view
 * once, keeps it in mView and hooks its click to the listener.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.view.View;

/**
 * A menu item of a title bar: it makes its own view and reports clicks.
 */
public abstract class Menu {

    public interface OnMenuItemListener {
        void onMenuItemClick(View view);
    }

    /**
     * Read at click time, so a listener set after getView still gets the clicks.
     */
    protected OnMenuItemListener mMenuItemListener;
    protected View mView;

    public void setOnMenuItemListener(OnMenuItemListener listener) {
        mMenuItemListener = listener;
    }

    /** 菜单的视图（第一次调用时创建） */
    public View getView(Context context) {
        // Only the first call's context is used. Later calls return the kept view and ignore their
        // argument.
        if (mView == null) {
            mView = onCreateView(context);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMenuItemListener != null) {
                        mMenuItemListener.onMenuItemClick(v);
                    }
                }
            });
        }
        return mView;
    }

    protected abstract View onCreateView(Context context);
}
