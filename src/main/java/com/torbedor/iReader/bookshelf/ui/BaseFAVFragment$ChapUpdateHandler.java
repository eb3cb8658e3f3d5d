/*
 * Reacts to a choice in the bottom option dialog by sending a subscribe-state request for the
 * update's book. The request's success callback comes back through runOnUiUpdate, which hides the
 * update layouts and applies the update.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdate;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateRequest;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BottomOptionDialog;
import com.torbedor.iReader.plugin.PluginRely;

	/**
	 * 
	 * 处理订阅选项选中事件
	 *
	 */
	class BaseFAVFragment$ChapUpdateHandler implements BottomOptionDialog.OnOptionSelectedListener {
		final BaseFAVFragment fragment;
		final BookChapUpdate update;
		
		BaseFAVFragment$ChapUpdateHandler(BaseFAVFragment fragment, BookChapUpdate update) {
			this.fragment = fragment;
			this.update = update;
		}
		
		/**
		 * 请求返回后，
		 * 需要在ui线程中，隐藏更新布局和刷新
		 * @param update
		 */
		final void runOnUiUpdate(BookChapUpdate update){
			// Wraps the work in a runnable given to PluginRely.runOnUiThread, so hiding the
			// layouts and applying the update happen on the UI thread.
			PluginRely.runOnUiThread(new BaseFAVFragment$ChapUpdateHandler$HideLayoutsAndApplyUpdate(this, update));
		}
		
		/**
		 * 请求更改订阅状态
		 * @param status
		 */
		private void requestUpdate(String status){
			BookChapUpdateRequest bookChapUpdateRequest = new BookChapUpdateRequest();
			bookChapUpdateRequest.setCallback(new BaseFAVFragment$ChapUpdateHandler$UpdateResultListener(this));
			bookChapUpdateRequest.updateSubscribeState(status, "" + update.getBookId());
		}
		
		@Override
		public void onOptionSelected(int optionIndex, String option) {
			// Option 0 sends status "2" and option 1 sends "1"; any other index sends no request
			// at all.
			switch (optionIndex) {
				case 0:
					requestUpdate("2");
					break;
				case 1:
					requestUpdate("1");
					break;
			}
		}
	}
