/*
 * Shows an AlertDialog whose positive button drives the update through SoftUpdateManager and whose
 * label follows the download status. show builds the dialog and keeps it in mDialog.
 * refreshStatus, dismiss and isShowing act on that instance and do nothing until show has built
 * it. However the dialog closes, its dismiss listener tells SoftUpdateManager to clear its dialog.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dj.cihuai.dialog.UpdateDialog;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The plain update dialog: the notes and an update button that runs the update's next step
 * (download, or install when downloaded). A forced update can't be dismissed.
 */
public class UpdateDialogView implements UpdateDialog, UpdateStatusCallback {

    protected final BaseFragment mFragment;
    protected AlertDialog mDialog;

    public UpdateDialogView(BaseFragment fragment) {
        mFragment = fragment;
    }

    public void show(final Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Read once, when the dialog is built: a forced update makes it non-cancelable and drops
        // the 以后再说 button, so back and outside taps cannot close it.
        boolean force = SoftUpdateManager.isForceUpdate();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!force)
                .setPositiveButton(buttonText(), null);
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        mDialog = builder.create();
        // The click listener is set in onShow, once the dialog's views exist, so getButton returns
        // the real button.
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // the button keeps the dialog open, so it can show the progress
                mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                    int status = SoftUpdateManager.onUpdateButtonClick(activity);
                    // Status 4 closes a non-forced dialog. Any other status, and every status of a
                    // forced update, keeps it open, and the label is redrawn from the current
                    // download status.
                    if (status == 4 && !SoftUpdateManager.isForceUpdate()) {
                        dismiss();
                    } else {
                        refreshStatus();
                    }
                });
            }
        });
        mDialog.setOnDismissListener(dialog -> SoftUpdateManager.clearDialog());
        mDialog.show();
    }

    /**
     * Label per download status: 1 downloading, 2 and 3 resume download, 4 install now, anything
     * else the initial update label.
     */
    protected String buttonText() {
        switch (SoftUpdateManager.getDownloadStatus()) {
            case 1:
                return "下载中";
            case 2:
            case 3:
                return "继续下载";
            case 4:
                return "立即安装";
            default:
                return "立即更新";
        }
    }

    /** Redraws the button after a change of the download state. */
    public void refreshStatus() {
        // Does nothing before show has built the dialog or once it has closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(buttonText());
        }
    }

    @Override
    public void onStatusChanged() {
        refreshStatus();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
