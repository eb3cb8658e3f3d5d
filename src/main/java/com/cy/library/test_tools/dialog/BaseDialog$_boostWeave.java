/*
 * Hooks BaseDialog's show and dismiss through Lancet @Insert annotations aimed at
 * android.app.Dialog, so a dialog opened over the reading screen pauses and hides the video ad and
 * records that in DialogVisibilityHook.dialogMidDrawAdShown. Both hooks get the current activity
 * from APP and the top fragment from its cover fragment manager. They act only when that fragment
 * is a BookBrowserFragment or BookBrowserFragment.mIsInReading is true. show sets the flag to true
 * and dismiss sets it to false, so the flag reflects the last hooked call rather than a count of
 * open dialogs.
 */
package com.cy.library.test_tools.dialog;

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

class BaseDialog$_boostWeave {
    private BaseDialog$_boostWeave() {}

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(BaseDialog instance) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) activity;
                BaseFragment topFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy",
                        "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                // Because of the OR, the dialog counts as over the reading page even when another
                // fragment is on top, as long as mIsInReading is set.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.pauseAd();
                    VideoAdHelper.hideAdView();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }

        } catch (Exception e) {
            // Any exception in the ad handling is only logged, so it cannot keep the dialog from
            // appearing.
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Placed in finally so the dialog's own show runs on every path, whether or not the ad
            // check threw.
            instance.original$show();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(BaseDialog instance) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) activity;
                BaseFragment topFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy",
                        "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Only the flag is cleared here; this hook does not resume or re-show the ad.
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }

        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            instance.original$dismiss();
        }
    }
}
