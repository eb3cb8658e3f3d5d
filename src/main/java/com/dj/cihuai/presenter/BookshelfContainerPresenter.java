/*
 * Presenter for the bookshelf container fragment that adds nothing to FragmentPresenter; it only
 * hands the view to the base constructor.
 */
package com.dj.cihuai.presenter;

import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class BookshelfContainerPresenter extends FragmentPresenter<BKShelfContainerFragment> {

    public BookshelfContainerPresenter(BKShelfContainerFragment view) {
        super(view);

    }

}
