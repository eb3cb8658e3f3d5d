/*
 * Animation listener for the edit-mode top bar that remembers whether the animation hides or
 * removes the bar. When the animation ends, it posts an EditBarHideRunnable to the application
 * handler, which reads the fragment and the hide flag from this listener.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

	/**
	 * 编辑状态下的头部bar
	 */
	class BaseFAVFragment$EditBarAnimationListener implements Animation.AnimationListener {
		final BaseFAVFragment fragment;
		final boolean hide;

		BaseFAVFragment$EditBarAnimationListener(BaseFAVFragment fragment, boolean hide) {
			this.fragment = fragment;
			this.hide = hide;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			IreaderApplication.getInstance().getHandler().post(new BaseFAVFragment$EditBarAnimationListener$EditBarHideRunnable(this));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}
