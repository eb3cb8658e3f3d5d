/*
 * Wraps IdeaTaskDilaog's show and dismiss with the same mid-draw ad bookkeeping; the annotations
 * mark each method as an insertion into android.app.Dialog's show or dismiss. Both hooks read the
 * current activity's top cover fragment and update DialogVisibilityHook.dialogMidDrawAdShown only
 * when a BookBrowserFragment is on top or BookBrowserFragment.isAdReadEndShown is set. The finally
 * block always hands over to the dialog's direct show or dismiss, so a failed lookup is only
 * logged.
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

class IdeaTaskDilaog$_boostWeave {
    private static final String TAG = "DialogMidDrawAdProxy";

    /**
     * Holds only static hooks, so instances are never created.
     */
    private IdeaTaskDilaog$_boostWeave() {
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void hookDismiss(final IdeaTaskDilaog hookClassObject) {
        try {
            LOG.D(TAG, "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            // Activities that are not an ActivityBase skip the ad update but still get the real
            // dismiss.
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D(TAG, "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // The reader page on top, or the read-end ad flag alone, is enough to clear the
                // shown flag.
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D(TAG, "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            // Exceptions from the lookup are logged and swallowed.
            LOG.D(TAG, "插桩dialog 出现异常:" + e);
        } finally {
            // dismissDirectly runs Dialog.dismiss plus the dialog's close logging; calling
            // dismiss() here would re-enter this hook.
            hookClassObject.dismissDirectly();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void hookShow(final IdeaTaskDilaog hookClassObject) {
        try {
            LOG.D(TAG, "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D(TAG, "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D(TAG, "插桩dialog 阅读页关闭新中插:");
                    // Before marking the ad as shown, the close-book type status is reset and a
                    // mid-draw ad is preloaded.
                    VideoAdHelper.clearCloseBookTypeStatus();
                    VideoAdHelper.preloadMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D(TAG, "插桩dialog 出现异常:" + e);
        } finally {
            // showDirectly calls Dialog.show directly, so this does not recurse into the hook.
            hookClassObject.showDirectly();
        }
    }

}
