/*
 * Wraps a dialog's show and dismiss so that, while the reading fragment is on top or
 * BookBrowserFragment.isAdReadEndShown is set, video ads are paused and released and
 * DialogVisibilityHook.dialogMidDrawAdShown is set true on show and false on dismiss. Both hooks
 * look up the current activity and, when it is an ActivityBase, read the top fragment of its cover
 * fragment manager. The real show or dismiss runs in a finally block, so the dialog still opens or
 * closes even if this lookup throws.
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

/**
 * 对话框插桩代理
 */
class DialogMidDrawAdProxy {

    /**
     * Holds only static hooks, so no instance is made.
     */
    private DialogMidDrawAdProxy() {

    }

    /**
     * Called from SearchFeedBackDialog.show in place of the plain Dialog.show; the annotations
     * name android.app.Dialog.show as the insertion target.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(SearchFeedBackDialog source) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment
                        + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // Passes either when the reading fragment is on top or when the static flag is
                // set, even if another fragment covers it.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    // 在阅读页关闭新中插
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Pauses before releasing, so playback stops before the ad's resources are
                    // freed.
                    VideoAdHelper.pauseVideoAd();
                    VideoAdHelper.releaseVideoAd();
                    // Stays true until the dismiss hook clears it.
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Runs even after an exception, so the dialog is always shown.
            source.showOriginal();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(SearchFeedBackDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment
                        + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Cleared only when the same check as on show passes at dismiss time.
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Runs in finally so the dialog always closes, which in turn fires its
            // OnDismissListener.
            dialog.dismissOriginal();
        }
    }

}
