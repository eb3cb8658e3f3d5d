package com.torbedor.app.shortplay.bottomBar;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * Presenter of the short play container; the pages do their own loading.
 */
public class ShortPlayerContainerPresenter extends FragmentPresenter<ShortPlayerContainerFragment> {

    public ShortPlayerContainerPresenter(ShortPlayerContainerFragment view) {
        super(view);
    }
}
