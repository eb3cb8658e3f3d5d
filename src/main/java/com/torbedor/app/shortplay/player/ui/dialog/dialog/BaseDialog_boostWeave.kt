/*
 * Hooks show and dismiss on android.app.Dialog and every subclass (Scope.ALL) through Lancet's
 * @Insert, and keeps the shared DialogVisibilityHook.dialogMidDrawAdShown flag in step with
 * dialogs that appear over the reading screen. Both hooks look up the current activity and act
 * only when it is an ActivityBase whose top cover fragment is a BookBrowserFragment, or when
 * BookBrowserFragment.isAdReadEndShown is set. The show hook first hides the video ad and then
 * sets the flag true, and the dismiss hook sets it false. Each hook catches its own exceptions and
 * calls the original method in finally, so an error in these checks cannot stop the dialog from
 * opening or closing.
 */
package com.torbedor.app.shortplay.player.ui.dialog.dialog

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

internal class BaseDialog_boostWeave private constructor() {
    companion object {
        /**
         * mayCreateSuper lets the insert also reach subclasses that do not override dismiss
         * themselves.
         */
        @Insert(mayCreateSuper = true)
        @JvmStatic
        @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
        @TargetMethod(methodName = "dismiss")
        fun DialogMidDrawAdProxy_proxyDismiss(dialog: BaseDialog) {
            try {
                LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook")
                val activity: Activity? = APP.getCurrActivity()
                if (activity is ActivityBase) {
                    val topFragment: BaseFragment<*>? = activity.coverFragmentManager.topFragment
                    LOG.D(
                        "DialogMidDrawAdProxy",
                        "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown
                    )
                    // The reading context also counts when another fragment is on top but
                    // isAdReadEndShown is set.
                    if (topFragment is BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                        LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:")
                        // The flag is a single boolean, not a count, so any qualifying dismiss
                        // resets it, whichever dialog set it.
                        DialogVisibilityHook.dialogMidDrawAdShown = false
                    }
                }
            } catch (e: Exception) {
                LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:$e")
            } finally {
                dialog.`original$dismiss`()
            }
        }

        @Insert(mayCreateSuper = true)
        @JvmStatic
        @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
        @TargetMethod(methodName = "show")
        fun DialogMidDrawAdProxy_proxyShow(dialog: BaseDialog) {
            try {
                LOG.D("DialogMidDrawAdProxy", "show dialog hook")
                val activity: Activity? = APP.getCurrActivity()
                if (activity is ActivityBase) {
                    val topFragment: BaseFragment<*>? = activity.coverFragmentManager.topFragment
                    LOG.D(
                        "DialogMidDrawAdProxy",
                        "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown
                    )
                    // The test is the same as in the dismiss hook, so the flag is only set and
                    // cleared under the same conditions.
                    if (topFragment is BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                        LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:")
                        VideoAdHelper.hideVideoAd()
                        VideoAdHelper.hideVideoAdNow()
                        // This is set only after both hide calls have returned without throwing.
                        // If either call throws, the catch logs the error and the flag keeps its
                        // old value.
                        DialogVisibilityHook.dialogMidDrawAdShown = true
                    }
                }
            } catch (e: Exception) {
                LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:$e")
            } finally {
                // Because this runs after the block above, the video ad is already hidden when the
                // dialog's own show runs.
                dialog.`original$show`()
            }
        }

    }
}
