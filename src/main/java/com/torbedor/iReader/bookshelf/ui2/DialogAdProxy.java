/*
 * Hooks, placed with Lancet's @Insert, run around show() and dismiss() of android.app.Dialog and
 * AppCompatDialog to keep dialogs and the reading page's mid-draw video ad apart. They act only
 * when the current activity is an ActivityBase and either its top cover fragment is a
 * BookBrowserFragment or BookBrowserFragment.isAdReadEndShown is set. In that case a show pauses
 * and then closes the ad through VideoAdHelper and sets the static
 * DialogVisibilityHook.dialogMidDrawAdShown flag, and a dismiss clears that flag. Each hook still
 * ends by calling the dialog's own show or dismiss in a finally block.
 */
package com.torbedor.iReader.bookshelf.ui2;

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

class DialogAdProxy {

    /**
     * Holds only static hook bodies, and the private constructor keeps it from being instantiated.
     */
    private DialogAdProxy() {

    }

    /**
     * Runs in place of Dialog.dismiss(). It only clears the shared flag and does not bring the ad
     * back. The same activity and fragment test as onDialogShow decides whether the flag is
     * touched.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void onDialogDismiss(ExitAppRecBookDialog self) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            // Any other activity type skips the ad logic entirely.
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment +
                        ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // The static isAdReadEndShown lets the hook act even when the reader is not the
                // top fragment.
                if ((topFragment instanceof BookBrowserFragment) || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    com.zalmevel.DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, so a failure in the ad check cannot block the dialog.
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The finally block makes the dialog's own dismiss run on every path, including after
            // an exception above.
            self.original$dismiss();
        }


    }

    /**
     * Runs in place of Dialog.show(). The ad is paused and then closed before the dialog appears,
     * and the flag is set to true until the matching dismiss hook clears it.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void onDialogShow(ExitAppRecBookDialog self) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment +
                        ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if ((topFragment instanceof BookBrowserFragment) || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.pauseMidDrawAd();
                    VideoAdHelper.closeMidDrawAd();
                    com.zalmevel.DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The real show() runs last, after the ad has been closed.
            self.original$show();
        }


    }


    /**
     * Same as onDialogDismiss but for AppCompatDialog. It reads APP.getCurrActivity() twice and
     * ends with self.oriDismiss().
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "androidx.appcompat.app.AppCompatDialog")
    @TargetMethod(methodName = "dismiss")
    static void onAppCompatDialogDismiss(ExitAppRecBookDialog self) {
        try {
            LOG.D("AppCompatDialogMidDrawAdProxy", "dialog dismiss hook");
            if (APP.getCurrActivity() instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager().getTopFragment();
                LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment +
                        ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if ((topFragment instanceof BookBrowserFragment) || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    com.zalmevel.DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            self.oriDismiss();
        }
    }

    /**
     * AppCompatDialog counterpart of onDialogShow, ending with self.oriShow().
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "androidx.appcompat.app.AppCompatDialog")
    @TargetMethod(methodName = "show")
    static void onAppCompatDialogShow(ExitAppRecBookDialog self) {
        try {
            LOG.D("AppCompatDialogMidDrawAdProxy", "show dialog hook:");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                BaseFragment topFragment = ((ActivityBase) activity).getCoverFragmentManager().getTopFragment();
                LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment +
                        ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.pauseMidDrawAd();
                    VideoAdHelper.closeMidDrawAd();
                    com.zalmevel.DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            self.oriShow();
        }


    }
}
