/*
 * Listens to the bottom bar animation and keeps the fragment's mEditTopBottomAnimationRun flag
 * true while it plays. When the animation ends, it posts a BottomBarHideRunnable, so the hide or
 * restore runs later on the application handler rather than inside the callback.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.Interface.DismissPopupWindowListener;

	/**
	 * 定制动画结束监听 移除view 也就是要动画结束，要移除view 为了能移除view 需要用acitvity的mainhandler
	 */
	class BaseFAVFragment$BottomBarAnimationListener implements Animation.AnimationListener {
		final BaseFAVFragment fragment;

		final boolean hide;

		final DismissPopupWindowListener listener;

		BaseFAVFragment$BottomBarAnimationListener(BaseFAVFragment fragment, boolean hide, DismissPopupWindowListener listener) {
			this.fragment = fragment;
			this.hide = hide;
			this.listener = listener;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The flag is cleared before posting, so it is already false by the time the posted
			// runnable runs.
			fragment.mEditTopBottomAnimationRun = false;
			IreaderApplication.getInstance().getHandler().post(new BaseFAVFragment$BottomBarAnimationListener$BottomBarHideRunnable(this));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			fragment.mEditTopBottomAnimationRun = true;
		}
		
	}
