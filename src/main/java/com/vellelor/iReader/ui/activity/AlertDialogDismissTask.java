/*
 * Deferred half of AlertDialogButtonListener, run from the clicked view's message queue. It
 * compares the view by reference with the stored buttons, dismisses the dialog on a match and then
 * passes the matching code to the listener if there is one; any other view is ignored.
 */
package com.vellelor.iReader.ui.activity;

import android.view.View;

class AlertDialogDismissTask implements Runnable {

    final AlertDialogButtonListener outer;
    final View clickedView;

    AlertDialogDismissTask(AlertDialogButtonListener alertdialogbuttonlistener, View view) {
        outer = alertdialogbuttonlistener;
        clickedView = view;
    }

    @Override
    public void run() {
        // 12: disagree clicked, 11: agree clicked
        if (outer.disagreeButton == clickedView) {
            outer.dialog.dismiss();
            if (outer.listener != null) {
                outer.listener.onEvent(12, null);
            }
        } else if (outer.agreeButton == clickedView) {
            outer.dialog.dismiss();
            if (outer.listener != null) {
                outer.listener.onEvent(11, null);
            }
        }
    }
}
