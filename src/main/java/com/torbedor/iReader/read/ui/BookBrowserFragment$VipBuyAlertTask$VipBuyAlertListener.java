/*
 * Handles button events from the VIP or super-VIP purchase dialog. Event type 11 confirms the
 * purchase on the fragment and logs a "buy" click. Event type 12 logs a "cancel" click, but only
 * in the super-VIP case. Each click event carries the presenter's book name and id.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class BookBrowserFragment$VipBuyAlertTask$VipBuyAlertListener implements IDefaultFooterListener {
   final BookBrowserFragment$VipBuyAlertTask task;

   BookBrowserFragment$VipBuyAlertTask$VipBuyAlertListener(BookBrowserFragment$VipBuyAlertTask task) {
      this.task = task;
   }

   @Override
   public void onEvent(int eventType, Object data) {
      // Event types other than 11 and 12 do nothing, and so does 12 when val$superVip is false.
      if(eventType != 11) {
         if(eventType == 12 && this.task.val$superVip) {
            EventMapData eventData = new EventMapData();
            eventData.page_type = "reading";
            eventData.page_name = ((BookBrowserPresenter)this.task.fragment.mPresenter).getBookName();
            eventData.page_key = ((BookBrowserPresenter)this.task.fragment.mPresenter).getBookId();
            eventData.cli_res_type = "cancel";
            eventData.block_type = "window";
            eventData.block_name = "svip购买书籍弹窗";
            Util.clickEvent(eventData);
         }
      } else {
         // The two flags are combined with a bitwise AND, not a logical one; for example,
         // firstFlag 3 and secondFlag 1 give 1, while 2 and 1 give 0.
         this.task.fragment.onVipBuyConfirmed(this.task.val$firstFlag & this.task.val$secondFlag);
         EventMapData eventData;
         // The confirmation call runs before the click event, and the event's block name depends
         // on whether the dialog was the super-VIP variant.
         if(this.task.val$superVip) {
            eventData = new EventMapData();
            eventData.page_type = "reading";
            eventData.page_name = ((BookBrowserPresenter)this.task.fragment.mPresenter).getBookName();
            eventData.page_key = ((BookBrowserPresenter)this.task.fragment.mPresenter).getBookId();
            eventData.cli_res_type = "buy";
            eventData.block_type = "window";
            eventData.block_name = "svip购买书籍弹窗";
            Util.clickEvent(eventData);
         } else {
            eventData = new EventMapData();
            eventData.page_type = "reading";
            eventData.page_name = ((BookBrowserPresenter)this.task.fragment.mPresenter).getBookName();
            eventData.page_key = ((BookBrowserPresenter)this.task.fragment.mPresenter).getBookId();
            eventData.cli_res_type = "buy";
            eventData.block_type = "window";
            eventData.block_name = "vip购买书籍弹窗";
            Util.clickEvent(eventData);
         }
      }

   }
}
