/*
 * Gives WithdrawSuccessDialog the same reading-page ad handling as the cash dialog; its show and
 * dismiss overrides call these hooks directly. Each hook checks the current ActivityBase's top
 * cover fragment or BookBrowserFragment.mIsInReading. On the reading page, showing stops and
 * closes the mid-draw ad and sets DialogVisibilityHook.dialogMidDrawAdShown, and dismissing clears
 * that flag. The finally blocks hand control back to showInternal or dismissInternal, which call
 * Dialog's own methods and so do not loop back into the overrides.
 */
package com.torbedor.iReader.read.withdrawal;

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

class WithdrawDialogHookProxy {

    private WithdrawDialogHookProxy() {
    }


    /**
     * 提现成功弹窗 dismiss 时，在阅读页把中插开关关闭
     */
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "dismiss")
    static void onSuccessDialogDismiss(WithdrawSuccessDialog dialog) {
        // Errors are only logged; the finally below still closes the dialog.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:"
                        + BookBrowserFragment.mIsInReading);
                // A true reading flag is enough even when the top fragment is not the reader.
                if ((fragment instanceof BookBrowserFragment) || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Goes through dismissInternal to reach super.dismiss; calling dismiss here would
            // re-enter this hook without end.
            dialog.dismissInternal();
        }
    }


    /**
     * 提现成功弹窗 show 时，在阅读页关闭中插并把中插开关打开
     */
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "show")
    static void onSuccessDialogShow(WithdrawSuccessDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:"
                        + BookBrowserFragment.mIsInReading);
                if ((fragment instanceof BookBrowserFragment) || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.stopMidDrawAd();
                    VideoAdHelper.closeMidDrawAd();
                    // Set only after the ad is stopped and closed, and only on the reading page;
                    // elsewhere the flag keeps its prior value.
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // showInternal runs on every path, including after a caught exception, and it also
            // sets the global dialog flag and reports the exposure.
            dialog.showInternal();
        }
    }

}
