package com.torbedor.app.vod.scene.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog asking, on leaving a drama, whether to add it to the collection.
 * show and dismiss go through the dialog hooks first.
 */
public class BackCollectDialog extends Dialog {

    public BackCollectDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        BackCollectDialog$_boostWeave.DialogMidDrawAdProxy_proxyShow(this);
    }

    @Override
    public void dismiss() {
        BackCollectDialog$_boostWeave.DialogMidDrawAdProxy_proxyDismiss(this);
    }

    /**
     * Dialog.show itself, for the hook.
     */
    public void original$show() {
        super.show();
    }

    /**
     * Dialog.dismiss itself, for the hook.
     */
    public void original$dismiss() {
        super.dismiss();
    }
}
