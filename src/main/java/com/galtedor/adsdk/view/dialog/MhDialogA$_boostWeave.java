/*
 * Hooks show and dismiss on MhDialogA to keep DialogVisibilityHook.dialogMidDrawAdShown in step
 * with the dialog being on screen over the reading page. Each hook looks up the current activity's
 * top cover fragment. On show, any video ad is closed and cleared and the flag is set to true. On
 * dismiss, the flag is set to false. The dialog's own method then runs last in every case.
 */
package com.galtedor.adsdk.view.dialog;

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

class MhDialogA$_boostWeave {
    private MhDialogA$_boostWeave() {
    }

    /**
     * The annotations insert this body into dismiss for Dialog classes. The flag is cleared only
     * when BookBrowserFragment is on top or isAdReadEndShown is set, so a dismiss on any other
     * screen leaves the flag unchanged.
     */
    @TargetMethod(methodName = "dismiss")
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    static void DialogMidDrawAdProxy_proxyDismiss(MhDialogA dialog) {
        try {
            //利用插桩，修改dismiss
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");

            Activity currActivity = APP.getCurrActivity();
            // A null current activity, or one that is not an ActivityBase, skips every check and
            // goes straight to the original dismiss.
            if (currActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);

                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;

                }


            }

        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // This sits in finally, so the real dismiss still runs when the fragment lookup
            // throws.
            dialog.original$dismiss();
        }
    }

    @TargetMethod(methodName = "show")
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    static void DialogMidDrawAdProxy_proxyShow(MhDialogA dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");

            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);

                // This is the same condition as in dismiss, so show sets the flag and dismiss
                // clears it under matching states.
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.closeVideoAd();
                    VideoAdHelper.clearVideoAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;

                }


            }

        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The original show always runs after the ad cleanup and flag update, whether or not
            // they threw.
            dialog.original$show();
        }
    }

}
