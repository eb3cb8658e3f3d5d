/*
 * Applies the same reading-page rule as the DialogWrapper hooks, but takes a DialogMidDrawHook as
 * the receiver. When a Dialog is shown while the top cover fragment is a BookBrowserFragment or
 * mIsInReading is set, it closes and hides the mid-draw ad and marks
 * DialogVisibilityHook.dialogMidDrawAdShown true. Dismiss under the same condition marks it false.
 * Exceptions from the lookup are logged and swallowed, and the original show or dismiss always
 * runs last.
 */
package com.tapsdk.tapad.internal.hooks.dialog;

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
class DialogMidDrawHook_boostWeave {
    /**
     * Private because the class only carries static hook methods.
     */
    private DialogMidDrawHook_boostWeave() {
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(DialogMidDrawHook _this) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity currActivity = APP.getCurrActivity();
            // A null current activity fails this test, and no flag change happens.
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currActivity;
                // Throws if getCoverFragmentManager returns null. The catch below logs that, and
                // the dismiss still proceeds.
                BaseFragment topFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                // Example: top fragment is a settings page but mIsInReading is true, so the flag
                // is still cleared.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The finally block guarantees the real dismiss, whatever happened above.
            _this.original$dismiss();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(DialogMidDrawHook _this) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currActivity;
                BaseFragment topFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Close, hide, then set the flag. An exception in either ad call skips the
                    // flag update but still lets the dialog show.
                    VideoAdHelper.closeMidDrawAd();
                    VideoAdHelper.hideMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The dialog appears only after the ad calls have returned.
            _this.original$show();
        }
    }
}
