package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 隐藏回调接口
 */
public interface HideCallback {
    /**
     * 隐藏回调
     */
    void onHide();
}
