package com.torbedor.iReader.read.ui

import com.torbedor.iReader.ad.video.VideoAdHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.tools.LOG
import com.zalmevel.DialogVisibilityHook

/**
 * Show and dismiss of AbsBottomDialog pass through here: over the reading page the mid-page video ad
 * is paused and released while the dialog shows, and the dialog flag (DialogVisibilityHook) follows it.
 */
internal object DialogInterceptor {

    private fun overReadingPage(): Boolean {
        val activity = APP.getCurrActivity()
        if (activity is ActivityBase) {
            val topFragment = activity.coverFragmentManager.topFragment
            return topFragment is BookBrowserFragment || BookBrowserFragment.isAdReadEndShown
        }
        return false
    }

    fun show(dialog: AbsBottomDialog) {
        try {
            if (overReadingPage()) {
                VideoAdHelper.pauseVideoAd()
                VideoAdHelper.releaseVideoAd()
                DialogVisibilityHook.dialogMidDrawAdShown = true
            }
        } catch (e: Exception) {
            LOG.D("DialogInterceptor", "show hook: $e")
        } finally {
            dialog.originalShow()
        }
    }

    fun dismiss(dialog: AbsBottomDialog) {
        try {
            if (overReadingPage()) {
                DialogVisibilityHook.dialogMidDrawAdShown = false
            }
        } catch (e: Exception) {
            LOG.D("DialogInterceptor", "dismiss hook: $e")
        } finally {
            dialog.originalDismiss()
        }
    }
}
