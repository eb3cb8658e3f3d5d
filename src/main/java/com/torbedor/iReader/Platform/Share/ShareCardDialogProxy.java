/*
 * Hooks Dialog.show and Dialog.dismiss for UIShareCard so that reading-page ad state follows the
 * share card's visibility. When the current activity is an ActivityBase whose top fragment is a
 * BookBrowserFragment, or BookBrowserFragment.isAdReadEndShown is set, show notifies VideoAdHelper
 * and sets the shared DialogVisibilityHook.dialogMidDrawAdShown flag, and dismiss clears it. The
 * real show or dismiss runs in a finally block, so the card still opens or closes when these
 * checks throw.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/***********************************************************************************
 *    
 * 类描述：分享弹窗 DialogProxy Hook
 *     
 ************************************************************************************/
class ShareCardDialogProxy {

    /**
     * Holds only static hooks, so no instance is ever made.
     */
    private ShareCardDialogProxy() {

    }

    /**
     * The annotations mark this for insertion into android.app.Dialog.dismiss in all scopes, with
     * a UIShareCard as the receiver.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void onDialogDismiss(UIShareCard dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            // For other activities there is no cover fragment manager to ask, so the flag is left
            // unchanged.
            if (activity instanceof ActivityBase){
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:"+fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // Either condition alone is enough; the reading page may be covered while the
                // end-of-read ad flag is still set.
                if(fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    com.zalmevel.DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Runs after the flag update, so the flag is already false when the card closes.
            dialog.dismissDialog();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void onDialogShow(UIShareCard dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase){
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:"+fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if(fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Prepare comes before notify, and both come before the flag is set; doShow
                    // then runs last from finally.
                    VideoAdHelper.prepareDialogShow();
                    VideoAdHelper.notifyDialogShow();
                    com.zalmevel.DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The card is shown even when the ad bookkeeping above failed.
            dialog.doShow();
        }
    }
}
