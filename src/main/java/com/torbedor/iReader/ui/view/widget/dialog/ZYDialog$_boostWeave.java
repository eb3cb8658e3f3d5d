/*
 * ZYDialog.show() and dismiss() call these hooks instead of the platform methods. Each hook looks
 * at the current activity's top cover fragment and the static BookBrowserFragment.isAdReadEndShown
 * flag, updates mid-draw ad state, and then always runs the dialog's direct show or dismiss in a
 * finally block. The shared state is DialogVisibilityHook.dialogMidDrawAdShown: showHook sets it
 * true after stopping and closing the mid-draw ad video, and dismissHook sets it false. Any
 * exception in the ad logic is only logged, so it cannot stop the dialog from appearing or
 * closing.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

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

class ZYDialog$_boostWeave {
    static final String TAG = "DialogMidDrawAdProxy";

    private ZYDialog$_boostWeave() {}

    /**
     * The annotations name android.app.Dialog.dismiss in every scope, while ZYDialog's own
     * dismiss() override calls this method directly.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void dismissHook(ZYDialog dialog) {
        try {
            LOG.D(TAG, "dialog dismiss hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currActivity;
                BaseFragment fragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D(TAG, "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // Either condition is enough: the reading fragment on top, or the read-end ad flag
                // already set while some other fragment is on top.
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D(TAG, "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D(TAG, "插桩dialog 出现异常:" + e);
        } finally {
            dialog.dismissDirectly();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void showHook(ZYDialog dialog) {
        try {
            LOG.D(TAG, "show dialog hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currActivity;
                BaseFragment fragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D(TAG, "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D(TAG, "插桩dialog 阅读页关闭新中插:");
                    // The video is stopped before the ad is closed. The flag then records that a
                    // dialog now covers the ad, so the dismiss hook can clear it.
                    VideoAdHelper.stopMidDrawAdVideo();
                    VideoAdHelper.closeMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D(TAG, "插桩dialog 出现异常:" + e);
        } finally {
            dialog.showDirectly();
        }
    }
}
