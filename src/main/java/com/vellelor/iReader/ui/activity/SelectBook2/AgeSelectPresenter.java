package com.vellelor.iReader.ui.activity.SelectBook2;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * Presenter of the age page. The picked age is stored on the host activity by the fragment itself,
 * so the presenter only carries the page lifecycle.
 */
public class AgeSelectPresenter extends FragmentPresenter<CollectUserAgeFragment> {

    public AgeSelectPresenter(CollectUserAgeFragment view) {
        super(view);
    }
}
