/*
 * Weaves into show and dismiss of android.app.Dialog and its subclasses to track whether a dialog
 * appeared over the reading page. On show it dismisses and releases the insert ad through
 * VideoAdHelper and sets dialogMidDrawAdShown; on dismiss it clears that flag under the same
 * condition. Both hooks call the original method from finally, so a failed check, an exception or
 * an early return never stops the dialog itself from showing or closing.
 */
package com.zalmevel;

import android.app.Activity;

import com.knightboost.lancet.api.Origin;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

@Weaver
@Group("DialogProxy")
public class DialogVisibilityHook {

    /**
     * Set true by a qualifying show and false by a qualifying dismiss; it is left as it was
     * whenever the current activity is not an ActivityBase.
     */
    public static boolean dialogMidDrawAdShown = false;

    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "show")
    public void showStub() {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity curAct = APP.getCurrActivity();
            // A null current activity also fails instanceof, so the ad and the flag stay
            // untouched; the return still runs the finally block.
            if (!(curAct instanceof ActivityBase)) {
                return;
            }
            final BaseFragment topFragment = ((ActivityBase) curAct).getCoverFragmentManager().getTopFragment();
            LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
            // Either condition is enough: the reading fragment on top of the cover stack, or the
            // read-end ad flag set.
            if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                //移除阅读页面中插
                VideoAdHelper.dismissInsertAd();
                VideoAdHelper.releaseInsertAd();
                dialogMidDrawAdShown = true;
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            Origin.callVoid();
        }
    }

    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "dismiss")
    public void dismissStub() {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity curAct = APP.getCurrActivity();
            if (!(curAct instanceof ActivityBase)) {
                return;
            }
            final BaseFragment topFragment = ((ActivityBase) curAct).getCoverFragmentManager().getTopFragment();
            LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
            if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                // The flag is only cleared under the same condition as in showStub. A dismiss
                // after the reading page left the top while the read-end flag is clear leaves the
                // flag true.
                dialogMidDrawAdShown = false;
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            Origin.callVoid();
        }
    }
}
