package com.torbedor.iReader.bookshelf.ui.Interface;

import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.ui.BookDragView;

/**
 * 书籍拖拽监听器接口
 */
public interface BookDragListener {
    /**
     * @param book 被拖拽的书籍
     * @param dragView 拖拽视图
     */
    void onDragItem(ShelfBook book, BookDragView dragView);
}
