/*
 * A Dialog whose show and dismiss go to DialogProxyWeaver hooks, which receive this dialog instead
 * of the Dialog behaviour running directly.
 */
package com.zaltelio.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog whose show and dismiss pass through the reading-page dialog hooks (DialogProxyWeaver).
 */
public class DialogProxy extends Dialog {

    public DialogProxy(Context context) {
        super(context);
    }

    public DialogProxy(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        DialogProxyWeaver.DialogMidDrawAdProxy_proxyShow(this);
    }

    @Override
    public void dismiss() {
        DialogProxyWeaver.DialogMidDrawAdProxy_proxyDismiss(this);
    }

    /**
     * Calls Dialog.show itself and skips the hooks, while calling show() on this dialog would
     * route back to the weaver.
     */
    public void original$show() {
        super.show();
    }

    public void original$dismiss() {
        super.dismiss();
    }
}
