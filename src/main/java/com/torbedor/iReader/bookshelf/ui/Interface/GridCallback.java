/*
 * Reports a long-pressed shelf cover view together with an int state.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

/**
 * 书架格子长按拿起书封的回调
 */
public interface GridCallback {
    void onCoverLongClick(BookImageView view, int state);
}
