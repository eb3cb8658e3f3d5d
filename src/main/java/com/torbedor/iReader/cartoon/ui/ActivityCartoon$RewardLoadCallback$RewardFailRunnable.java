/*
 * Shows the reward-failure toast when it runs; it is posted to the application handler when a
 * reward video fails.
 */
package com.torbedor.iReader.cartoon.ui;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;

/**
 * 奖励视频失败
 */
class ActivityCartoon$RewardLoadCallback$RewardFailRunnable implements Runnable {
    final ActivityCartoon$RewardLoadCallback loadCallback;

    ActivityCartoon$RewardLoadCallback$RewardFailRunnable(ActivityCartoon$RewardLoadCallback callback) {
        this.loadCallback = callback;
    }

    @Override
    public void run() {
        APP.showToast(R.string.reward_fail);
    }
}
