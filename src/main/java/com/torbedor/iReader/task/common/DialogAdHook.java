/*
 * Holds the two static hooks that CommonGoldCoinDialog's show and dismiss delegate to. Each one
 * checks whether the current activity's top cover fragment is the book reader, or whether the
 * read-end ad flag is set. On show, a match prepares and then clears the video ad and sets
 * DialogVisibilityHook.dialogMidDrawAdShown to true; on dismiss it resets that flag to false. The
 * real Dialog call runs in finally, so the dialog opens or closes even if the check throws.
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

class DialogAdHook {
    private DialogAdHook(){}

    /**
     * The annotations name Dialog.dismiss as the target; the method takes the concrete dialog and
     * ends with superDismiss, which calls the base dismiss and so does not loop back into the
     * overridden one.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog",scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void onDismissHook(CommonGoldCoinDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            // When the current activity is not an ActivityBase, the flag stays unchanged.
            if(activity instanceof ActivityBase){
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // Either condition alone is enough to reset the flag.
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown=false;
                }

            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        }finally {

            dialog.superDismiss();
        }
    }


    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog",scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void onShowHook(CommonGoldCoinDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if(activity instanceof ActivityBase){
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.prepareVideoAd();
                    VideoAdHelper.clearVideoAd();
                    DialogVisibilityHook.dialogMidDrawAdShown=true;
                }

            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        }finally {

            // showDialog calls the base show, so this does not loop back into the overridden show.
            dialog.showDialog();
        }
    }




}
