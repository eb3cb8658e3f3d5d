/*
 * Lets an owner react when the editing bar has closed; no arguments are passed.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 编辑栏收起后的回调
 */
public interface DismissPopupWindowListener {
    void onDismiss();
}
