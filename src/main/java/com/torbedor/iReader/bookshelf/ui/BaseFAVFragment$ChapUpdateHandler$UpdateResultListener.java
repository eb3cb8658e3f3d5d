/*
 * Receives the subscription request result. On success it passes the handler's stored update to
 * runOnUiUpdate; a failure is ignored and the layouts stay as they are.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateRequest;

	class BaseFAVFragment$ChapUpdateHandler$UpdateResultListener implements BookChapUpdateRequest.StatusCallback {
		final BaseFAVFragment$ChapUpdateHandler handler;

		BaseFAVFragment$ChapUpdateHandler$UpdateResultListener(BaseFAVFragment$ChapUpdateHandler handler) {
			this.handler = handler;
		}

		@Override
		public void onSucess() {
			handler.runOnUiUpdate(handler.update);
		}

		@Override
		public void onFail() {
		}
	}
