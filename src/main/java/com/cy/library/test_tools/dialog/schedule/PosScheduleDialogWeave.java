/*
 * Hooks dialog show and dismiss through Lancet, weaving them into android.app.Dialog and its
 * subclasses, so the static DialogVisibilityHook.dialogMidDrawAdShown mirrors whether such a
 * dialog is up on the reading screen. A call takes part only if the current activity is an
 * ActivityBase and either its top cover fragment is a BookBrowserFragment or
 * BookBrowserFragment.isAdReadEndShown holds. Show prepares and notifies VideoAdHelper before
 * raising the flag, and dismiss lowers it. Each method then runs the original call.
 */
package com.cy.library.test_tools.dialog.schedule;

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

class PosScheduleDialogWeave {

    private PosScheduleDialogWeave() {
    }

    //定义要进行注入的切面方法
    @Insert(mayCreateSuper = true)
    //定义要进行AOP的类
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    //定义要进行AOP的方法
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(PosScheduleDialog dialog) {
        // Failures in the state lookups are logged here and go no further, so closing the dialog
        // does not depend on them.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");

            //关闭时
            Activity activityCurr = APP.getCurrActivity();
            if (activityCurr instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activityCurr).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // instanceof is false for a null fragment, so with no top fragment the result
                // rests on isAdReadEndShown alone.
                if (fragment instanceof BookBrowserFragment
                        || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    //阅读页dialog关闭
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The original dismiss sits in finally, so the dialog closes even when the lookup
            // above threw.
            dialog.original$dismiss();
        }
    }

    //定义要进行注入的切面方法
    @Insert(mayCreateSuper = true)
    //定义要进行AOP的类
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    //定义要进行AOP的方法
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(PosScheduleDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activityCurr = APP.getCurrActivity();
            if (activityCurr instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activityCurr).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (fragment instanceof BookBrowserFragment
                        || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    //阅读页dialog显示
                    VideoAdHelper.prepareForDialogShow();
                    // The ad helper is prepared first and notified second. The shared flag is
                    // raised only after both succeed, and if either throws, the catch below skips
                    // the flag.
                    VideoAdHelper.notifyDialogShow();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Runs on every path because it is in finally, after the helpers and the flag have
            // been handled.
            dialog.original$show();
        }
    }
}
