/*
 * Handles the warning dialog's buttons: code 12 pauses all downloads, code 11 records confirmation
 * and runs the held action, and any other code does nothing.
 */
package com.torbedor.iReader.cartoon.download;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class WifiWarnResultListener implements IDefaultFooterListener {
    final NetworkWarnRunnable owner;

    WifiWarnResultListener(NetworkWarnRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(int which, Object arg2) {
        boolean pauseAll = which == 12;
        boolean resumeAll = which == 11;

        if (pauseAll) {
            owner.taskManager.pauseAllDownloads();
            return;
        }
        if (resumeAll) {
            // Both flags are set before the network check, so even if -1 stops the action here,
            // later gated requests no longer show the dialog.
            owner.confirmed[0] = true;
            CartoonTaskManager.wifiConfirmed = true;
            int type = Device.getNetType();
            if (type == -1) {
                APP.showToast(R.string.reminder_update_fail);
                return;
            }
            // The held action, such as a dispatchRequest retry or startAllDownloads, runs here on
            // the dialog's thread.
            if (owner.onConfirm != null) {
                owner.onConfirm.run();
            }
        }
    }
}
