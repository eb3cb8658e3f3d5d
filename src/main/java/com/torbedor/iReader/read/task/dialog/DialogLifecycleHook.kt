/*
 * The same gate for ReadingExemptAdTimeDialogNew: originalShow runs only when the context is not a
 * finishing Activity, and originalDismiss always runs.
 */
package com.torbedor.iReader.read.task.dialog

import android.app.Activity

/**
 * 看视频免广告弹窗的显示与关闭入口：所在页面已结束时不显示
 */
internal object DialogLifecycleHook {

    fun show(dialog: ReadingExemptAdTimeDialogNew) {
        val context = dialog.context
        if (context is Activity && context.isFinishing) {
            return
        }
        dialog.originalShow()
    }

    fun dismiss(dialog: ReadingExemptAdTimeDialogNew) {
        dialog.originalDismiss()
    }
}
