/*
 * Code woven into every android.app.Dialog show and dismiss. When the reading fragment is on top,
 * or the static read-end flag is set, showing a dialog calls VideoAdHelper stop and release and
 * sets DialogVisibilityHook.dialogMidDrawAdShown to true, and dismissing sets it back to false.
 * Both methods look up the current activity's top cover fragment and always run the dialog's
 * original method afterwards.
 */
package com.torbedor.ui.dialog;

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

class DialogMidDrawAdWeaver {

    private DialogMidDrawAdWeaver() {
    }

    /**
     * Lancet inserts this body into Dialog.dismiss for the class and all subclasses;
     * mayCreateSuper lets it add an override where a subclass declares none.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(ZYDialog dialog){
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase mActivity = (ActivityBase) activity;
                BaseFragment fragment = mActivity.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // Either condition suffices, so isAdReadEndShown alone clears the flag even when
                // another fragment is on top.
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Placed in finally so the real dismiss runs even when the lookup throws or the
            // activity is not an ActivityBase.
            dialog.original$dismiss();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(ZYDialog dialog){
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase mActivity = (ActivityBase) activity;
                BaseFragment fragment = mActivity.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Stop runs before release; the flag below is set only after both return, so
                    // an exception from either leaves it unchanged.
                    VideoAdHelper.stopVideoAd();
                    VideoAdHelper.releaseVideoAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The original show always runs, whatever exception was caught above.
            dialog.original$show();
        }
    }
}
