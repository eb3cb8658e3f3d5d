/*
 * Handles the reply to an ad-wall reward request for a locked read order. It checks the reply
 * bundle for a reward-count result. A positive count schedules a cache refresh and reload on the
 * UI thread, while a zero count rebinds the unchanged order to its unlock view.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

class BookBrowserFragment$OrderUnlockListener$OrderRewardCallback implements Callback {
   final ReadOrder order;
   final BookBrowserFragment$OrderUnlockListener this$1;
   final View view;

   BookBrowserFragment$OrderUnlockListener$OrderRewardCallback(BookBrowserFragment$OrderUnlockListener listener, View view, ReadOrder order) {
      this.this$1 = listener;
      this.view = view;
      this.order = order;
   }

   @Override
   public void onReply(Bundle bundle, Object... args) {
      boolean isRewardCount;
      // The reply counts as a reward-count result only when the command key holds exactly the
      // reward-count string; a null bundle never matches.
      if(bundle != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
         isRewardCount = true;
      } else {
         isRewardCount = false;
      }

      boolean rewarded;
      // A missing count defaults to 0, so it counts as not rewarded; for example, a count of 1 is
      // rewarded and 0 is not.
      if(bundle != null && isRewardCount && bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0) {
         rewarded = true;
      } else {
         rewarded = false;
      }

      // Replies of any other kind fall through both branches and change nothing.
      if(rewarded) {
         PluginRely.runOnUiThread(new BookBrowserFragment$OrderUnlockListener$OrderRewardCallback$RefreshOrderCacheTask(this));
      } else if(isRewardCount && this.view instanceof UnlockOrderView) {
         ((UnlockOrderView)this.view).bindReadOrder(this.order);
      }

   }
}
