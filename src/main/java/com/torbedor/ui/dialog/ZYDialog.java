package com.torbedor.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog of the shared UI module whose show and dismiss pass through the reading-page dialog
 * hooks (DialogMidDrawAdWeaver).
 */
public class ZYDialog extends Dialog {

    public ZYDialog(Context context) {
        super(context);
    }

    public ZYDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        DialogMidDrawAdWeaver.DialogMidDrawAdProxy_proxyShow(this);
    }

    @Override
    public void dismiss() {
        DialogMidDrawAdWeaver.DialogMidDrawAdProxy_proxyDismiss(this);
    }

    public void original$show() {
        super.show();
    }

    public void original$dismiss() {
        super.dismiss();
    }
}
