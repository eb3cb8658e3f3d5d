/*
 * Posted after books are moved into a named folder. It gives the task's view the moved count and
 * callback, just as PushFolderCountUiRunnable does.
 */
package com.torbedor.iReader.bookshelf.ui;

	class BaseFAVFragment$ClassMoveTask$PushFolderCountUiRunnableCopy implements Runnable {

		final BaseFAVFragment$ClassMoveTask task;
		final int count;
		BaseFAVFragment$ClassMoveTask$PushFolderCountUiRunnableCopy(BaseFAVFragment$ClassMoveTask task, int count) {
			this.task = task;
			this.count = count;
		}
		@Override
		public void run() {
			task.view.setPushFolderBookCount(count, task.callback);
		}
		
	}
