/*
 * A dialog whose original$show and original$dismiss call AppCompatDialog's show and dismiss
 * through super, skipping any override of those methods in this class or a subclass.
 */
package com.torbedor.iReader.read.task;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/**
 * 退出阅读挽留弹窗；original$show / original$dismiss 是未经插桩的 show 与 dismiss
 */
public class ExitReadDialog extends AppCompatDialog {

    public ExitReadDialog(Context context) {
        super(context);
    }

    public void original$show() {
        super.show();
    }

    public void original$dismiss() {
        super.dismiss();
    }
}
