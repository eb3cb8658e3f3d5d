package com.torbedor.app.vod.scene.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog asking to confirm taking a drama out of the collection.
 * show and dismiss go through the dialog hooks first.
 */
public class CancelCollectDialog extends Dialog {

    public CancelCollectDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        CancelCollectDialog$_boostWeave.DialogMidDrawAdProxy_proxyShow(this);
    }

    @Override
    public void dismiss() {
        CancelCollectDialog$_boostWeave.DialogMidDrawAdProxy_proxyDismiss(this);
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
