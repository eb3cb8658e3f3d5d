/*
 * Runs on the UI thread after an ad-wall unlock succeeds: it empties the shared read-order cache,
 * then reloads the read order for the book's current chapter.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

class BookBrowserFragment$OrderUnlockListener$OrderUnlockCallback$ClearOrderCacheTask implements Runnable {
   final BookBrowserFragment$OrderUnlockListener$OrderUnlockCallback this$2;

   BookBrowserFragment$OrderUnlockListener$OrderUnlockCallback$ClearOrderCacheTask(BookBrowserFragment$OrderUnlockListener$OrderUnlockCallback callback) {
      this.this$2 = callback;
   }

   @Override
   public void run() {
      // Clearing first means the reload cannot be answered from stale cached orders.
      if(BookBrowserPresenter.readOrderCache != null) {
         BookBrowserPresenter.readOrderCache.clear();
      }

      // The chapter index is read at run time, so it reflects the chapter current when the task
      // executes.
      int chapterIndex = this.this$2.this$1.fragment.book.getCurChapterIndex();
      ((BookBrowserPresenter)this.this$2.this$1.fragment.mPresenter).loadReadOrder(String.valueOf(this.this$2.this$1.fragment.book.getBookItem().mBookID), chapterIndex);
   }
}
