/*
 * Tracks whether ImproveActiveUsrDialog is covering the reading page, using two static methods
 * annotated for insertion into android.app.Dialog's show and dismiss. The reading page counts when
 * the current ActivityBase has a BookBrowserFragment as its top cover fragment, or when
 * BookBrowserFragment.isAdReadEndShown is true. In that case, showing cancels and closes the
 * mid-draw ad through VideoAdHelper and sets DialogVisibilityHook.dialogMidDrawAdShown to true,
 * and dismissing resets it to false. The dialog's originalShow or originalDismiss always runs last
 * from a finally block.
 */
package com.torbedor.iReader.read.task.dialog;

import android.app.Activity;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.zalmevel.DialogVisibilityHook;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * 插桩弹窗的show/dismiss，在阅读页时更新新中插广告的弹窗状态
 */
class ImproveActiveUsrDialogHook {
    /**
     * Private so the holder of these static hooks cannot be created from other classes.
     */
    private ImproveActiveUsrDialogHook() {}

    @Insert(mayCreateSuper=true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void onDismiss(ImproveActiveUsrDialog dialog) {
        // Exceptions from the activity or fragment lookup are only logged; the flag may then keep
        // its old value, but the dismissal still goes ahead.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // Matches the reading fragment on top, or the read-end ad state flagged on
                // BookBrowserFragment regardless of which fragment is on top.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }

        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // In finally so originalDismiss runs even when the activity is not an ActivityBase or
            // the lookup threw.
            dialog.originalDismiss();
        }
    }

    @Insert(mayCreateSuper=true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void onShow(ImproveActiveUsrDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Both ad calls run before the flag is set, so a throw from either leaves
                    // dialogMidDrawAdShown untouched and skips straight to the catch.
                    VideoAdHelper.cancelMidDrawAd();
                    VideoAdHelper.closeMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }

        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The dialog is shown on every path, after the ad state has been handled or the
            // failure logged.
            dialog.originalShow();
        }
    }
}
