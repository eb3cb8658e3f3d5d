/*
 * Weaves into show and dismiss of AppCompatDialog and every subclass (Scope.ALL), creating an
 * override that calls super where a subclass lacks one. The hooks act when the current activity is
 * an ActivityBase whose top fragment is a BookBrowserFragment, or when
 * BookBrowserFragment.isAdReadEndShown is set. Under that condition, showing a dialog pauses and
 * closes the mid-draw ad and sets DialogVisibilityHook.dialogMidDrawAdShown, and dismissing clears
 * it. Both hooks run the original in finally, after the ad handling.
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
public class DialogProxy {

	/**
	 * androidx.appcompat.app.AlertDialog dismiss
	 */
	@Insert(mayCreateSuper = true)
	@TargetClass(value = "androidx.appcompat.app.AppCompatDialog", scope = Scope.ALL)
	@TargetMethod(methodName = "dismiss")
	public void hookDismiss() {
		// The flag is cleared only if the reader condition still holds at dismiss time; otherwise
		// it keeps whatever show left in it.
		try {
			LOG.D("AppCompatDialogMidDrawAdProxy", "dialog dismiss hook");
			if (APP.getCurrActivity() instanceof ActivityBase) {
				ActivityBase activityBase = (ActivityBase) (APP.getCurrActivity());
				BaseFragment baseFragment = activityBase.getCoverFragmentManager().getTopFragment();
				LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
				if (baseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
					LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
					DialogVisibilityHook.dialogMidDrawAdShown = false;
				}
			}
		} catch (Exception ex) {
			LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 出现异常:" + ex);
		} finally {
			// Runs even when the checks throw, so the dialog is always dismissed; exceptions from
			// the original itself are not caught.
			Origin.callVoid();
		}
	}

	@Insert(mayCreateSuper = true)
	@TargetClass(value = "androidx.appcompat.app.AppCompatDialog", scope = Scope.ALL)
	@TargetMethod(methodName = "show")
	public void hookShow() {
		try {
			LOG.D("AppCompatDialogMidDrawAdProxy", "show dialog hook:");
			Activity activity = APP.getCurrActivity();
			if (activity instanceof ActivityBase) {
				ActivityBase activityBase = (ActivityBase) activity;
				BaseFragment baseFragment = activityBase.getCoverFragmentManager().getTopFragment();
				LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + baseFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
				if (baseFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown) {
					LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
					// Pausing and closing happen before Origin.callVoid, so the ad is already
					// stopped when the dialog reaches the screen.
					VideoAdHelper.pauseMidDrawAd();
					VideoAdHelper.closeMidDrawAd();
					DialogVisibilityHook.dialogMidDrawAdShown = true;
				}
			}
		} catch (Exception ex) {
			LOG.D("AppCompatDialogMidDrawAdProxy", "插桩dialog 出现异常:" + ex);
		} finally {
			Origin.callVoid();
		}
	}
}
