package com.torbedor.app.shortplay.player.ui.dialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * The dialog a BaseDialogView is shown in. Portrait dialogs fill the width at the bottom,
 * landscape ones the height at the right. show and dismiss go through the dialog hooks first.
 */
public class BaseDialog extends Dialog {

    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.END;
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
        }
        window.setAttributes(lp);
    }

    @Override
    public void show() {
        BaseDialog_boostWeave.DialogMidDrawAdProxy_proxyShow(this);
    }

    @Override
    public void dismiss() {
        BaseDialog_boostWeave.DialogMidDrawAdProxy_proxyDismiss(this);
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
