package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.View;

/**
 * 视图点击回调接口
 */
public interface ViewClickCallback {
    /**
     * @param view 视图
     */
    void onViewClick(View view);
}
