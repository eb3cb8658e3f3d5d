/*
 * A no-argument callback that signals completion without carrying any result.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 完成回调接口
 */
public interface CompleteCallback {
    void onComplete();
}
