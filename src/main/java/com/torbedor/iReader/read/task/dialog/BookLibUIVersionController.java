/*
 * A static gate around SurpriseRedPacketDialog2. Showing is skipped when the dialog's context is a
 * finishing Activity; a non-Activity context is not checked. Dismissing always goes straight to
 * dismissInternal.
 */
package com.torbedor.iReader.read.task.dialog;

import android.app.Activity;

/**
 * 惊喜红包弹窗的显示与关闭：所在页面已结束时不显示
 */
class BookLibUIVersionController {

    private BookLibUIVersionController() {
    }

    static void onBeforeShowDialog(SurpriseRedPacketDialog2 dialog) {
        if (dialog.getContext() instanceof Activity && ((Activity) dialog.getContext()).isFinishing()) {
            return;
        }
        dialog.showDialog();
    }

    static void onBeforeDismissDialog(SurpriseRedPacketDialog2 dialog) {
        dialog.dismissInternal();
    }
}
