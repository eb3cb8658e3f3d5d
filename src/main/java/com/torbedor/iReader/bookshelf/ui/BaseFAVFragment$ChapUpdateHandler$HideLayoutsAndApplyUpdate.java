/*
 * Runs on the UI thread after a subscription change succeeds. It hides the layoutL and layoutG
 * views, then hands the stored update to the fragment's chapter update manager.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdate;

	/**
	 * 隐藏更新布局，不做动画优化
	 * 并且需要更新shelfAction
	 *
	 */
	class BaseFAVFragment$ChapUpdateHandler$HideLayoutsAndApplyUpdate implements Runnable {
		final BaseFAVFragment$ChapUpdateHandler handler;
		final BookChapUpdate update;
		
		BaseFAVFragment$ChapUpdateHandler$HideLayoutsAndApplyUpdate(BaseFAVFragment$ChapUpdateHandler handler, BookChapUpdate update) {
			this.handler = handler;
			this.update = update;
		}
		
		@Override
		public void run() {
			// Either layout may be null, so each one is checked separately before it is hidden.
			if (handler.fragment.layoutL != null) {
				handler.fragment.layoutL.setVisibility(View.GONE);
			}
			if (handler.fragment.layoutG != null) {
				handler.fragment.layoutG.setVisibility(View.GONE);
			}
			handler.fragment.mBKChapUpdateManager.applyUpdate(update);
		}
	}
