/*
 * Runs reading-page ad bookkeeping around dialog show and dismiss, then always performs the real
 * operation. When the current activity is an ActivityBase whose top cover fragment is a
 * BookBrowserFragment, or BookBrowserFragment.isAdReadEndShown is set, show raises the shared
 * DialogVisibilityHook.dialogMidDrawAdShown flag and dismiss clears it. RedEnvelopeDialog routes
 * its show and dismiss through here, and each hook calls back into its showDialog or
 * dismissInternal.
 */
package com.torbedor.iReader.task.common;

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

    /**
     * Private because the class is used only through its static hooks.
     */
    private DialogAdProxy() {

    }

    /**
     * The annotations mark this for insertion into android.app.Dialog.dismiss in all scopes;
     * RedEnvelopeDialog.dismiss also calls it directly.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void onDialogDismiss(RedEnvelopeDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy","dialog dismiss hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy","插桩dialog!!!!!!!!!!!!! topFragment:"+topFragment+", BookBrowserFragment.mIsInReading:"+ BookBrowserFragment.isAdReadEndShown);
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown){
                    LOG.D("DialogMidDrawAdProxy","插桩dialog 阅读页关闭新中插:");
                    // Cleared only under the same reading-page condition that sets it in
                    // onDialogShow, so dialogs closed elsewhere leave the flag alone.
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        }catch (Exception e){
            LOG.D("DialogMidDrawAdProxy","插桩dialog 出现异常:"+e);
        }finally {
            // In finally so the dialog still closes if the activity or fragment lookup throws;
            // calling dismiss here would re-enter this hook through RedEnvelopeDialog.dismiss.
            dialog.dismissInternal();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void onDialogShow(RedEnvelopeDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy","show dialog hook");
            Activity currActivity = APP.getCurrActivity();
            if (currActivity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) currActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy","插桩dialog!!!!!!!!!!!!! topFragment:"+topFragment+", BookBrowserFragment.mIsInReading:"+ BookBrowserFragment.isAdReadEndShown);
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown){
                    LOG.D("DialogMidDrawAdProxy","插桩dialog 阅读页关闭新中插:");
                    // Both video helper calls run before the flag is raised, and only for dialogs
                    // shown over the reading page.
                    VideoAdHelper.preloadVideo();
                    VideoAdHelper.resetVideoState();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        }catch (Exception e){
            LOG.D("DialogMidDrawAdProxy","插桩dialog 出现异常:"+e);
        }finally {
            // Runs even after an exception, so the bookkeeping above can never stop the dialog
            // from appearing.
            dialog.showDialog();
        }
    }
}
