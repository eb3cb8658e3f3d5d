/*
 * Wraps EpubSettingFontDilaog's show and dismiss with bookkeeping for the reader's mid-draw ad;
 * the annotations mark each method as an insertion into android.app.Dialog's show or dismiss. Each
 * hook checks the current activity's top cover fragment and acts only when it is a
 * BookBrowserFragment or when BookBrowserFragment.isAdReadEndShown is set. The finally block then
 * runs the dialog's real show or dismiss, so an exception in the bookkeeping cannot keep the
 * dialog from opening or closing.
 */
package com.torbedor.iReader.ui.window;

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

class EpubSettingFontDilaog$_boostWeave {
    private static final String TAG = "DialogMidDrawAdProxy";

    /**
     * Holds only static hooks, so instances are never created.
     */
    private EpubSettingFontDilaog$_boostWeave() {
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void hookDismiss(final EpubSettingFontDilaog hookClassObject) {
        try {
            LOG.D(TAG, "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            // Any other activity type skips the ad update but still reaches the finally block.
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D(TAG, "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // On dismiss, only the shown flag is cleared when the reader page is on top or the
                // read-end ad flag is set.
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D(TAG, "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            // Exceptions from the fragment lookup are logged and swallowed.
            LOG.D(TAG, "插桩dialog 出现异常:" + e);
        } finally {
            // dismissDirectly calls Dialog.dismiss itself, whereas calling dismiss() here would
            // re-enter this hook.
            hookClassObject.dismissDirectly();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void hookShow(final EpubSettingFontDilaog hookClassObject) {
        try {
            LOG.D(TAG, "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D(TAG, "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D(TAG, "插桩dialog 阅读页关闭新中插:");
                    // On show, the close-book type status is cleared and a mid-draw ad is
                    // preloaded before the shown flag is raised.
                    VideoAdHelper.clearCloseBookTypeStatus();
                    VideoAdHelper.preloadMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D(TAG, "插桩dialog 出现异常:" + e);
        } finally {
            // showDirectly calls Dialog.show itself, whereas calling show() here would loop back
            // into this hook.
            hookClassObject.showDirectly();
        }
    }

}
