/*
 * Looks up the view with id toolbar_layout_id under a root and keeps it when it is a ZYToolbar. It
 * then applies the stored shadow flag and forwards the toolbar's navigation and menu clicks to an
 * IToolbar owner. setShowShadow works before or after createToolbar: the flag is kept and applied
 * whenever a toolbar is held.
 */
package com.torbedor.iReader.toolbar;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dj.cihuai.R;

/**
 * Finds the ZYToolbar of a page (id toolbar_layout_id) and joins its clicks to the page's IToolbar.
 */
public class ToolbarHelper {

    private ZYToolbar mToolbar;
    private boolean mShowShadow;

    /**
     * @return the page's toolbar, or null when the content has none
     */
    public ZYToolbar createToolbar(final IToolbar owner, View root) {
        if (root == null) {
            return null;
        }
        View view = root.findViewById(R.id.toolbar_layout_id);
        // A missing view, or one of another type, returns null and leaves any earlier toolbar in
        // mToolbar.
        if (!(view instanceof ZYToolbar)) {
            return null;
        }
        mToolbar = (ZYToolbar) view;
        mToolbar.setShadowVisible(mShowShadow);
        // With a null owner the toolbar is returned without click listeners.
        if (owner != null) {
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.onNavigationClick(v);
                }
            });
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return owner.onToolMenuItemClick(item);
                }
            });
        }
        return mToolbar;
    }

    public void setShowShadow(boolean show) {
        mShowShadow = show;
        // Before createToolbar has found a toolbar only the flag is stored; createToolbar applies
        // it later.
        if (mToolbar != null) {
            mToolbar.setShadowVisible(show);
        }
    }
}
