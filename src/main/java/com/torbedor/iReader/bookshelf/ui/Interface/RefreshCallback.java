/*
 * A no-argument callback that asks the receiver to refresh.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 刷新回调接口
 */
public interface RefreshCallback {
    void onRefresh();
}
