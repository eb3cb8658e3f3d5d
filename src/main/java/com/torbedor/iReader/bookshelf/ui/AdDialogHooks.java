/*
 * Hooks show and dismiss on every android.app.Dialog and AppCompatDialog, with Lancet inserting
 * these bodies into those classes and their subclasses, so that a dialog opened over the reader
 * stops the mid ad through VideoAdHelper. Each hook reads the top cover fragment of the current
 * activity. When that fragment is a BookBrowserFragment, or BookBrowserFragment.isAdReadEndShown
 * is set, a show hook pauses and closes the ad and sets DialogVisibilityHook.dialogMidDrawAdShown,
 * and a dismiss hook clears that flag. That static flag is the only shared state, and each hook
 * ends by running the intercepted method from finally.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;

import com.knightboost.lancet.api.Origin;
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

class AdDialogHooks {

    /**
     * Holds only static hooks, so it is never instantiated.
     */
    private AdDialogHooks() {
    }

    /**
     * Runs in place of Dialog.show. The ad is paused before it is closed, and the flag is set only
     * when the reader condition holds, so a dialog shown elsewhere leaves both untouched.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void onDialogShow(ExitAppRecBookDialog dialog) {
        // Any failure in the fragment lookup is logged and swallowed, and finally still shows the
        // dialog, so an error here never keeps a dialog from appearing.
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity act = APP.getCurrActivity();
            // Activities not derived from ActivityBase are skipped, and only the original show
            // runs for them.
            if (act instanceof ActivityBase) {
                BaseFragment f = ((ActivityBase) act).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + f + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (f instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");

                    VideoAdHelper.pauseMidAd();
                    VideoAdHelper.closeMidAd();

                    DialogVisibilityHook.dialogMidDrawAdShown = true;

                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // original$show reaches the un-hooked Dialog.show; calling show() here would enter
            // this hook again.
            dialog.original$show();
        }

    }

    /**
     * Counterpart of onDialogShow for dismiss. Under the same reader condition it only clears the
     * flag and does not restart or touch the ad.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void onDialogDismiss(ExitAppRecBookDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity act = APP.getCurrActivity();

            if (act instanceof ActivityBase) {
                BaseFragment f = ((ActivityBase) act).getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + f + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (f instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");

                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // Dismissal always goes through, even when the lookup above threw.
            dialog.original$dismiss();
        }

    }


    /**
     * Same steps as onDialogShow, applied to AppCompatDialog and its subclasses. Here the
     * intercepted method is reached through Origin.callVoid instead of an original$ accessor.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "androidx.appcompat.app.AppCompatDialog", scope = Scope.ALL)
    @TargetMethod(methodName = "show")
    static void onAppCompatDialogShow(ExitAppRecBookDialog dialog) {
        Activity act = null;
        try {
            LOG.D("AppCompatDialogMidDrawAdProxy", "show dialog hook:");

            act = APP.getCurrActivity();
            if (act instanceof ActivityBase) {
                BaseFragment f = ((ActivityBase) act).getCoverFragmentManager().getTopFragment();
                LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + f + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (f instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.pauseMidAd();
                    VideoAdHelper.closeMidAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;

                }
            }

        } catch (Exception e) {
            LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            Origin.callVoid();
        }
    }

    /**
     * Clears the flag on AppCompatDialog dismiss under the same condition as onDialogDismiss, and
     * the ad is not resumed.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(value = "androidx.appcompat.app.AppCompatDialog", scope = Scope.ALL)
    @TargetMethod(methodName = "dismiss")
    static void onAppCompatDialogDismiss(ExitAppRecBookDialog dialog) {
        try {
            LOG.D("AppCompatDialogMidDrawAdProxy", "dialog dismiss hook");
            Activity act = APP.getCurrActivity();
            if (act instanceof ActivityBase) {
                BaseFragment f = ((ActivityBase) act).getCoverFragmentManager().getTopFragment();
                LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + f + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (f instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");

                    DialogVisibilityHook.dialogMidDrawAdShown = false;

                }
            }

        } catch (Exception e) {
            LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            Origin.callVoid();
        }
    }


}
