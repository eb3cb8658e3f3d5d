package com.torbedor.iReader.bookshelf.ui.Interface;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

/**
 * 封面动作监听器接口
 */
public interface CoverActionListener {
    /**
     * @param imageView 封面图像视图
     * @param position 位置
     */
    void onCoverClick(BookImageView imageView, int position);
    
    /**
     * @param imageView 封面图像视图
     * @param position 位置
     */
    void onCoverLongClick(BookImageView imageView, int position);
}
