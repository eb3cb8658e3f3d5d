/*
 * Keeps the shared DialogVisibilityHook.dialogMidDrawAdShown flag in step with dialogs shown over
 * the reader. On show it halts any ad video and sets the flag, and on dismiss it clears it. Both
 * hooks act only when the current activity is an ActivityBase whose cover fragment stack has a
 * BookBrowserFragment on top, or when BookBrowserFragment.isAdReadEndShown is set. Errors in that
 * check are logged and swallowed, and each hook ends by calling the dialog's original show or
 * dismiss.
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

class DialogMidDrawAdHook2 {
    private DialogMidDrawAdHook2() {}

    /**
     * The annotations target android.app.Dialog.dismiss in all scopes, and the dialog argument
     * gives access to the original dismiss.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void onDismissHook(BaseTaskDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity curActivity = APP.getCurrActivity();
            if(curActivity instanceof ActivityBase){
                // A null top fragment simply fails the instanceof test below.
                BaseFragment fragment = ((ActivityBase) curActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment +", BookBrowserFragment.mIsInReading:"+ BookBrowserFragment.isAdReadEndShown);
                // Either test is enough: the reader fragment is on top, or the read-end ad flag is
                // set.
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // This runs in finally, so the original dismiss still happens when the activity or
            // fragment lookup throws.
            dialog.baseOriginalDismiss();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void onShowHook(BaseTaskDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity curActivity = APP.getCurrActivity();
            if(curActivity instanceof ActivityBase){
                BaseFragment fragment = ((ActivityBase) curActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment +", BookBrowserFragment.mIsInReading:"+ BookBrowserFragment.isAdReadEndShown);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // The ad video is paused and then stopped before the flag is raised.
                    VideoAdHelper.pauseAdVideo();
                    VideoAdHelper.stopAdVideo();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // As in the dismiss hook, the original show runs even after an exception.
            dialog.baseOriginalShow();
        }
    }
}
