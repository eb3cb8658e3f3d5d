/*
 * Posted by CartoonTaskManager.showWifiWarningDialog, it shows the non-WiFi warning on the current
 * activity and links the result and dismiss listeners back to the manager, the shared flag and the
 * held action through its fields.
 */
package com.torbedor.iReader.cartoon.download;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

class NetworkWarnRunnable implements Runnable {
    final CartoonTaskManager taskManager;
    /**
     * Shared one-element flag: WifiWarnResultListener sets it and WifiWarnDismissListener reads
     * it.
     */
    final boolean[] confirmed;
    /**
     * The held action; it runs only after confirmation.
     */
    final Runnable onConfirm;

    NetworkWarnRunnable(CartoonTaskManager taskManager, boolean[] confirmed, Runnable onConfirm) {
        this.taskManager = taskManager;
        this.confirmed = confirmed;
        this.onConfirm = onConfirm;
    }

    @Override
    public void run() {
        // Without a current ActivityBase no dialog appears, so the held request is neither run nor
        // paused.
        if (APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof ActivityBase)) {
            return;
        }

        ((ActivityBase) APP.getCurrActivity()).getAlertDialogController()
                .setListenerResult(new WifiWarnResultListener(this));
        ((ActivityBase) APP.getCurrActivity()).getAlertDialogController()
                .setDismissListener(new WifiWarnDismissListener(this));
        ((ActivityBase) APP.getCurrActivity()).getAlertDialogController()
                .showDialog(APP.getCurrActivity(),
                        APP.getString(R.string.warn_network_not_wifi),
                        APP.getString(R.string.ask_tital),
                        "取消",
                        "继续下载",
                        true, true);
    }
}
