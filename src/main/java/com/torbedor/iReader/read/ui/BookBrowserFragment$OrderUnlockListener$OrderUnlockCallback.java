/*
 * Receives the ad-wall unlock reply for a read order. It first marks the listener's ad wall as
 * closed, then decides from the bundle whether a reward was granted. A granted reward posts a
 * cache-clear-and-reload task to the UI thread. A reward-count reply with no reward rebinds the
 * original order to its UnlockOrderView.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

class BookBrowserFragment$OrderUnlockListener$OrderUnlockCallback implements Callback {
   final ReadOrder order;
   final BookBrowserFragment$OrderUnlockListener this$1;
   final View view;

   BookBrowserFragment$OrderUnlockListener$OrderUnlockCallback(BookBrowserFragment$OrderUnlockListener listener, View view, ReadOrder order) {
      this.this$1 = listener;
      this.view = view;
      this.order = order;
   }

   @Override
   public void onReply(Bundle bundle, Object... args) {
      BookBrowserFragment$OrderUnlockListener listener = this.this$1;
      // The flag is reset on every reply, including a null or unrelated bundle.
      listener.adWallOpened = false;
      boolean isRewardCount;
      if(bundle != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
         isRewardCount = true;
      } else {
         isRewardCount = false;
      }

      boolean rewarded;
      // Requires both the reward-count command and a count above 0; a count of 0 or a missing key
      // leaves rewarded false.
      if(bundle != null && isRewardCount && bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0) {
         rewarded = true;
      } else {
         rewarded = false;
      }

      // The reload is posted through PluginRely.runOnUiThread because it touches the fragment's
      // book and presenter.
      if(rewarded) {
         PluginRely.runOnUiThread(new BookBrowserFragment$OrderUnlockListener$OrderUnlockCallback$ClearOrderCacheTask(this));
      } else if(isRewardCount && this.view instanceof UnlockOrderView) {
         ((UnlockOrderView)this.view).bindReadOrder(this.order);
      }

   }
}
