/*
 * On dialog dismissal, pauses every download unless the user confirmed first.
 */
package com.torbedor.iReader.cartoon.download;

import android.content.DialogInterface;

import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;

class WifiWarnDismissListener implements IDismissListener {
    final NetworkWarnRunnable owner;

    WifiWarnDismissListener(NetworkWarnRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog, Object tag) {
        // Only WifiWarnResultListener sets the flag, and only for code 11, so dismissing in any
        // other way pauses everything.
        if (!owner.confirmed[0]) {
            owner.taskManager.pauseAllDownloads();
        }
    }
}
