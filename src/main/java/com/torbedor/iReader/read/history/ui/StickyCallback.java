/*
 * Contract the sticky decoration queries: which children may float, and which adapter view type
 * builds the floating header.
 */
package com.torbedor.iReader.read.history.ui;

import android.view.View;

public interface StickyCallback {
    /**
     * 用于判断子view是否需要悬浮
     */
    boolean isSticky(View v);

    /**
     * 悬浮头部的view类型
     */
    int getLayoutId();
}
