/*
 * Runnable that builds and shows the VIP purchase confirmation dialog, choosing the super-VIP or
 * the plain VIP texts from val$superVip. It inflates the dialog body and registers the listener
 * that handles the dialog buttons. It then shows the dialog through the activity's alert
 * controller and sends an "expose" event for that dialog variant. The two flags are not read here;
 * they are handed through this task to the listener for the confirm step.
 */
package com.torbedor.iReader.read.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dj.cihuai.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

class BookBrowserFragment$VipBuyAlertTask implements Runnable {
   final BookBrowserFragment fragment;
   final int val$firstFlag;
   final int val$secondFlag;
   final boolean val$superVip;

   BookBrowserFragment$VipBuyAlertTask(BookBrowserFragment fragment, int firstFlag, int secondFlag, boolean superVip) {
      this.fragment = fragment;
      this.val$firstFlag = firstFlag;
      this.val$secondFlag = secondFlag;
      this.val$superVip = superVip;
   }

   @Override
   public void run() {
      // The fragment must be attached to an ActivityBase; otherwise the cast fails before any
      // dialog is built.
      AlertDialogController controller = ((ActivityBase)this.fragment.getActivity()).getAlertDialogController();
      // The layout is inflated with no parent, so the controller gets a detached view group, and
      // its center margin is set before the dialog is shown.
      ViewGroup group = (ViewGroup)LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.alert_vip_buy, (ViewGroup)null);
      Util.applyAlertDialogCenterMargin(group);
      TextView tipView = (TextView)group.findViewById(R.id.alert_vip_buy);
      // The listener is registered before showDialog, so button events from this dialog reach it.
      controller.setListenerResult(new BookBrowserFragment$VipBuyAlertTask$VipBuyAlertListener(this));
      BookBrowserFragment host = this.fragment;
      int tipRes;
      // The tip text and, below, the title are each chosen from val$superVip, so both always match
      // the same variant.
      if(this.val$superVip) {
         tipRes = R.string.super_vip_buy_tip;
      } else {
         tipRes = R.string.vip_buy_tip;
      }

      tipView.setText(host.getString(tipRes));
      FragmentActivity activity = this.fragment.getActivity();
      host = this.fragment;
      int titleRes;
      if(this.val$superVip) {
         titleRes = R.string.super_vip_buy_title;
      } else {
         titleRes = R.string.vip_buy_title;
      }

      String title = host.getString(titleRes);
      BookBrowserFragment cancelHost = this.fragment;
      // buttonRes is reused: first it names the cancel label, then the confirm label; the cancel
      // text is passed to showDialog before the confirm text.
      int buttonRes = R.string.cancel;
      String cancelText = cancelHost.getString(buttonRes);
      host = this.fragment;
      buttonRes = R.string.vip_buy_yes;
      String confirmText = host.getString(buttonRes);
      // The last argument, true, is passed through to the controller unchanged.
      controller.showDialog(activity, group, title, cancelText, confirmText, true);
      String blockName;
      // The exposure event is sent only after showDialog returns, with a block name that matches
      // the variant shown, the same name the listener uses for its click events.
      if(!this.val$superVip) {
         EventMapData vipData = new EventMapData();
         vipData.page_type = "reading";
         vipData.page_name = ((BookBrowserPresenter)this.fragment.mPresenter).getBookName();
         vipData.page_key = ((BookBrowserPresenter)this.fragment.mPresenter).getBookId();
         vipData.cli_res_type = "expose";
         vipData.block_type = "window";
         blockName = "vip购买书籍弹窗";
         vipData.block_name = blockName;
         Util.showEvent(vipData);
      } else {
         EventMapData superVipData = new EventMapData();
         superVipData.page_type = "reading";
         superVipData.page_name = ((BookBrowserPresenter)this.fragment.mPresenter).getBookName();
         superVipData.page_key = ((BookBrowserPresenter)this.fragment.mPresenter).getBookId();
         superVipData.cli_res_type = "expose";
         superVipData.block_type = "window";
         blockName = "svip购买书籍弹窗";
         superVipData.block_name = blockName;
         Util.showEvent(superVipData);
      }
   }
}
