/*
 * Shared click handler for the agree and disagree buttons of a ZYDialog built by
 * PrivacyDialogs.buildDialogWithButtons. It posts a DialogDismissTask to the clicked view, so the
 * dismissal and the report to the listener happen after onClick returns.
 */
package com.vellelor.iReader.ui.activity;

import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

class DialogButtonListener implements View.OnClickListener {
    final View disagreeButton;
    final ZYDialog dialog;
    final IDefaultFooterListener listener;
    final View agreeButton;

    DialogButtonListener(View disbutton, ZYDialog dlg, IDefaultFooterListener event, View agreebutton) {
        disagreeButton = disbutton;
        dialog = dlg;
        listener = event;
        agreeButton = agreebutton;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A true result from Util.inQuickClick() still records the click for tracking but posts
        // nothing, which leaves the dialog open.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v != null) {
            v.post(new DialogDismissTask(this, v));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
