package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Presenter of a BaseFragment; the fragment forwards each lifecycle callback to it.
 */
public class FragmentPresenter<V extends BaseFragment> extends BasePresenter<V> {

    public FragmentPresenter(V view) {
        super(view);
    }

    public void onAttach(Activity activity) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onDestroyView() {
    }

    public void onDetach() {
    }

}
