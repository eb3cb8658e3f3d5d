/*
 * Notifies a listener that a folder overlay closed, passing an int state code.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 文件夹收起状态回调
 */
public interface FolderDismissListener {
    void onFolderDismiss(int state);
}
