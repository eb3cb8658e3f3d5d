/*
 * Runnable that shows the reward-failed toast; the callback it holds is not used by run().
 */
package com.torbedor.iReader.read.ui;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;

class BookBrowserFragment$RewardFetchCallback$RewardFailTask implements Runnable {
   final BookBrowserFragment$RewardFetchCallback callback;

   BookBrowserFragment$RewardFetchCallback$RewardFailTask(BookBrowserFragment$RewardFetchCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      APP.showToast(R.string.reward_fail);
   }
}
