/*
 * Runs on the application handler after the edit top bar animation. It replaces any queued 920046
 * message with a new one, then either hides the top layout or detaches it and drops the fragment's
 * references to it, its title layout and its sort menus.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.app.APP;

	// 编辑态上边移除
	class BaseFAVFragment$EditBarAnimationListener$EditBarHideRunnable implements Runnable {

		final BaseFAVFragment$EditBarAnimationListener listener;

		BaseFAVFragment$EditBarAnimationListener$EditBarHideRunnable(BaseFAVFragment$EditBarAnimationListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			APP.removeMessage(920046);
			APP.sendMessage(920046, 1, 0);
			if (listener.hide) {
				listener.fragment.mEditTopLayout.setVisibility(View.INVISIBLE);
			} else {
				BookSHUtil.removeFromParent(listener.fragment.mEditTopLayout);
				listener.fragment.mSortMenus = null;
				listener.fragment.mEditTopLayout = null;
				listener.fragment.mEditTitleLayout = null;
			}
		}
	}
