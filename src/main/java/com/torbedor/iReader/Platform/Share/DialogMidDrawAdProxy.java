/*
 * Lancet insert hooks around android.app.Dialog's show and dismiss, applied in every scope. When
 * the current activity is an ActivityBase whose top cover fragment is a BookBrowserFragment, or
 * when BookBrowserFragment.isAdReadEndShown is set, the show hook pauses and then stops the video
 * ad and sets DialogVisibilityHook.dialogMidDrawAdShown to true. The dismiss hook clears that flag
 * under the same test. Each hook ends in a finally block that calls dismissSafely or showWindow on
 * the UIShare it was given.
 */
package com.torbedor.iReader.Platform.Share;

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
     * Only static hooks live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private DialogMidDrawAdProxy() {
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void onDismissHook(UIShare dialog) {
        // Lookup errors are only logged. The finally block always calls dismissSafely, so the
        // dialog still closes.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity currentActivity = APP.getCurrActivity();
            if (currentActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currentActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:"
                        + topFragment
                        + ", BookBrowserFragment.mIsInReading:"
                        + BookBrowserFragment.isAdReadEndShown);
                // The flag is cleared only if this test still holds at dismiss time. If the top
                // fragment changed after show and the read-end flag is off, dialogMidDrawAdShown
                // stays true.
                if (topFragment instanceof BookBrowserFragment
                        || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            dialog.dismissSafely();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void onShowHook(UIShare dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity currentActivity = APP.getCurrActivity();
            if (currentActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currentActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:"
                        + topFragment
                        + ", BookBrowserFragment.mIsInReading:"
                        + BookBrowserFragment.isAdReadEndShown);
                // Either the reading fragment is on top or the read-end flag is set; failing both,
                // only the logging runs and the dialog is still shown.
                if (topFragment instanceof BookBrowserFragment
                        || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.pauseVideoAd();
                    VideoAdHelper.stopVideoAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Because this is in finally, the dialog is shown even when the activity or fragment
            // lookup throws.
            dialog.showWindow();
        }
    }


}
