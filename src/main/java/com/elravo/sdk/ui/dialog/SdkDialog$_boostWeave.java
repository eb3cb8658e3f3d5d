/*
 * Lancet hooks that wrap Dialog.dismiss and Dialog.show for every class in scope. Each hook reads
 * the current activity and checks whether it is an ActivityBase whose top cover fragment is a
 * BookBrowserFragment, or whether BookBrowserFragment.isAdReadEndShown is set. When the check
 * passes, the hook updates the shared DialogVisibilityHook.dialogMidDrawAdShown flag: true on
 * show, false on dismiss. The show hook also calls VideoAdHelper before setting the flag. Both
 * hooks call the original method in finally, so the dialog still opens or closes when the checks
 * throw.
 */
package com.elravo.sdk.ui.dialog;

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

class SdkDialog$_boostWeave {
    /**
     * Holds only static hooks and is never instantiated.
     */
    private SdkDialog$_boostWeave() {
    }

    /**
     * mayCreateSuper lets the hook be inserted even into subclasses that do not override dismiss
     * themselves.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(SdkDialog dialog){
        try {
            LOG.D("DialogMidDrawAdProxy","dialog dismiss hook");
            // The check uses whatever activity APP reports as current, not the activity that owns
            // this dialog.
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) activity;
                BaseFragment baseFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy","插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment  + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);

                if(baseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown){
                    LOG.D("DialogMidDrawAdProxy","插桩dialog 阅读页关闭新中插:");
                    // The flag is cleared only when the same condition holds at dismiss time.
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        }catch (Exception e){
            // Any exception is logged and swallowed, so the bookkeeping never prevents the
            // dismiss.
            LOG.D("DialogMidDrawAdProxy","插桩dialog 出现异常:" + e);
        }finally {
            // Runs the wrapped Dialog.dismiss after the flag update.
            dialog.original$dismiss();
        }
    }


    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(SdkDialog dialog){
        try {
            LOG.D("DialogMidDrawAdProxy","show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) activity;
                BaseFragment baseFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy","插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment  + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown  );

                if(baseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown){
                    LOG.D("DialogMidDrawAdProxy","插桩dialog 阅读页关闭新中插:");
                    // beforeDialogShow runs before onDialogShow, and both run before the flag is
                    // set.
                    VideoAdHelper.beforeDialogShow();
                    VideoAdHelper.onDialogShow();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        }catch (Exception e){
            LOG.D("DialogMidDrawAdProxy","插桩dialog 出现异常:" + e);
        }finally {
            // Runs the wrapped Dialog.show after the bookkeeping, so the flag is already set when
            // the dialog appears.
            dialog.original$show();
        }
    }


}
