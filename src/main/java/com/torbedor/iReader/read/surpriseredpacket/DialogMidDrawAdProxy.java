/*
 * Wraps Dialog.show and Dialog.dismiss for SurpriseRedPacketDialog through Lancet @Insert hooks,
 * so that the reader's mid-insert ad steps aside while the dialog is up. When the top cover
 * fragment is BookBrowserFragment or BookBrowserFragment.mIsInReading is set, showing closes and
 * cancels the mid-insert ad and sets the static dialogMidDrawAdShown flag, and dismissing clears
 * it again. Both hooks log and drop exceptions and always run the original call.
 */
package com.torbedor.iReader.read.surpriseredpacket;

import android.app.Activity;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * SurpriseRedPacketDialog 显示/关闭时处理阅读页中插广告
 */
class DialogMidDrawAdProxy {

    private DialogMidDrawAdProxy() {}

    /**
     * Inserted into Dialog.dismiss for SurpriseRedPacketDialog. The real dismiss still runs
     * through originalDismiss below.
     */
    @Insert(
            mayCreateSuper = true
    )
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void dismissHook(SurpriseRedPacketDialog dialog) {
        // Any exception from the lookup below is logged and dropped; finally makes sure the dialog
        // is still dismissed.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            // Activities that do not extend ActivityBase, and a null result, skip straight to the
            // original dismiss.
            Activity currApi = APP.getCurrActivity();
            if (currApi instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currApi;
                BaseFragment fragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                // Either test is enough: the reader fragment on top, or the global reading flag
                // even when another fragment is on top.
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Clears the flag that showHook sets.
                    com.zalmevel.DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }

        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Calls the dialog's own dismiss, which this hook replaced.
            dialog.originalDismiss();
        }


    }

    @Insert(
            mayCreateSuper = true
    )
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void showHook(SurpriseRedPacketDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity currApi = APP.getCurrActivity();
            if (currApi instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currApi;
                BaseFragment fragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Closes and cancels the mid-insert ad before the dialog appears; the flag
                    // then stays set until the matching dismiss.
                    VideoAdHelper.closeMidInsertAd();
                    VideoAdHelper.cancelMidInsertAd();
                    com.zalmevel.DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }

        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Runs even after an exception, so the dialog still shows.
            dialog.originalShow();
        }


    }

}
