/*
 * Weaves extra logic into show and dismiss of android.app.Dialog and AppCompatDialog, across all
 * classes in scope, so the shared DialogVisibilityHook.dialogMidDrawAdShown flag tracks whether a
 * dialog is up over the reader. Each hook reads the current activity. If it is an ActivityBase
 * whose top cover fragment is a BookBrowserFragment, or if BookBrowserFragment.isAdReadEndShown is
 * set, show resets and releases VideoAdHelper state and raises the flag, and dismiss lowers it.
 * All four hooks catch and log any Exception, then call the original method from finally, so the
 * dialog still shows or dismisses whatever the ad logic does.
 */
package com.torbedor.iReader.read.task.dialog;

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

class DialogMidDrawAdHook {

    /**
     * Holds only static hook bodies, so no instances are created.
     */
    private DialogMidDrawAdHook() {
    }

    /**
     * Lancet inserts this body into Dialog.show, and mayCreateSuper adds a show override to
     * subclasses that lack one so they are hooked too. Here dialog is the receiver whose original
     * show runs at the end.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void hookDialogShow(ContinueExemptAdDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy","show dialog hook");
            Activity activity = APP.getCurrActivity();
            // A null activity, or one that does not extend ActivityBase, fails the instanceof, so
            // only the original show runs.
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" +  BookBrowserFragment.isAdReadEndShown);

                // Either test alone is enough: a null top fragment fails the first test, but a set
                // isAdReadEndShown still enters the branch.
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.resetState();
                    VideoAdHelper.releaseState();
                    // Raised only after both VideoAdHelper calls return. If either throws, the
                    // catch below skips this assignment and the flag keeps its previous value.
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy",  "插桩dialog 出现异常:" + e);
        } finally {
            // Runs on every path, including after a caught exception or an Error, so the hook
            // never stops the dialog from appearing.
            dialog.originalShow();
        }
    }

    /**
     * Mirrors the show hook for dismiss, but touches no VideoAdHelper state and only clears the
     * flag under the same reader-page test.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void hookDialogDismiss(ContinueExemptAdDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy","dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" +  BookBrowserFragment.isAdReadEndShown);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // Cleared whether or not this dialog set it. For example, a dialog shown
                    // elsewhere and dismissed while the reader is on top still writes false.
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy",  "插桩dialog 出现异常:" + e);
        } finally {
            dialog.originalDismiss();
        }
    }

    /**
     * Same steps as the Dialog show hook, applied to AppCompatDialog.show and, under Scope.ALL, to
     * its subclasses.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "androidx.appcompat.app.AppCompatDialog")
    @TargetMethod(methodName = "show")
    static void hookAppCompatDialogShow(ContinueExemptAdDialog dialog) {
        try {
            LOG.D("AppCompatDialogMidDrawAdProxy","show dialog hook:");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" +  BookBrowserFragment.isAdReadEndShown);

                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.resetState();
                    VideoAdHelper.releaseState();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("AppCompatDialogMidDrawAdProxy",  "插桩dialog 出现异常:" + e);
        } finally {
            dialog.originalShow();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "androidx.appcompat.app.AppCompatDialog")
    @TargetMethod(methodName = "dismiss")
    static void hookAppCompatDialogDismiss(ContinueExemptAdDialog dialog) {
        try {
            LOG.D("AppCompatDialogMidDrawAdProxy","dialog dismiss hook");
            if (APP.getCurrActivity() instanceof ActivityBase) {
                BaseFragment fragment = ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager().getTopFragment();
                LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + fragment + ", BookBrowserFragment.mIsInReading:" +  BookBrowserFragment.isAdReadEndShown);
                if (fragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("AppCompatDialogMidDrawAdProxy",  "插桩dialog 出现异常:" + e);
        } finally {
            // The original dismiss runs last, after any flag update.
            dialog.originalDismiss();
        }
    }
}
