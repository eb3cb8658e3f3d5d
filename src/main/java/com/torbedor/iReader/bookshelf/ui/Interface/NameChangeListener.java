package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 名称变更监听器接口
 */
public interface NameChangeListener {
    /**
     * @param newName 新名称
     */
    void onNameChanged(String newName);
}
