/*
 * Runnable that handles the purchase click on a VIP order: it reports the click together with the
 * recharge type, then opens the order's command URL page.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;

class BookBrowserFragment$OrderUnlockListener$VipOrderUnlockTask implements Runnable {
   final VipOrderRechargeBean recharge;
   final BookBrowserFragment$OrderUnlockListener this$1;
   final VipOrderExt vipOrder;

   BookBrowserFragment$OrderUnlockListener$VipOrderUnlockTask(BookBrowserFragment$OrderUnlockListener listener, VipOrderExt vipOrder, VipOrderRechargeBean recharge) {
      this.this$1 = listener;
      this.vipOrder = vipOrder;
      this.recharge = recharge;
   }

   @Override
   public void run() {
      BookBrowserFragment fragment = this.this$1.fragment;
      VipOrderExt order = this.vipOrder;
      // The click is reported before the page opens, so the report is sent even if opening the
      // page fails afterwards.
      fragment.reportBuyVipClick(order, this.recharge.type);
      fragment = this.this$1.fragment;
      String cmdUrl = this.vipOrder.cmdUrl;
      String rechargeType = this.recharge.type;
      boolean isContinue;
      // isContinue mirrors vipOrder.isContinue() and is passed on so the opened page knows whether
      // the order continues.
      if(this.vipOrder.isContinue()) {
         isContinue = true;
      } else {
         isContinue = false;
      }

      fragment.openUrlPage(cmdUrl, rechargeType, isContinue);
   }
}
