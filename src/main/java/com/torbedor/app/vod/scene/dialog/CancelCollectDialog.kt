/*
 * Hooks for show and dismiss that act only over the reading page: the current activity must be an
 * ActivityBase whose top cover fragment is the reading fragment, or isAdReadEndShown must be set.
 * Show closes and hides the mid-draw ad and marks DialogVisibilityHook.dialogMidDrawAdShown true,
 * and dismiss marks it false. Errors are logged and dropped. The dialog's real method is always
 * called last in finally.
 */
package com.torbedor.app.vod.scene.dialog

import android.app.Activity
import com.knightboost.lancet.api.Scope
import com.knightboost.lancet.api.annotations.Insert
import com.knightboost.lancet.api.annotations.TargetClass
import com.knightboost.lancet.api.annotations.TargetMethod
import com.zalmevel.DialogVisibilityHook
import com.torbedor.iReader.ad.video.VideoAdHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.read.ui.BookBrowserFragment
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fragment.base.BaseFragment

// Hooks woven into Dialog.dismiss()/show() that track dialogs shown over the reading page.
internal object `CancelCollectDialog$_boostWeave` {

    /**
     * Lancet inserts this into dismiss() on android.app.Dialog across Scope.ALL, creating the
     * method where a class lacks it; thiz receives the dialog instance.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    @JvmStatic
    fun DialogMidDrawAdProxy_proxyDismiss(thiz: CancelCollectDialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook")
            val activity: Activity? = APP.getCurrActivity()
            // Without an ActivityBase on top there is nothing to check, so the flag is not
            // touched.
            if (activity is ActivityBase) {
                val topFragment: BaseFragment<*>? = activity.coverFragmentManager.topFragment
                LOG.D("DialogMidDrawAdProxy","插桩dialog!!!!!!!!!!!!! topFragment:$topFragment, BookBrowserFragment.mIsInReading:${BookBrowserFragment.isAdReadEndShown}")


                // This is an OR: isAdReadEndShown by itself qualifies, whatever fragment is on
                // top.
                if (topFragment is BookBrowserFragment||BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy","插桩dialog 阅读页关闭新中插:")

                    // Only the shared flag is reset here; no ad call is made on dismiss.
                    DialogVisibilityHook.dialogMidDrawAdShown = false
                }
            }
        }catch (e: Exception) {
            LOG.D("DialogMidDrawAdProxy","插桩dialog 出现异常:$e")
        }finally {
            // Runs after the try and any catch, so a failed check never blocks closing the dialog.
            thiz.`original$dismiss`()
        }
    }

    /**
     * Woven into show() the same way, so this runs before the dialog becomes visible.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    @JvmStatic
    fun DialogMidDrawAdProxy_proxyShow(thiz: CancelCollectDialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook")
            val activity: Activity? = APP.getCurrActivity()
            if (activity is ActivityBase) {
                val topFragment: BaseFragment<*>? = activity.coverFragmentManager.topFragment
                LOG.D("DialogMidDrawAdProxy","插桩dialog!!!!!!!!!!!!! topFragment:$topFragment, BookBrowserFragment.mIsInReading:${BookBrowserFragment.isAdReadEndShown}")


                if (topFragment is BookBrowserFragment||BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy","插桩dialog 阅读页关闭新中插:")

                    // closeMidDrawAd runs before hideMidDrawAd. If either throws, the flag
                    // assignment is skipped, but the dialog still shows.
                    VideoAdHelper.closeMidDrawAd()
                    VideoAdHelper.hideMidDrawAd()
                    DialogVisibilityHook.dialogMidDrawAdShown = true
                }
            }
        }catch (e: Exception) {
            LOG.D("DialogMidDrawAdProxy","插桩dialog 出现异常:$e")
        }finally {
            // The finally block guarantees the dialog is still shown.
            thiz.`original$show`()
        }
    }
}
