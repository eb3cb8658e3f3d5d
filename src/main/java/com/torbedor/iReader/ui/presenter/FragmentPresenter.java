package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.ui.view.BaseView;

/**
 * Presenter of a fragment view (BaseFragment or a setting fragment); the fragment forwards each lifecycle callback to it.
 */
public class FragmentPresenter<V extends BaseView> extends BasePresenter<V> {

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
