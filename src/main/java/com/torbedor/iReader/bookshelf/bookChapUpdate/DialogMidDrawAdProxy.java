/*
 * Adds logic to dialog show and dismiss so that a dialog opened over the reading page stops and
 * closes the mid-draw video ad. Both hooks run the same check: the current activity must be an
 * ActivityBase whose top cover fragment is a BookBrowserFragment, or
 * BookBrowserFragment.isAdReadEndShown must be set. Show sets
 * DialogVisibilityHook.dialogMidDrawAdShown to true and dismiss sets it back to false, so that
 * flag tracks whether such a dialog is open.
 */
package com.torbedor.iReader.bookshelf.bookChapUpdate;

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
 * The private constructor limits the class to its static hooks.
 */
class DialogMidDrawAdProxy {
    private DialogMidDrawAdProxy() {
    }

    /**
     * Lancet inserts this body into Dialog.dismiss and, through Scope.ALL, into its subclasses;
     * mayCreateSuper lets the hook create the method in a subclass that has none.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void onDialogDismiss(BottomOptionDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");

            // A null activity or one that is not an ActivityBase skips the check and leaves the
            // flag unchanged.
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currActivity;
                BaseFragment topBaseFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topBaseFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // The static flag alone is enough, so the end-of-reading ad state counts even when
                // another fragment is on top.
                if (topBaseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }

        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // This runs in finally, so the dialog still closes when the check throws.
            dialog.dismissInternal();
        }
    }

    /**
     * This uses the same insertion as the dismiss hook, applied to show.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void onDialogShow(BottomOptionDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");

            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) currActivity;
                BaseFragment topBaseFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topBaseFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (topBaseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // If either ad call throws, the catch logs the error and the flag below is not
                    // set.
                    VideoAdHelper.stopMidDrawVideo();
                    VideoAdHelper.closeMidDrawAd();
                    // The flag stays true until dismiss clears it under the same condition, so a
                    // dismiss after the condition has lapsed leaves it true.
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }

        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Calling this from finally still shows the dialog when the ad calls throw.
            dialog.showInternal();
        }
    }
}
