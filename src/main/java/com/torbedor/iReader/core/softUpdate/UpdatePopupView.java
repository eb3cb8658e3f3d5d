package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The update popup shown by itself from the shelf or asked for from settings: the version name,
 * the server's notes, and the update button.
 */
public class UpdatePopupView extends UpdateDialogView {

    public UpdatePopupView(BaseFragment fragment) {
        super(fragment);
    }

    public void showPopup(Activity activity, String updateInfo, String versionName) {
        DialogVisibilityHelper.markPopupShown();
        show(activity, "发现新版本 " + versionName, DialogVisibilityHelper.toLines(updateInfo));
    }

    /** Same popup, over the fragment's page. */
    public void showInFragment(Activity activity, String updateInfo, String versionName) {
        if (mFragment != null && !mFragment.isAdded()) {
            return;
        }
        showPopup(activity, updateInfo, versionName);
    }
}
