/*
 * Hooks that run around FloatDialog's show and dismiss to keep the reading page's mid-draw ad
 * state in step with dialogs. Each hook checks the current activity's top cover fragment. When it
 * is a BookBrowserFragment, or BookBrowserFragment.isAdReadEndShown is set, show notifies
 * VideoAdHelper and sets DialogVisibilityHook.dialogMidDrawAdShown, and dismiss clears that flag.
 * FloatDialog calls these statics from its overrides, and each hook ends by calling the dialog's
 * original method.
 */
package com.torbedor.app.shortplay.base.view;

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

/** @noinspection ALL*/
class FloatDialog$_boostWeave {
    private FloatDialog$_boostWeave() {
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(FloatDialog dialog) {
        // Any exception from the lookup is logged and swallowed, and the finally block makes sure
        // originalDismiss still runs, so a hook failure never leaves the dialog on screen.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // The flag is cleared only under the same condition show uses to set it, so
                // dialogs opened elsewhere leave it untouched.
                if(fragment instanceof BookBrowserFragment  || BookBrowserFragment.isAdReadEndShown){
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");

                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            dialog.originalDismiss();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(FloatDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if(fragment instanceof BookBrowserFragment  || BookBrowserFragment.isAdReadEndShown){
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // beforeDialogShow runs before onDialogShow, and both run before the flag is
                    // raised and before the dialog actually appears in the finally block.
                    VideoAdHelper.beforeDialogShow();
                    VideoAdHelper.onDialogShow();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            dialog.originalShow();
        }
    }

}
