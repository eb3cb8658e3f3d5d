/*
 * Turns the privacy dialog's footer event into exactly one of the two callbacks, and saves the
 * click before that callback runs.
 */
package com.vellelor.iReader.ui.activity

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener

/**
 * 隐私弹窗结果：11 同意，其余（12 不同意）按拒绝处理；点击结果记录到 SP。
 */
class PrivacyDialogListener(
    private val onAgreementConfirmed: () -> Unit,
    private val onAgreementRejected: () -> Unit
) : IDefaultFooterListener {

    override fun onEvent(eventCode: Int, data: Any?) {
        if (eventCode == 11) {
            PrivacyDialogUtil.saveClickEventDialog("同意")
            onAgreementConfirmed()
        } else {
            PrivacyDialogUtil.saveClickEventDialog("不同意")
            onAgreementRejected()
        }
    }
}
