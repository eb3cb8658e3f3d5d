/*
 * Lancet hooks wrap show and dismiss on android.app.Dialog, on AppCompatDialog, and on their
 * subclasses. The show hooks test the current activity. If it is an ActivityBase whose top cover
 * fragment is a BookBrowserFragment, or if BookBrowserFragment.isAdReadEndShown is set, the hook
 * pauses and removes the mid-draw ad and sets DialogVisibilityHook.dialogMidDrawAdShown. The
 * dismiss hooks clear that flag under the same test. Each hook calls the wrapped method in
 * finally, so an exception in the checks is only logged and does not stop the dialog from showing
 * or closing.
 */
package com.torbedor.iReader.bookshelf.ui;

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

class MidDrawAdDialogProxy {
    private MidDrawAdDialogProxy() {
    }

    /**
     * Scope.ALL applies this body to AppCompatDialog and every subclass. mayCreateSuper lets a
     * subclass without its own dismiss receive one. dialog is the instance whose dismiss was
     * called.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "androidx.appcompat.app.AppCompatDialog")
    @TargetMethod(methodName = "dismiss")
    static void onAppCompatDialogDismiss(RecBookDialog dialog) {
        try {
            LOG.D("AppCompatDialogMidDrawAdProxy", "dialog dismiss hook");
            if (APP.getCurrActivity() instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) APP.getCurrActivity();
                BaseFragment baseFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment +
                        ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                // The flag is cleared only under the same reading-page test used on show;
                // dismissing a dialog anywhere else leaves it as it is.
                if (baseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // In finally, so the dialog still closes when any call in the checks above throws.
            dialog.original$dismiss();
        }
    }

    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "androidx.appcompat.app.AppCompatDialog")
    @TargetMethod(methodName = "show")
    static void onAppCompatDialogShow(RecBookDialog dialog) {
        try {
            LOG.D("AppCompatDialogMidDrawAdProxy", "show dialog hook:");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) activity;
                BaseFragment baseFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment +
                        ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (baseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    // The ad is paused before it is removed, and the flag then records that a
                    // dialog opened over the reading page.
                    VideoAdHelper.pauseMidDrawAd();
                    VideoAdHelper.removeMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            // The original show runs last, so by the time the dialog appears the ad has already
            // been paused and removed.
            dialog.original$show();
        }
    }


    /**
     * Same steps as the AppCompatDialog dismiss hook, applied to android.app.Dialog and its
     * subclasses, under a separate log tag.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "dismiss")
    static void onDialogDismiss(RecBookDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) activity;
                BaseFragment baseFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment +
                        ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (baseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    DialogVisibilityHook.dialogMidDrawAdShown = false;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            dialog.original$dismiss();
        }
    }

    /**
     * Same steps as the AppCompatDialog show hook, for android.app.Dialog; the ad is handled
     * before the original show runs.
     */
    @Insert(mayCreateSuper = true)
    @TargetClass(scope = Scope.ALL, value = "android.app.Dialog")
    @TargetMethod(methodName = "show")
    static void onDialogShow(RecBookDialog dialog) {
        try {
            LOG.D("DialogMidDrawAdProxy", "show dialog hook");
            Activity activity = APP.getCurrActivity();
            if (activity instanceof ActivityBase) {
                ActivityBase activityBase = (ActivityBase) activity;
                BaseFragment baseFragment = activityBase.getCoverFragmentManager().getTopFragment();
                LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment +
                        ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
                if (baseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
                    LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
                    VideoAdHelper.pauseMidDrawAd();
                    VideoAdHelper.removeMidDrawAd();
                    DialogVisibilityHook.dialogMidDrawAdShown = true;
                }
            }
        } catch (Exception e) {
            LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
        } finally {
            dialog.original$show();
        }
    }

}
