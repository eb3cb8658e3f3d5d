/*
 * Forwards each visibility-change index from the read-task progress manager to setPageIndex on the
 * ActivityCartoon given at construction.
 */
package com.torbedor.iReader.cartoon.ui;

import com.torbedor.iReader.task.read.IReadTaskProgressManager;

public final class CartoonVisibilityListener implements IReadTaskProgressManager.OnVisibilityChangedListener {

    public final ActivityCartoon activity;

    public CartoonVisibilityListener(ActivityCartoon activity) {
        this.activity = activity;
    }

    @Override
    public final void onVisibilityChanged(int index) {
        activity.setPageIndex(index);
    }
}
