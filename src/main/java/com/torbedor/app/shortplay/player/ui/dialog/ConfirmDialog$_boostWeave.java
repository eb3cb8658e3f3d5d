/*
 * Wraps ConfirmDialog's show and dismiss with a reading-screen check, using Lancet annotations
 * that target android.app.Dialog's show and dismiss in every scope. The check passes when the
 * current activity is an ActivityBase and either its top cover fragment is a BookBrowserFragment
 * or BookBrowserFragment.isAdReadEndShown is true. Showing then hides and closes the mid-draw ad
 * through VideoAdHelper and sets the shared DialogVisibilityHook.dialogMidDrawAdShown flag.
 * Dismissing then clears that flag. Both methods finish by calling ConfirmDialog's original$show
 * or original$dismiss, so the platform behavior always follows.
 */
package com.torbedor.app.shortplay.player.ui.dialog;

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

class ConfirmDialog$_boostWeave {
    private ConfirmDialog$_boostWeave() {
    }

    /**
     * Stands in for Dialog.dismiss. The flag is cleared first, and the real dismissal sits in
     * finally so it runs even if this code throws.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(ConfirmDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            // This may be null or a plain Activity; the instanceof test then fails, and the flag
            // is left untouched.
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase baseActivity = (ActivityBase) activity;
                BaseFragment topFragment = baseActivity.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // Either condition alone is enough. For example, with the reader fragment on top
                // and isAdReadEndShown false, the flag is still cleared.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged and never stop the dismissal.
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);

        } finally {
            // Uses the bridge to Dialog.dismiss; dialog.dismiss() would call this hook again
            // without end.
            dialog.original$dismiss();
        }

    }

    /**
     * Stands in for Dialog.show. The ad work happens before original$show runs in finally, so the
     * ad is gone before the dialog appears.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(ConfirmDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase baseActivity = (ActivityBase) activity;
                BaseFragment topFragment = baseActivity.getCoverFragmentManager().getTopFragment();

                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Hides, then closes, and only then marks the flag that the dismiss hook
                    // resets.
                    VideoAdHelper.hideMidDrawAd();
                    VideoAdHelper.closeMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Uses the bridge to Dialog.show rather than show(), which would loop back into this
            // hook.
            dialog.original$show();
        }

    }
}
