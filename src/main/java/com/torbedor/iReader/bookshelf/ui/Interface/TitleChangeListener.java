package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 标题变更监听器接口
 */
public interface TitleChangeListener {
    /**
     * @param newTitle 新标题
     */
    void onTitleChanged(String newTitle);
}
