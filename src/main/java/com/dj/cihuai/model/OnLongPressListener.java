package com.dj.cihuai.model;

import com.dj.cihuai.shelf.FolderStateHolder;
import com.torbedor.iReader.bookshelf.ui2.BookImageView;

/**
 * Long presses on shelf books and folders; a mark from the grid counts as a long press.
 */
public interface OnLongPressListener extends FolderStateHolder {

    void onLongPress(BookImageView view, int type);

    void onLongPressRelease(BookImageView view, int type);

    @Override
    default void markItem(BookImageView view, int type) {
        onLongPress(view, type);
    }
}
