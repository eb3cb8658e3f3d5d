/*
 * Posted after the move back to the shelf ends. It gives the task's view the moved-book count
 * along with the task's callback.
 */
package com.torbedor.iReader.bookshelf.ui;

	class BaseFAVFragment$ClassMoveTask$PushFolderCountUiRunnable implements Runnable {

		final BaseFAVFragment$ClassMoveTask task;
		final int count;
		BaseFAVFragment$ClassMoveTask$PushFolderCountUiRunnable(BaseFAVFragment$ClassMoveTask task, int count) {
			this.task = task;
			this.count = count;
		}
		@Override
		public void run() {
			task.view.setPushFolderBookCount(count, task.callback);
		}
		
	}
