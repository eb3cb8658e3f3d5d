/*
 * Pauses and closes the reading page's mid-draw video ad while a ThirtyTaskDialog is showing.
 * ThirtyTaskDialog.show and dismiss call these static hooks. The hooks check the current
 * activity's top cover fragment and BookBrowserFragment.isAdReadEndShown, then set the shared
 * DialogVisibilityHook.dialogMidDrawAdShown flag. Each hook ends by calling the dialog's
 * original$show or original$dismiss.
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

class DialogDrawAdHook {
    /**
     * Only static hooks live here, so no instances are made.
     */
    private DialogDrawAdHook() {
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void onShowHook(ThirtyTaskDialog dialog) {
        // Exceptions are only logged, and the finally block always calls original$show, so the
        // dialog still appears if the ad handling throws.
        try {
            LOG.D("DialogMidDrawAdProxy" , "show dialog hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currActivity;
                BaseFragment topFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy" , "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // Ad handling runs when the reader fragment is on top, or when the read-end ad
                // flag is set even if another fragment is on top; any other activity type skips
                // it.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy" , "插桩dialog 阅读页关闭新中插:");
                    // The ad is paused before it is closed, and the shared flag is set to true so
                    // other code can tell a dialog took over from the ad.
                    VideoAdHelper.pauseMidDrawAd();
                    VideoAdHelper.closeMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy" , "插桩dialog 出现异常:" + e);
        } finally {
            dialog.original$show();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void onDismissHook(ThirtyTaskDialog dialog) {
        // As in onShowHook, failures are only logged and original$dismiss always runs, so dismiss
        // cannot be blocked.
        try {
            LOG.D("DialogMidDrawAdProxy" , "dialog dismiss hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currActivity;
                BaseFragment topFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy" , "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // The flag is cleared only under the same condition used on show; if neither
                // condition holds at dismiss time, dialogMidDrawAdShown keeps the value onShowHook
                // left.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy" , "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy" , "插桩dialog 出现异常:" + e);
        } finally {
            dialog.original$dismiss();
        }

    }

}
