/*
 * Intercepts `show` and `dismiss` on `android.app.Dialog` for `TransformDialogToPendantDialog`.
 * Each hook checks whether the reading page is current and updates the shared
 * `DialogAdFlags.dialogMidDrawAdShown` flag. On show it also resets and prepares `VideoAdHelper`.
 * It then always calls the dialog's real `showDialog` or `dismissDialog`. The dialog's own `show`
 * and `dismiss` overrides call these hooks, so every show and dismiss goes through here.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;

import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Insert;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.zalmevel.DialogAdFlags;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

class TransformDialogToPendantDialog$_boostWeave {
    /**
     * Only static hooks live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private TransformDialogToPendantDialog$_boostWeave() {
    }

    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "show")
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    static void hookShow(TransformDialogToPendantDialog dialog) {
        // The try/finally means any Exception from the lookups is only logged and the real show
        // still runs. The real show also runs when the current activity is not an `ActivityBase`.
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity context = APP.getCurrActivity();
            BaseFragment topFragment;
            boolean isInReadPage = false;
            if (context instanceof ActivityBase) {
                topFragment = ((ActivityBase) context).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // This counts as the reading page when the top cover fragment is a
                // `BookBrowserFragment`, or otherwise when the static
                // `BookBrowserFragment.isAdReadEndShown` is true. For example, another fragment on
                // top with that flag set still counts.
                if (topFragment instanceof BookBrowserFragment) {
                    isInReadPage = true;
                } else {
                    if(BookBrowserFragment.isAdReadEndShown){
                        isInReadPage = true;
                    }
                }
                if (isInReadPage) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // The ad state is reset before `prepareAd` runs, and only then is the flag
                    // raised to mark that a dialog is showing over the reading page.
                    VideoAdHelper.resetState();
                    VideoAdHelper.prepareAd();
                    DialogAdFlags.dialogMidDrawAdShown = true ;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            dialog.showDialog();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetMethod(methodName = "dismiss")
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    static void hookDismiss(TransformDialogToPendantDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity context = APP.getCurrActivity();
            BaseFragment topFragment;
            boolean isInReadPage = false;
            if (context instanceof ActivityBase) {
                topFragment = ((ActivityBase) context).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (topFragment instanceof BookBrowserFragment) {
                    isInReadPage = true;
                } else {
                    if(BookBrowserFragment.isAdReadEndShown){
                        isInReadPage = true;
                    }
                }

                if (isInReadPage) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Only the flag is cleared here; `VideoAdHelper` is left untouched. If the
                    // reading-page check fails at dismiss time, the flag keeps its value.
                    DialogAdFlags.dialogMidDrawAdShown = false ;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            dialog.dismissDialog();
        }
    }
}
