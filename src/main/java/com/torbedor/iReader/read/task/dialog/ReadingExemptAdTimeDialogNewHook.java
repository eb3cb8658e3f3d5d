/*
 * Applies the same mid-draw ad handling to ReadingExemptAdTimeDialogNew. On show, the mid-draw ad
 * is paused and closed and DialogVisibilityHook.dialogMidDrawAdShown is set to true. On dismiss,
 * that flag is cleared. Each step runs only when the reader fragment is on top or
 * BookBrowserFragment.isAdReadEndShown is set. The Lancet annotations mark each method as an
 * insertion into Dialog's show or dismiss. Each method finishes by calling the dialog's
 * originalShow or originalDismiss.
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
 * Holds static hooks only; the private constructor blocks instantiation.
 */
class ReadingExemptAdTimeDialogNewHook {
    private ReadingExemptAdTimeDialogNewHook() {
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void onShowHook(ReadingExemptAdTimeDialogNew dialog) {
        // Exceptions are only logged. The finally block always runs originalShow, so the dialog
        // appears even if the ad handling fails.
        try {
            LOG.D("DialogMidDrawAdProxy" , "show dialog hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currActivity;
                BaseFragment topFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy" , "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // If the current activity is not an ActivityBase, the whole ad step is skipped and
                // only the original show runs.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy" , "插桩dialog 阅读页关闭新中插:");
                    // Pause comes before close, and the shared flag is raised only after both
                    // calls return; if either throws, the flag stays unchanged.
                    VideoAdHelper.pauseMidDrawAd();
                    VideoAdHelper.closeMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy" , "插桩dialog 出现异常:" + e);
        } finally {
            dialog.originalShow();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void onDismissHook(ReadingExemptAdTimeDialogNew dialog) {
        // Failures are only logged; originalDismiss in finally always runs, so the dialog closes
        // even if the lookup throws.
        try {
            LOG.D("DialogMidDrawAdProxy" , "dialog dismiss hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currActivity;
                BaseFragment topFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy" , "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // Clearing uses the same condition as show, so the flag is reset only if the
                // reader fragment is still on top or the read-end flag is still set.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy" , "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy" , "插桩dialog 出现异常:" + e);
        } finally {
            dialog.originalDismiss();
        }
    }
}
