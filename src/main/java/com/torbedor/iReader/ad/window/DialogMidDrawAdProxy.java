/*
 * Uses Lancet @Insert to weave code into android.app.Dialog's show and dismiss, with each hook
 * receiving the dialog as an ActiveIncentiveVideoDialog. Before a show, when the current
 * ActivityBase's top cover fragment is a BookBrowserFragment or
 * BookBrowserFragment.isAdReadEndShown is set, it resets and pauses video ad playback and sets
 * DialogVisibilityHook.dialogMidDrawAdShown. A dismiss under the same condition clears that flag.
 */
package com.torbedor.iReader.ad.window;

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

    private DialogMidDrawAdProxy() {
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog",scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void hookDialogDismiss(ActiveIncentiveVideoDialog instance) {
        // Any exception is only logged, and dismissInternal still runs in finally, so the dialog
        // is dismissed even if the fragment lookup fails.
        try {
            LOG.D("DialogMidDrawAdProxy","dialog dismiss hook");
            Activity curActivity = APP.getCurrActivity();
            // An activity that is not an ActivityBase skips the check and leaves the flag
            // unchanged.
            if(curActivity instanceof ActivityBase){
                BaseFragment topFragment = ((ActivityBase) curActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy","插桩dialog!!!!!!!!!!!!! topFragment:"+topFragment
                        +", BookBrowserFragment.mIsInReading:"+BookBrowserFragment.isAdReadEndShown);
                if(topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown){
                    //判断阅读页关闭新中插
                    LOG.D("DialogMidDrawAdProxy","插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy","插桩dialog 出现异常:"+e);
        } finally {
            // 调用原始方法
            instance.dismissInternal();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog",scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void hookDialogShow(ActiveIncentiveVideoDialog instance) {
        // Playback is reset and then paused before the flag is set. showDialog runs in finally
        // whatever happens above it.
        try {
            LOG.D("DialogMidDrawAdProxy","show dialog hook");
            Activity curActivity = APP.getCurrActivity();
            if(curActivity instanceof ActivityBase){
                BaseFragment topFragment = ((ActivityBase) curActivity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy","插桩dialog!!!!!!!!!!!!! topFragment:"+topFragment
                        +", BookBrowserFragment.mIsInReading:"+BookBrowserFragment.isAdReadEndShown);
                if(topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown){
                    //判断阅读页关闭新中插
                    LOG.D("DialogMidDrawAdProxy","插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.resetPlayState();
                    VideoAdHelper.pausePlayback();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy","插桩dialog 出现异常:"+e);
        } finally {
            // 调用原始方法
            instance.showDialog();
        }
    }
}
