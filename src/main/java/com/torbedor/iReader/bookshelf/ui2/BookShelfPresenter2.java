/*
 * Binds BookShelfPresenter2 to its BKShelfContainerFragment2 through the FragmentPresenter base
 * constructor.
 */
package com.torbedor.iReader.bookshelf.ui2;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class BookShelfPresenter2 extends FragmentPresenter<BKShelfContainerFragment2> {

    public BookShelfPresenter2(BKShelfContainerFragment2 fragment) {
        super(fragment);
    }
}
