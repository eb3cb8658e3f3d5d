/*
 * Lancet insertion hooks wrap show and dismiss on both android.app.Dialog and AppCompatDialog, so
 * that dialogs opened over the reader affect the mid-draw ad. Each hook first checks that the
 * current activity is an ActivityBase and that either its top cover fragment is a
 * BookBrowserFragment or BookBrowserFragment.mIsInReading is set. If so, show closes and clears
 * the ad through VideoAdHelper and sets the shared DialogVisibilityHook.dialogMidDrawAdShown flag
 * to true, while dismiss sets it back to false. The dialog's own method runs from a finally block
 * after the check.
 */
package com.torbedor.iReader.read.task;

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

class DialogDrawAdProxy {

    private DialogDrawAdProxy() {}

    /**
     * Wraps AppCompatDialog.dismiss so that it resets the shared flag when the dialog closes over
     * the reader, then runs the dialog's own dismiss.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "androidx.appcompat.app.AppCompatDialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void hookAppCompatDismiss(ExitReadDialog dialog) {
        try {
            LOG.D("AppCompatDialogMidDrawAdProxy", "dialog dismiss hook");

            // getCurrActivity may return another activity type or null; instanceof rejects both,
            // and in either case only the original dismiss runs.
            if (APP.getCurrActivity() instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager().getTopFragment();
                LOG.D("AppCompatDialogMidDrawAdProxy", "\u63d2\u6869dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                // Either condition is enough: the reader fragment on top of the cover stack, or
                // the static reading flag while some other fragment is on top.
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("AppCompatDialogMidDrawAdProxy", "\u63d2\u6869dialog \u9605\u8bfb\u9875\u5173\u95ed\u65b0\u4e2d\u63d2:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            // Any exception from the ad logic is only logged, so it cannot stop the dialog from
            // closing.
            LOG.D("AppCompatDialogMidDrawAdProxy", "\u63d2\u6869dialog \u51fa\u73b0\u5f02\u5e38:" + e);
        } finally {
            // Placed in finally so the original dismiss runs whether the check passes, fails or
            // throws; without it the dialog would stay on screen.
            dialog.original$dismiss();
        }
    }

    /**
     * Wraps AppCompatDialog.show with the same reader check as the dismiss hook, but removes the
     * mid-draw ad before the dialog appears.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "androidx.appcompat.app.AppCompatDialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void hookAppCompatShow(ExitReadDialog dialog) {

        try {
            LOG.D("AppCompatDialogMidDrawAdProxy", "show dialog hook:");

            Activity activity = APP.getCurrActivity();

            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("AppCompatDialogMidDrawAdProxy", "\u63d2\u6869dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("AppCompatDialogMidDrawAdProxy", "\u63d2\u6869dialog \u9605\u8bfb\u9875\u5173\u95ed\u65b0\u4e2d\u63d2:");
                    // The ad is closed and then cleared before the flag is set and before
                    // original$show, so the ad is already gone when the dialog is drawn.
                    VideoAdHelper.closeMidDrawAd();
                    VideoAdHelper.clearMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("AppCompatDialogMidDrawAdProxy", "\u63d2\u6869dialog \u51fa\u73b0\u5f02\u5e38:" + e);
        } finally {
            // Runs the dialog's own show even when the ad teardown throws, because that exception
            // is caught above.
            dialog.original$show();
        }
    }


    /**
     * Same logic as hookAppCompatDismiss, applied to android.app.Dialog.dismiss under its own log
     * tag.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void hookDialogDismiss(ExitReadDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");

            Activity activity = APP.getCurrActivity();

            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "\u63d2\u6869dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "\u63d2\u6869dialog \u9605\u8bfb\u9875\u5173\u95ed\u65b0\u4e2d\u63d2:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "\u63d2\u6869dialog \u51fa\u73b0\u5f02\u5e38:" + e);
        } finally {
            dialog.original$dismiss();
        }
    }

    /**
     * Same logic as hookAppCompatShow, applied to android.app.Dialog.show.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void hookDialogShow(ExitReadDialog dialog) {

        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");

            Activity activity = APP.getCurrActivity();

            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "\u63d2\u6869dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.mIsInReading);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.mIsInReading) {
                    LOG.D("DialogMidDrawAdProxy", "\u63d2\u6869dialog \u9605\u8bfb\u9875\u5173\u95ed\u65b0\u4e2d\u63d2:");
                    VideoAdHelper.closeMidDrawAd();
                    VideoAdHelper.clearMidDrawAd();
                    // The flag stays true until a dismiss hook that passes the same reader check
                    // resets it.
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "\u63d2\u6869dialog \u51fa\u73b0\u5f02\u5e38:" + e);
        } finally {
            dialog.original$show();
        }
    }
}
