/*
 * Treats a child as sticky when its tag, cast to boolean, is true, and builds floating headers
 * with adapter view type 4.
 */
package com.torbedor.iReader.read.history.ui;

import android.view.View;

public class DefaultStickyCallback implements StickyCallback {

    @Override
    public boolean isSticky(View v) {
        return (boolean) v.getTag();
    }

    @Override
    public int getLayoutId() {
        return 4;
    }
}
