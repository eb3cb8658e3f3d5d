package com.vellelor.iReader.ui.activity.SelectBook2;

import android.app.Activity;

import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * Presenter of the reading preference page: hands the picked code to the host and moves on.
 */
public class ReadingPreferPresenter extends FragmentPresenter<CollectReadingPreferFragment> {

    public ReadingPreferPresenter(CollectReadingPreferFragment view) {
        super(view);
    }

    /**
     * @param code -1 skip, 1 male, 2 female, 0 both
     */
    public void onPreferenceSelected(int code) {
        if (!isViewAttached()) {
            return;
        }
        Activity activity = getView().getActivity();
        if (activity instanceof CollectUserInfoActivity) {
            CollectUserInfoActivity host = (CollectUserInfoActivity) activity;
            host.setPreference(code);
            host.goNext();
        }
    }
}
