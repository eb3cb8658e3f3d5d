/*
 * Static hooks run around each BaseDialog show and dismiss; the annotations mark them as
 * insertions into android.app.Dialog show and dismiss. Both look at the top cover fragment of the
 * current activity. When that fragment is a BookBrowserFragment or the read-end ad flag is set,
 * showing pauses the video ad timer and sets DialogVisibilityHook.dialogMidDrawAdShown, and
 * dismissing clears that flag. The real show or dismiss runs in finally, even when this
 * bookkeeping throws.
 */
package com.torbedor.iReader.ui.window;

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

class BaseDialog$_boostWeave {
    private BaseDialog$_boostWeave() {
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void onShowHook(BaseDialog dialog) {
        // Any exception in the bookkeeping is only logged, so it cannot stop the dialog from
        // appearing.
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity topActivity = APP.getCurrActivity();
            // Activities that are not ActivityBase have no cover fragment manager and are left
            // untouched.
            if (topActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) topActivity;
                BaseFragment topFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Stops the ad display timer and resets its countdown while a dialog covers
                    // the reading page.
                    VideoAdHelper.stopShowTime();
                    VideoAdHelper.resetCountDown();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Calls Dialog.show itself; calling dialog.show() here would re-enter this hook.
            dialog.showDirectly();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void onDismissHook(BaseDialog dialog) {
        // Mirrors onShowHook, but only clears the flag; the ad timer is not restarted here.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity topActivity = APP.getCurrActivity();
            if (topActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) topActivity;
                BaseFragment topFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Calls Dialog.dismiss itself, so the call does not loop back into this hook.
            dialog.dismissDirectly();
        }
    }
}
