/*
 * Pauses the mid-read ad while a dialog is open over the reading page and clears the pause flag
 * when the dialog closes. Lancet inserts onShow and onDismiss into the show and dismiss methods of
 * android.app.Dialog, and LabelDialog also calls them from its own overrides. Both hooks look at
 * the top cover fragment of the current ActivityBase. They act only when that fragment is a
 * BookBrowserFragment or BookBrowserFragment.isAdReadEndShown is set, and they record the result
 * in DialogMidDrawAdProxy.isAdReadEndShown.
 */
package com.torbedor.iReader.local.fileindex;

import android.app.Activity;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.zalmevel.DialogMidDrawAdProxy;
import com.torbedor.iReader.ad.video.VideoAdController;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * Dialog 显示/关闭时的插桩逻辑
 */
class DialogAdHook {

    private DialogAdHook() {
    }

    /**
     * 在dialog的dismiss方法里面插入桩，当dialog弹框被关闭的时候 就恢复中插广告展示逻辑
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void onDismiss(LabelDialog instance) {
        // The real dismiss runs in the finally block, so the dialog still closes when the activity
        // lookup or logging throws; any Exception is only logged.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity curr = APP.getCurrActivity();
            String msg ="";
            if (curr instanceof ActivityBase) {
                ActivityBase activeBase = (ActivityBase) curr;
                BaseFragment fragment = activeBase.getCoverFragmentManager().getTopFragment();
                 msg = "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown;
                LOG.D("DialogMidDrawAdProxy", msg);

                // Clearing DialogMidDrawAdProxy.isAdReadEndShown undoes what onShow set; the
                // condition reads the BookBrowserFragment flag, which this hook never changes.
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    msg = "插桩dialog 阅读页关闭新中插:";
                    LOG.D("DialogMidDrawAdProxy", msg);
                    DialogMidDrawAdProxy.isAdReadEndShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            instance.dismissInternal();
        }
    }

    /**
     * 在dialog的show方法里面插入桩，当dialog弹框被显示的时候 就停止中插广告展示逻辑
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void onShow(LabelDialog instance) {
        // Uses the same guard as onDismiss; showInternal runs in finally, so the dialog still
        // appears if the ad calls throw.
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity curr = APP.getCurrActivity();
            String msg ="";
            if (curr instanceof ActivityBase) {
                ActivityBase activeBase = (ActivityBase) curr;
                BaseFragment fragment = activeBase.getCoverFragmentManager().getTopFragment();
                msg = "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown;
                LOG.D("DialogMidDrawAdProxy", msg);

                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    msg = "插桩dialog 阅读页关闭新中插:";
                    LOG.D("DialogMidDrawAdProxy", msg);
                    // The ad is paused before it is stopped, and then the proxy flag is raised so
                    // the mid ad stays off while the dialog is up.
                    VideoAdController.pauseMidAd();
                    VideoAdController.stopMidAd();
                    DialogMidDrawAdProxy.isAdReadEndShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            instance.showInternal();
        }
    }
}
