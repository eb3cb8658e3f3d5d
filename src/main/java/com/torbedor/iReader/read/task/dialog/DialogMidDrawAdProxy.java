/*
 * Hooks every android.app.Dialog show and dismiss through Lancet insertion, so that the reading
 * page's mid-draw ad reacts to dialogs. Both hooks run the same test. The current activity must be
 * an ActivityBase, and either its cover fragment manager has a BookBrowserFragment on top or
 * BookBrowserFragment.mIsInReading is set. When it holds, a show closes and resets the mid-draw ad
 * and sets DialogVisibilityHook.dialogMidDrawAdShown to true, and a dismiss sets that flag back to
 * false.
 */
package com.torbedor.iReader.read.task.dialog;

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
     * Holds only static hook bodies, so it is never instantiated.
     */
    private DialogMidDrawAdProxy() {}

    /**
     * mayCreateSuper lets Lancet weave into Dialog subclasses that do not override dismiss
     * themselves.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void dismissHook(HookedDialog h) {
        // Any exception from the activity or fragment lookup is logged and swallowed, so the check
        // can never block a dismiss.
        try {
            LOG.D("DialogMidDrawAdProxy","dialog dismiss hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy","插桩dialog!!!!!!!!!!!!! topFragment:"+topFragment+", BookBrowserFragment.mIsInReading:"+BookBrowserFragment.mIsInReading);
                // Either condition is enough: mIsInReading still counts as reading when another
                // fragment sits on top of the reader.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy","插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy","插桩dialog 出现异常:"+e);
        } finally {
            // Runs in finally, so the real dismiss happens on every path, including after an
            // exception.
            h.originalDismiss();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void showHook(HookedDialog h) {
        try {
            LOG.D("DialogMidDrawAdProxy","show dialog hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy","插桩dialog!!!!!!!!!!!!! topFragment:"+topFragment+", BookBrowserFragment.mIsInReading:"+BookBrowserFragment.mIsInReading);
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy","插桩dialog 阅读页关闭新中插:");
                    // The ad is closed before it is reset, and the flag is set last, only after
                    // both calls return without throwing.
                    VideoAdHelper.closeMidDrawAd();
                    VideoAdHelper.resetMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy","插桩dialog 出现异常:"+e);
        } finally {
            // In finally, so the dialog is always shown even if closing the ad fails.
            h.originalShow();
        }
    }
}
