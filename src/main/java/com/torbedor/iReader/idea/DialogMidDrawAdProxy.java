/*
 * Code inserted into every android.app.Dialog show and dismiss that keeps the reading page's video
 * ad in step with dialogs. When the current ActivityBase's top fragment is a BookBrowserFragment,
 * or BookBrowserFragment.isAdReadEndShown is set, show pauses and hides the video ad and sets
 * DialogVisibilityHook.dialogMidDrawAdShown; dismiss clears that flag. Any exception is logged,
 * and the dialog's own showInternal or dismissInternal runs in a finally block either way.
 */
package com.torbedor.iReader.idea;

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

class DialogMidDrawAdProxy
{

	private DialogMidDrawAdProxy() {}

	/**
	 * Replaces the body of Dialog.dismiss and only touches the ad flag while the reading page is
	 * involved.
	 */
	@Insert(mayCreateSuper = true)
	@TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
	@TargetMethod(methodName = "dismiss")
	static void onDialogDismiss(final ChapterCommentDialog mDialog)
	{
		try
		{
			LOG.D("DialogMidDrawAdProxy", "dialog dismiss hook");
			// Only an ActivityBase exposes the cover fragment stack; for other activities the flag
			// is left as is.
			Activity activity = APP.getCurrActivity();
			if(activity instanceof ActivityBase)
			{
				BaseFragment topFragment = ((ActivityBase)activity).getCoverFragmentManager().getTopFragment();
				LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);

				if(topFragment instanceof BookBrowserFragment  || BookBrowserFragment.isAdReadEndShown )
				{
					LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");
					// Marks the mid-draw ad as no longer covered by a dialog.
					DialogVisibilityHook.dialogMidDrawAdShown = false;
				}
			}
		} catch(Exception e)
		{
			LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
		} finally
		{
			// In finally, so the dialog is dismissed even if the lookup above throws.
			mDialog.dismissInternal();
		}
	}

	/**
	 * Replaces the body of Dialog.show with the same reading-page check as dismiss.
	 */
	@Insert(mayCreateSuper = true)
	@TargetClass(value = "android.app.Dialog", scope = Scope.ALL)
	@TargetMethod(methodName = "show")
	static void onDialogShow(final ChapterCommentDialog mDialog)
	{
		try
		{
			LOG.D("DialogMidDrawAdProxy", "show dialog hook");
			Activity activity = APP.getCurrActivity();
			if(activity instanceof ActivityBase)
			{
				BaseFragment topFragment = ((ActivityBase)activity).getCoverFragmentManager().getTopFragment();

				LOG.D("DialogMidDrawAdProxy", "插桩dialog!!!!!!!!!!!!! topFragment:" + topFragment + ", BookBrowserFragment.mIsInReading:" + BookBrowserFragment.isAdReadEndShown);
				if(topFragment instanceof BookBrowserFragment || BookBrowserFragment.isAdReadEndShown )
				{
					LOG.D("DialogMidDrawAdProxy", "插桩dialog 阅读页关闭新中插:");

					// The ad is paused before it is hidden.
					VideoAdHelper.pauseAd();
					VideoAdHelper.hideAd();

					// Set only after pausing and hiding, so dismiss can later clear it.
					DialogVisibilityHook.dialogMidDrawAdShown = true;
				}
			}

		} catch(Exception e)
		{
			LOG.D("DialogMidDrawAdProxy", "插桩dialog 出现异常:" + e);
		} finally
		{
			// In finally, so the dialog is still shown when the ad handling fails.
			mDialog.showInternal();
		}
	}
}
