/*
 * Adds checks to Dialog.show and Dialog.dismiss that record whether a dialog sits over the reading
 * screen. Each hook finds the current activity and reads its cover fragment manager's top
 * fragment. Only when that fragment is a BookBrowserFragment or
 * BookBrowserFragment.isAdReadEndShown is set does show call VideoAdHelper.beforeDialogShow, then
 * onDialogShow, and set DialogVisibilityHook.dialogMidDrawAdShown to true, while dismiss clears
 * it. In all cases the dialog's own original$show or original$dismiss runs in finally, so the
 * checks cannot stop it from opening or closing.
 */
package com.bytedance.tools.ui.ui.dialog;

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

class c$_boostWeave {

    /**
     * The private constructor blocks instantiation, and only the static hooks are used.
     */
    private c$_boostWeave() {
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(c dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            // A null activity or one outside ActivityBase fails instanceof, and the return still
            // reaches finally, so the dialog closes without a flag change.
            if (!(activity instanceof ActivityBase)) {
                return;
            }
            BaseFragment currentFragment = ((ActivityBase) activity)
                    .getCoverFragmentManager().getTopFragment();
            LOG.D("DialogMidDrawAdProxy", "插桩dialog" + "!!!!!!!!!!!!! topFragment:" + currentFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
            if (currentFragment instanceof BookBrowserFragment
                    || BookBrowserFragment.isAdReadEndShown) {
                LOG.D("DialogMidDrawAdProxy", "插桩dialog" + " 阅读页关闭新中插:");
                DialogVisibilityHook.dialogMidDrawAdShown = false;
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog" + " 出现异常:" + e);
        } finally {
            // original$dismiss does the real close after the checks, even after an early return or
            // a caught exception.
            dialog.original$dismiss();
        }
    }


    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(c dialog) {

        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (!(activity instanceof ActivityBase)) {
                return;
            }
            BaseFragment currentFragment = ((ActivityBase) activity)
                    .getCoverFragmentManager().getTopFragment();
            LOG.D("DialogMidDrawAdProxy", "插桩dialog" + "!!!!!!!!!!!!! topFragment:" + currentFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
            if (currentFragment instanceof BookBrowserFragment
                    || BookBrowserFragment.isAdReadEndShown) {
                LOG.D("DialogMidDrawAdProxy", "插桩dialog" + " 阅读页关闭新中插:");
                // Both VideoAdHelper calls precede the flag assignment, so if either throws,
                // dialogMidDrawAdShown keeps its previous value and the catch logs it.
                VideoAdHelper.beforeDialogShow();
                VideoAdHelper.onDialogShow();
                DialogVisibilityHook.dialogMidDrawAdShown = true;
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog" + " 出现异常:" + e);
        } finally {
            // original$show shows the dialog no matter how the try block ended.
            dialog.original$show();
        }
    }
}
