/*
 * Binds the book-list detail fragment to the shared fragment presenter base, adding no behaviour
 * of its own.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;

public class BookListDetailPresenter extends FragmentPresenter<BookListDetailFragment> {
    public BookListDetailPresenter(BookListDetailFragment view) {
        super(view);
    }
}
