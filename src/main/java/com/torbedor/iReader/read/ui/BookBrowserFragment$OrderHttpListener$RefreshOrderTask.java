/*
 * Runs on the application handler after an order request succeeds. It looks up the order cached
 * for this chapter. If that order's fee info has auto-buy switched on, the book is marked for auto
 * ordering both in AutoOrderManager and on its book item. It then empties the shared order cache
 * when asked to, reports a membership unlock with code 20, and downloads the chapter.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

import java.util.HashMap;

class BookBrowserFragment$OrderHttpListener$RefreshOrderTask implements Runnable {
   final BookBrowserFragment$OrderHttpListener listener;

   BookBrowserFragment$OrderHttpListener$RefreshOrderTask(final BookBrowserFragment$OrderHttpListener listener) {
      this.listener = listener;
   }

   public void run() {
      // The key is the owner's prefix followed by the chapter index; for example, prefix "p" and
      // index 7 give "p7". A missing entry skips the auto-buy step.
      String orderKey = this.listener.owner.orderKeyPrefix + this.listener.chapterIndex;
      ReadOrder order = BookBrowserPresenter.readOrders.get(orderKey);
      if(order != null) {
         FeePreInfo feePreInfo = order.mFeePreInfo;
         if(feePreInfo != null && feePreInfo.getAutoBuySwitch()) {
            AutoOrderManager.getInstance().setPendingAutoOrder(this.listener.owner.book.getBookItem().mBookID, true);
            AutoOrderManager.setAutoOrder(this.listener.owner.book.getBookItem().mBookID, true);
            this.listener.owner.book.getBookItem().mAutoOrder = 1;
         }
      }

      // Clearing happens after the lookup, because clearing first would remove the entry read
      // above.
      if(this.listener.clearCache) {
         HashMap<String, ReadOrder> readOrders = BookBrowserPresenter.readOrders;
         if(readOrders != null) {
            readOrders.clear();
         }
      }

      this.listener.owner.onMembershipUnlockSuccess(20, this.listener.chapterIndex);
      this.listener.owner.downloadChapter(this.listener.chapterIndex, false);
   }
}
