/*
 * Static hooks that the dialog's show and dismiss delegate to; the Lancet annotations name
 * android.app.Dialog's show and dismiss as their targets. The show hook acts when the current
 * activity is an ActivityBase whose top cover fragment is a BookBrowserFragment, or when
 * BookBrowserFragment.isAdReadEndShown is set. It resets and closes the mid-insert ad and sets
 * DialogVisibilityHook.dialogMidDrawAdShown to true, and under the same check dismiss sets it back
 * to false. Exceptions are only logged, and the finally blocks still run superShow or
 * superDismiss, so the dialog opens or closes either way.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.zalmevel.DialogVisibilityHook;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

class OpenPushFeedBackDialogHook {

    /**
     * Holds only static members, so the constructor is private and no instances are created.
     */
    private OpenPushFeedBackDialogHook() {}

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void proxyDismiss(OpenPushFeedBackDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity currAct = APP.getCurrActivity();
            // A null current activity fails this instanceof test, so the ad flag is left
            // untouched.
            if (currAct instanceof ActivityBase) {
                BaseFragment baseFragment = ((ActivityBase) currAct).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (baseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Clears the flag that proxyShow set under the same condition.
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // In the finally block, the real dismiss runs even if reading the fragment state
            // throws.
            dialog.superDismiss();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void proxyShow(OpenPushFeedBackDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment baseFragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (baseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Both ad calls run before the flag is set, so the mid-insert ad is closed by
                    // the time the flag says a dialog is covering it.
                    VideoAdHelper.resetMidInsertAd();
                    VideoAdHelper.closeMidInsertAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }

        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Runs whether or not the ad handling above threw, so showing the dialog does not
            // depend on it.
            dialog.superShow();
        }
    }
}
