package com.dj.cihuai.model;

import com.torbedor.iReader.bookshelf.ui2.BookImageView;

/**
 * Told when the shelf marks a book or folder by a long press (type 0: pressed in the grid).
 */
public interface FolderStateHolder {
    void markItem(BookImageView view, int type);
}
