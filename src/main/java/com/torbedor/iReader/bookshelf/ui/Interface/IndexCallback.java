package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 索引管理接口
 */
public interface IndexCallback {
    /**
     * @param index 索引值
     */
    void setSelectedIndex(int index);
    
    /**
     * @return 索引值
     */
    int getSelectedIndex();
}
