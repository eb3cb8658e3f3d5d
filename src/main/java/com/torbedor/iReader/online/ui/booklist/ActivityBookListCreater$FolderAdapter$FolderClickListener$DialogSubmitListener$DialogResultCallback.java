/*
 * Outcome handler for the name dialog that is opened from a folder row: success closes the dialog,
 * and errors appear in the dialog or as a toast.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.UiUtil;

class ActivityBookListCreater$FolderAdapter$FolderClickListener$DialogSubmitListener$DialogResultCallback implements ActivityBookListCreater.ResultCallback {
    final ActivityBookListCreater$FolderAdapter$FolderClickListener$DialogSubmitListener submitListener;

    ActivityBookListCreater$FolderAdapter$FolderClickListener$DialogSubmitListener$DialogResultCallback(ActivityBookListCreater$FolderAdapter$FolderClickListener$DialogSubmitListener dialogSubmitListener) {
        this.submitListener = dialogSubmitListener;
    }

    @Override
    public void onSucess() {
        // The dialog's listener is removed and the keyboard is hidden from the submit button's
        // window before the dialog is dismissed.
        this.submitListener.nameDialog.setListener(null);
        UiUtil.hideVirtualKeyboard(APP.getAppContext(), this.submitListener.nameDialog.getSubmitButton());
        this.submitListener.dialog.dismiss();
    }

    @Override
    public void onError(int i, String message) {
        // Codes 31213 to 31220 go to the dialog's own prompt view through showText; any other
        // code, for example 500, becomes a toast.
        if (i >= 31213 && i <= 31220) {
            this.submitListener.clickListener.adapter.creater.showText(this.submitListener.nameDialog.getPromptView(), message);
        } else {
            APP.showToast(message);
        }
    }
}
