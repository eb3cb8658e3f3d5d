/*
 * Lancet inserts these hooks into the show and dismiss methods of android.app.Dialog. They keep
 * DialogVisibilityHook.dialogMidDrawAdShown in step with dialogs opened over the reading page.
 * Each hook checks whether the current activity's top cover fragment is a BookBrowserFragment or
 * whether BookBrowserFragment.isAdReadEndShown is set. It updates the flag and then calls the
 * dialog's original method.
 */
package com.torbedor.iReader.read.coinRetention;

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

/**
 * 插屏广告的底层逻辑
 *
 */
class DialogMidDrawAdHook {
    private final static String TAG = "DialogMidDrawAdProxy";

    private DialogMidDrawAdHook() {

    }

    /**
     * Dismiss side: clears the mid-draw ad flag only when the reading-page test passes; otherwise
     * the flag keeps its value.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void hookDismiss(final RetentionCoinDialog dialog) {
        try {
            LOG.D(TAG, "dialog dismiss hook");
            // An activity that is not an ActivityBase, including null, skips the check entirely.
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = ((ActivityBase) currActivity);
                BaseFragment fragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D(TAG, "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D(TAG, "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D(TAG, "插桩dialog 出现异常:" + e);
        } finally {
            // This sits in finally, so the dialog still closes even when the activity or fragment
            // lookup throws; the exception is only logged.
            dialog.originalDismiss();
        }
    }

    /**
     * Show side: when the reading-page test passes, it pauses and then releases the ad video
     * before marking the mid-draw ad as shown.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void hookShow(final RetentionCoinDialog dialog) {
        try {
            LOG.D(TAG, "show dialog hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = ((ActivityBase) currActivity);
                BaseFragment fragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D(TAG, "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D(TAG, "插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.pauseAdVideo();
                    VideoAdHelper.releaseAdVideo();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D(TAG, "插桩dialog 出现异常:" + e);
        } finally {
            // This always runs, so a failed check never stops the dialog from showing.
            dialog.originalShow();
        }
    }
}
