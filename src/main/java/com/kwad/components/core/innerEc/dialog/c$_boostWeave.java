/*
 * Woven hooks around show and dismiss of android.app.Dialog subclasses keep
 * DialogVisibilityHook.dialogMidDrawAdShown in line with dialogs shown on the reading page. Each
 * hook checks whether the current ActivityBase has a BookBrowserFragment on top of its cover
 * fragment stack, or whether BookBrowserFragment.isAdReadEndShown is set. When either holds, show
 * first notifies VideoAdHelper and then sets the flag, while dismiss clears it. The original show
 * or dismiss always runs last, from a finally block.
 */
package com.kwad.components.core.innerEc.dialog;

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
    private c$_boostWeave() {
    }

    /**
     * mayCreateSuper allows the weaver to create a dismiss override calling the inherited method
     * in classes that do not define one.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(c dialog) {
        // Exceptions are only logged, so a failing lookup never blocks the underlying dismiss.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity currActivity = APP.getCurrActivity();
            // A null or non-ActivityBase current activity leaves the flag untouched.
            if (currActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // A true isAdReadEndShown clears the flag even when the top fragment is not the
                // reader.
                if ((topFragment instanceof BookBrowserFragment) || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Placed in finally so the dialog closes even after an exception in the hook.
            dialog.original$dismiss();
        }
    }

    /**
     * Mirrors the dismiss hook, but the state is set before the dialog's own show runs.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(c dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if ((topFragment instanceof BookBrowserFragment) || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Both helper notifications happen before the flag turns true, and only when
                    // one of the reader conditions holds.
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
