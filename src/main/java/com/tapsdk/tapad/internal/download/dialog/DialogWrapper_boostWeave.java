/*
 * Hooks every Dialog show and dismiss so that a mid-draw video ad is put away while a dialog
 * covers the reading page. On show, if the current activity is an ActivityBase whose top cover
 * fragment is a BookBrowserFragment, or BookBrowserFragment.mIsInReading is true, the ad is closed
 * and hidden and DialogVisibilityHook.dialogMidDrawAdShown is set to true. On dismiss, the same
 * check sets it back to false. Both hooks call the dialog's original method in finally, so the
 * dialog still opens or closes even when the check throws.
 */
package com.tapsdk.tapad.internal.download.dialog;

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
 * 1. 判断当前在阅读页
 */
class DialogWrapper_boostWeave {
    /**
     * Holds only static hook bodies, so it is never instantiated.
     */
    private DialogWrapper_boostWeave() {
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(DialogWrapper _this) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity currActivity = APP.getCurrActivity();
            // The instanceof check also rejects a null activity, so with no current activity, or
            // one of another type, the flag is left alone.
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currActivity;
                BaseFragment topFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                // Either condition is enough, so the flag is cleared whenever mIsInReading is
                // true, even if another fragment is on top.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Only the flag is reset here. The ad is not brought back.
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Runs on every path, including after a caught exception, so the dismiss itself is
            // never skipped.
            _this.original$dismiss();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(DialogWrapper _this) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currActivity;
                BaseFragment topFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Both ad calls run before the flag is set. If either throws, the flag keeps
                    // its previous value and the catch only logs.
                    VideoAdHelper.closeMidDrawAd();
                    VideoAdHelper.hideMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Runs after the ad has been closed, so the ad is put away before the dialog appears.
            _this.original$show();
        }
    }
}
