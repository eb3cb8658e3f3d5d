/*
 * Wraps every android.app.Dialog show and dismiss call through Lancet @Insert hooks so that
 * dialogs opened over the reading screen interact with the mid-draw ad. Each hook checks whether
 * the current activity is an ActivityBase whose top cover fragment is a BookBrowserFragment, or
 * whether BookBrowserFragment.isAdReadEndShown is set. On show, the hook closes and releases the
 * mid-draw ad and sets DialogVisibilityHook.dialogMidDrawAdShown to true. On dismiss, the hook
 * clears that flag. Both hooks then hand off to the dialog's own call in a finally block.
 */
package com.torbedor.iReader.idea;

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

class DialogAdProxy {
    private DialogAdProxy (){};
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog",scope = Scope.ALL)
    @TargetMethod( methodName = "dismiss")
    static void onDialogDismiss(IdeaDialog dialog){
      try {

            LOG.D("DialogMidDrawAdProxy","dialog dismiss hook");

            // The current activity may be null or not an ActivityBase, and then only the finally
            // step runs.
            Activity topActivity = APP.getCurrActivity();
                if (topActivity instanceof ActivityBase) {
                    BaseFragment topFragment = ((ActivityBase) topActivity).getCoverFragmentManager().getTopFragment();
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                        // The flag lets the hook act even when the reading fragment is not on top,
                        // for example while the read-end ad is showing.
                        if ((topFragment instanceof BookBrowserFragment) || BookBrowserFragment.isAdReadEndShown) {
                            LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                            DialogVisibilityHook.dialogMidDrawAdShown = false;
                        }
                }
        } catch (Exception e) {
            // Any failure in the check is only logged, so a hook error cannot stop the dialog from
            // closing.
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // This runs in finally, so dismissal goes ahead whether or not the fragment lookup
            // threw.
            dialog.dismissDialog();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog",scope = Scope.ALL)
    @TargetMethod( methodName = "show")
    static void onDialogShow(IdeaDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy","show dialog hook");
            Activity topActivity = APP.getCurrActivity();
            if (topActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) topActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if ((topFragment instanceof BookBrowserFragment) || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // The ad is closed before it is released, and the flag is set last so the
                    // dismiss hook knows to reset it.
                    VideoAdHelper.closeMidDrawAd();
                    VideoAdHelper.releaseMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        }catch (Exception e){
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        }finally {
            // Showing the dialog also runs in finally, so an exception in the ad cleanup never
            // blocks the dialog.
            dialog.showDialog2();
        }
    }


}
