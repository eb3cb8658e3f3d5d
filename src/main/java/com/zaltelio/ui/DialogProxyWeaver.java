/*
 * Hooks show and dismiss on android.app.Dialog and its subclasses (Scope.ALL) to track whether a
 * dialog is up over the reading screen. Each hook reads the current activity from APP and
 * continues only when it is an ActivityBase. The flag check then passes if the top cover fragment
 * is a BookBrowserFragment or BookBrowserFragment.isAdReadEndShown is set. In that case show
 * pauses and releases video ad playback and sets the static
 * DialogVisibilityHook.dialogMidDrawAdShown to true, while dismiss sets it back to false.
 * Exceptions are only logged, and the proxied call is made in finally either way.
 */
package com.zaltelio.ui;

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

class DialogProxyWeaver {
    private DialogProxyWeaver() {
    }

    /**
     * mayCreateSuper lets the insertion also reach Dialog subclasses that do not declare dismiss
     * themselves. The flag is cleared only under the same condition that show uses to set it.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void DialogMidDrawAdProxy_proxyDismiss(DialogProxy proxy) {
        try {
            LOG.D("DialogMidDrawAdProxy","dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) activity;
                BaseFragment baseFragment = activityBase.getCoverFragmentManager()
                        .getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // Either test is enough, so a top fragment of another type still passes while
                // isAdReadEndShown is true.
                if (baseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Sits in finally, so it is reached even when the lookup above throws or the activity
            // is not an ActivityBase.
            proxy.original$dismiss();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void DialogMidDrawAdProxy_proxyShow(DialogProxy proxy) {
        try {
            LOG.D("DialogMidDrawAdProxy","show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) activity;
                BaseFragment baseFragment = activityBase.getCoverFragmentManager()
                        .getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (baseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Playback is paused and then released before the flag is set. If either call
                    // throws, the flag stays unchanged, but the show still goes ahead through
                    // finally.
                    VideoAdHelper.pausePlayback();
                    VideoAdHelper.releasePlayback();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }

            }

        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            proxy.original$show();
        }
    }
}
