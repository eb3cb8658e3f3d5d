/*
 * Intercepts show and dismiss of WithdrawCashDialog so that reading-page mid-draw ads stay out of
 * the way while it is open. The annotations target android.app.Dialog's show and dismiss. Each
 * hook first checks whether the current ActivityBase's top cover fragment is a BookBrowserFragment
 * or BookBrowserFragment.mIsInReading is set, and only then touches ads and the shared
 * DialogVisibilityHook.dialogMidDrawAdShown flag. Show stops and closes the ad and sets that flag
 * to true, dismiss sets it back to false, and both end by calling the dialog's own show or dismiss
 * path.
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

class DialogMidDrawAdProxy {
    private DialogMidDrawAdProxy() {
    }

    /**
     * 提现弹框 dismiss 时，在阅读页把中插开关关闭
     */
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "dismiss")
    static void onDismissHook(WithdrawCashDialog dialog) {
        // Any exception while looking up the activity or fragment is logged and swallowed, so a
        // failure here never keeps the dialog from closing.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:"
                        + BookBrowserFragment.mIsInReading);
                // Either test is enough: the static reading flag still counts when another
                // fragment sits on top of the reader.
                if ((fragment instanceof BookBrowserFragment) || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Runs after the catch as well, so dismissDirect is reached on every path.
            dialog.dismissDirect();
        }
    }

    /**
     * 提现弹框 show 时，在阅读页关闭中插并把中插开关打开
     */
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "show")
    static void onShowHook(WithdrawCashDialog dialog) {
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
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // As with dismiss, the dialog is shown even when the checks above throw.
            dialog.showWithTrack();
        }
    }
}
