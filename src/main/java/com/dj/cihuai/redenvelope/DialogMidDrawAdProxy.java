/*
 * Wraps the show and dismiss of RedEnvelopeDialog so that a mid-reading video ad is handled around
 * it. On show, the check passes if the top fragment is the book reader or
 * BookBrowserFragment.mIsInReading is set. It then closes and releases the ad and sets the shared
 * flag DialogVisibilityHook.dialogMidDrawAdShown to true. On dismiss, the same check clears the
 * flag. Both hooks end in a finally block that does the real show or dismiss, so a failure in the
 * checks never blocks the dialog.
 */
package com.dj.cihuai.redenvelope;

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

    /**
     * Private so the class is used only through its static hooks, which RedEnvelopeDialog calls
     * from its show and dismiss overrides.
     */
    private DialogMidDrawAdProxy() {}

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL,value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void hookDismiss(RedEnvelopeDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");

            // Only an ActivityBase exposes the cover fragment stack; any other current activity
            // skips the ad check.
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment baseFragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                if (baseFragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Runs Dialog.dismiss directly; calling dialog.dismiss() here would re-enter this hook
            // through the override.
            dialog.dismissInternal();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL,value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void hookShow(RedEnvelopeDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");

            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment baseFragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                if (baseFragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.closeMidDrawAd();
                    VideoAdHelper.releaseMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Shows the dialog and sets the global dialog flag, even when the ad handling above
            // threw.
            dialog.showDirect();
        }
    }
}
