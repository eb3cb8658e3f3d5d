/*
 * Lancet-woven hooks wrap show and dismiss of android.app.Dialog subclasses so that a shared flag
 * follows dialogs opened over the reading page. Each hook reads the current activity. It acts when
 * that activity is an ActivityBase whose cover fragment stack has a BookBrowserFragment on top, or
 * when BookBrowserFragment.isAdReadEndShown is set. It then updates the static
 * DialogVisibilityHook.dialogMidDrawAdShown: true on show, after notifying VideoAdHelper, and
 * false on dismiss. The hook logic runs before the woven instance's original method, which is
 * called from a finally block.
 */
package com.kwad.components.core.dialog;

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

class b$_boostWeave {
    private b$_boostWeave() {
    }

    /**
     * Inserted into dismiss across all classes in scope; mayCreateSuper lets the weaver add a
     * dismiss override where a class declares none, so original$dismiss then reaches the inherited
     * one.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(b dialog) {
        // Any Exception from the lookup or logging is caught and logged, so the hook cannot stop
        // the dialog from closing.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity currActivity = APP.getCurrActivity();
            // A current activity that is not an ActivityBase, null included, skips the flag update
            // and only runs the original dismiss.
            if (currActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // Either condition is enough; for example, a dialog closing over a non-reader
                // fragment still clears the flag while isAdReadEndShown is true.
                if ((topFragment instanceof BookBrowserFragment) || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Runs whether or not the code above threw, so the dismissal itself always happens.
            dialog.original$dismiss();
        }
    }

    /**
     * Uses the same lookup as the dismiss hook; VideoAdHelper and the flag are updated before the
     * dialog's own show runs.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(b dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if ((topFragment instanceof BookBrowserFragment) || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // The helper is notified in two calls, general then reader-specific, before
                    // the flag is set to true.
                    VideoAdHelper.onDialogShow();
                    VideoAdHelper.onDialogShowInReader();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            dialog.original$show();
        }
    }
}
