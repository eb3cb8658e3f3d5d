/*
 * Wraps ToufangDialog's show and dismiss. A static check looks at whether the current ActivityBase
 * has a BookBrowserFragment on top, or whether BookBrowserFragment.isAdReadEndShown is true. If
 * so, show hides and clears the video ad and marks DialogVisibilityHook.dialogMidDrawAdShown true,
 * while dismiss marks it false. Each method logs and swallows any Exception from that check, then
 * always calls the matching original$ method on the dialog. ToufangDialog's overridden show and
 * dismiss are the only callers shown.
 */
package com.torbedor.app.shortplay.player.ui.dialog.dialog;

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

class ToufangDialog$_boostWeave {
    private ToufangDialog$_boostWeave() {}

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(ToufangDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity currActivity = APP.getCurrActivity();
            // For any other activity type no state changes, and the call goes straight through.
            if (currActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // Either condition alone triggers the update, so a set isAdReadEndShown flag
                // counts even without the reading fragment on top.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    //阅读页
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // In finally, so the dialog closes even when the lookup throws. Calling dismiss here
            // instead would loop back into this method.
            dialog.original$dismiss();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(ToufangDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    //阅读页
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // The ad is hidden and then cleared before the flag flips to true.
                    VideoAdHelper.hideAd();
                    VideoAdHelper.clearAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The dialog is shown regardless of what happened above.
            dialog.original$show();
        }
    }
}
