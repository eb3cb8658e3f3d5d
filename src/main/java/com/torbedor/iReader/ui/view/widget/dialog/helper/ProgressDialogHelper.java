package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torbedor.iReader.app.APP;

/**
 * A page's own "loading" dialog: built once for its context, then shown with a message (a second
 * show while it is up only changes the message and the dismiss listener). Cancelling it (back key)
 * tells the dialog listener, with the data given to setDialogListener.
 */
public class ProgressDialogHelper {

    private final Context context;
    private ProgressDialog dialog;
    private boolean cancelable = true;
    private DialogInterface.OnDismissListener dismissListener;
    private APP.OnDialogEventListener dialogListener;
    private Object dialogData;

    public ProgressDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Sets the message, whether the back key cancels the dialog and the dismiss listener; the dialog
     * is not shown.
     */
    public void buildDialog(String msg, boolean cancelable, DialogInterface.OnDismissListener listener) {
        this.cancelable = cancelable;
        this.dismissListener = listener;
        if (dialog == null) {
            if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }
            dialog = new ProgressDialog(context);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            final ProgressDialog built = dialog;
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (dialogListener != null) {
                        dialogListener.onCancel(dialogData);
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (dialog == built) {
                        dialog = null;
                    }
                    if (dismissListener != null) {
                        dismissListener.onDismiss(d);
                    }
                }
            });
        }
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
    }

    public void showDialog(String msg, DialogInterface.OnDismissListener listener) {
        showDialog(msg, true, listener);
    }

    public void showDialog(String msg, boolean cancelable, DialogInterface.OnDismissListener listener) {
        buildDialog(msg, cancelable, listener);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /** data is handed back to listener when the dialog is cancelled */
    public void setDialogListener(APP.OnDialogEventListener listener, Object data) {
        this.dialogListener = listener;
        this.dialogData = data;
    }

    public void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // 窗口已销毁
            }
            dialog = null;
        }
    }

    public void hide() {
        dismissDialog();
    }
}
