package com.dj.cihuai.model;

import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.ui2.BookDragView;

/**
 * A book dragged out of an open folder.
 */
public interface OnDragOutListener {
    void onDragOut(ShelfBook book, BookDragView view);
}
