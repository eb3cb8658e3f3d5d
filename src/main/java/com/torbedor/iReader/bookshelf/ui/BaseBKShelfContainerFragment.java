/*
 * Base container that holds the root view and supplies no-op hooks and a null current fragment,
 * which BKShelfContainerFragment overrides to route calls to its pages.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.ViewGroup;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class BaseBKShelfContainerFragment<P extends FragmentPresenter> extends BaseFragment<P> {
    public ViewGroup rootView;

    public void notifyShelfFragmentMainTabOtherClick() {

    }


    public void closeCurFragmentFolderOrManagerStatus() {

    }


    public void forceInvalidateShelfAd() {

    }

    public BaseFragment getCurrentFragment() {
        return null;
    }
}
