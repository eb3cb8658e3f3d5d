/*
 * Clears the shared read-order cache and asks the presenter to reload the read order for the
 * current chapter of the open book.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

class BookBrowserFragment$OrderUnlockListener$OrderRewardCallback$RefreshOrderCacheTask implements Runnable {
   final BookBrowserFragment$OrderUnlockListener$OrderRewardCallback this$2;

   BookBrowserFragment$OrderUnlockListener$OrderRewardCallback$RefreshOrderCacheTask(BookBrowserFragment$OrderUnlockListener$OrderRewardCallback callback) {
      this.this$2 = callback;
   }

   @Override
   public void run() {
      // The static cache may be null, so clear() runs only when it exists; the reload below runs
      // either way.
      if(BookBrowserPresenter.readOrderCache != null) {
         BookBrowserPresenter.readOrderCache.clear();
      }

      // The fragment is reached through this$2.this$1, and its presenter must be a
      // BookBrowserPresenter or the cast fails.
      int chapterIndex = this.this$2.this$1.fragment.book.getCurChapterIndex();
      ((BookBrowserPresenter)this.this$2.this$1.fragment.mPresenter).loadReadOrder(String.valueOf(this.this$2.this$1.fragment.book.getBookItem().mBookID), chapterIndex);
   }
}
