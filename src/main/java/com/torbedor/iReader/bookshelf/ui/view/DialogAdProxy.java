/*
 * Lancet inserts each of the four static methods as the body of show() or dismiss() on
 * AppCompatDialog or Dialog. Each method first checks whether the current activity is an
 * ActivityBase whose top cover fragment is a BookBrowserFragment, or whether
 * BookBrowserFragment.isAdReadEndShown is set. Only then does it touch the shared static flag
 * com.zalmevel.DialogVisibilityHook.dialogMidDrawAdShown: show hooks set it to true after two
 * VideoAdHelper calls, and dismiss hooks set it to false. The flag is a single boolean, so showing
 * two dialogs and dismissing one leaves it false.
 */
package com.torbedor.iReader.bookshelf.ui.view;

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

/**
 * Hooks inserted into show() and dismiss() of every Dialog and AppCompatDialog (Scope.ALL). They
 * raise DialogVisibilityHook.dialogMidDrawAdShown while a dialog is up over the reading page and
 * clear it again.
 */
class DialogAdProxy {

    /**
     * The class only carries static hook methods, so it is never instantiated.
     */
    private DialogAdProxy() {
    }

    /**
     * Runs in place of AppCompatDialog.dismiss(). The dialog parameter is the object whose own
     * dismiss is invoked in the finally block.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "androidx.appcompat.app.AppCompatDialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void appCompatDialogDismiss(BookshelfDeleteDialog dialog) {
        // Any Exception from the activity or fragment lookup is logged and swallowed, so a failed
        // check never stops the dialog from closing.
        try {
            LOG.D("AppCompatDialogMidDrawAdProxy", "dialog dismiss hook");
            // If the current activity is null or not an ActivityBase, instanceof is false and the
            // flag is left untouched.
            if (APP.getCurrActivity() instanceof ActivityBase) {
                BaseFragment front = ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager().getTopFragment();
                LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + front + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // The flag is cleared when the reading fragment is on top, or when
                // isAdReadEndShown is set even though another fragment is on top.
                if (front instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {//阅读中
                    LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    com.zalmevel.DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Because this is in finally, the dialog's own dismiss runs on every path, including
            // after a caught exception.
            dialog.originalAppCompatDismiss();
        }
    }

    /**
     * Runs in place of AppCompatDialog.show(), using the same reading-page test as the dismiss
     * hook.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "androidx.appcompat.app.AppCompatDialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void appCompatDialogShow(BookshelfDeleteDialog dialog) {
        try {
            LOG.D("AppCompatDialogMidDrawAdProxy", "show dialog hook:");
            Activity act = APP.getCurrActivity();
            if (act instanceof ActivityBase) {
                BaseFragment front = ((ActivityBase) act).getCoverFragmentManager().getTopFragment();
                LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + front + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (front instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {//阅读中
                    LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");

                    VideoAdHelper.setVideoVolume();
                    VideoAdHelper.getVideoVolume();
                    // The flag is raised before the original show runs at the end, so it is
                    // already true while the dialog's own show executes.
                    com.zalmevel.DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The original show always runs, whether or not the reading-page check passed.
            dialog.originalAppCompatShow();
        }
    }

    //Dialog

    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void dialogDismiss(BookshelfDeleteDialog dialog) {
        // This body stands in for android.app.Dialog.dismiss(). It repeats the AppCompat dismiss
        // logic but reads the current activity only once.
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity act = APP.getCurrActivity();
            if (act instanceof ActivityBase) {
                BaseFragment front = ((ActivityBase) act).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + front + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (front instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {//阅读中
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    com.zalmevel.DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // This is the dialog's own dismiss. It runs last on every path.
            dialog.original$dismiss();
        }
    }

    /**
     * Runs in place of android.app.Dialog.show(). It follows the same order as the AppCompat show
     * hook: the volume calls, then the flag, then the original show.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void dialogShow(BookshelfDeleteDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity act = APP.getCurrActivity();
            if (act instanceof ActivityBase) {
                BaseFragment front = ((ActivityBase) act).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + front + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (front instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {//阅读中
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");

                    VideoAdHelper.setVideoVolume();
                    VideoAdHelper.getVideoVolume();
                    com.zalmevel.DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // This is the dialog's own show, invoked after the flag has possibly been set to true.
            dialog.original$show();
        }
    }
}
