package com.torbedor.app.shortplay.bottomBar;

import android.view.ViewGroup;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * Base of the short play container: holds the root view it inflates and names the child page
 * shown. getCurrentFragment returns null here, so callers must handle null.
 */
public class BaseShortPlayerContainerFragment<P extends FragmentPresenter> extends BaseFragment<P> {
    public ViewGroup rootView;

    public BaseFragment getCurrentFragment() {
        return null;
    }
}
