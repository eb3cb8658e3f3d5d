/*
 * Intercepts AuthDialog show and dismiss so that ad state changes when a dialog covers the reading
 * screen. Both methods read the current Activity. Only when it is an ActivityBase whose top cover
 * fragment is a BookBrowserFragment, or when BookBrowserFragment.isAdReadEndShown is set, do they
 * act: show pauses and closes the mid-draw ad through VideoAdHelper and sets the shared
 * DialogVisibilityHook.dialogMidDrawAdShown flag to true, and dismiss sets it back to false. Any
 * exception is logged and swallowed, and the finally block always forwards to the dialog's
 * internal method, so a failing check never blocks the dialog.
 */
package com.dj.cihuai.jiciHBchjiN;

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

class DialogHook {

    /**
     * The private constructor leaves only the static methods for callers.
     */
    private DialogHook() {
    }

    /**
     * 静态成员，切面方法，调用链接：Dialog.dismiss()---->DialogHook.onDialogDismiss()----> AuthDialog.dismissInternal()
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void onDialogDismiss(AuthDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity topActivity = APP.getCurrActivity();
            // A null top activity, or one that is not an ActivityBase, skips the ad handling
            // entirely.
            if (topActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) topActivity;
                //阅读页中插消失
                BaseFragment fragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // The dismiss path only resets the flag. It does not reopen or resume any ad.
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            dialog.dismissInternal();
        }
    }

    /**
     * 静态成员，切面方法，调用链接：Dialog.show()---->DialogHook.onDialogShow()----> AuthDialog.showInternal()
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void onDialogShow(AuthDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity topActivity = APP.getCurrActivity();
            if (topActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) topActivity;
                BaseFragment fragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // The ad is paused before it is closed, and the flag then records that a
                    // dialog show closed it.
                    VideoAdHelper.pauseMidDrawAd();
                    VideoAdHelper.closeMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            dialog.showInternal();
        }
    }


}
