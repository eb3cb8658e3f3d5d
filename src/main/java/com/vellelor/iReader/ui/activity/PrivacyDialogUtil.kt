/*
 * Shows the privacy dialog through PrivacyDialogs and records in SPHelper preferences that the
 * dialog was shown and which button was clicked.
 */
package com.vellelor.iReader.ui.activity

import android.app.Activity
import com.torbedor.iReader.DB.SPHelper

object PrivacyDialogUtil {


    /**
     * activity 上下文
     * 点击后是否同意
     * */
    fun showPrivacyDialog(
        activity: Activity?,
        onAgreementConfirmed: () -> Unit, onAgreementRejected: () -> Unit
    ) {
        // A null activity skips both the dialog and the exposure flags.
        if (activity != null) {
            PrivacyDialogs.showPrivacyDialog(
                activity,
                PrivacyDialogs.privacyCheckedFlag,
                PrivacyDialogListener(
                    onAgreementConfirmed,
                    onAgreementRejected
                )
            )
            saveExposeEventDialog()
        }

    }

    fun saveClickEventDialog(button: String){
        // Both keys store 1 when button equals "同意" and 2 for any other text, including unrelated
        // labels.
        SPHelper.getInstance().setInt("privacy_dialog_one_click", if ("同意" == button) 1 else 2)
        SPHelper.getInstance().setInt("be_privacy_dialog_one_click",if("同意" != button) 2 else 1)
    }

    /**
     * Sets both exposure flags to true each time a dialog is shown.
     */
    private fun saveExposeEventDialog(){
        SPHelper.getInstance().setBoolean("privacy_dialog_one_expose", true)
        SPHelper.getInstance().setBoolean("be_privacy_dialog_one_expose",true)
    }
}
