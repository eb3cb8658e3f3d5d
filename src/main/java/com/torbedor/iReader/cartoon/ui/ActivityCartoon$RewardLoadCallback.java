/*
 * Receives the chapter fetcher's reward outcome for one ActivityCartoon and page index. It logs
 * the outcome and posts the matching fail or success runnable to the application handler, so the
 * follow-up UI work runs through that handler.
 */
package com.torbedor.iReader.cartoon.ui;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Fetcher.ChapterFetcher;
import com.torbedor.iReader.tools.LOG;

/**
 * 激励视频回调
 */
class ActivityCartoon$RewardLoadCallback implements ChapterFetcher.FetchCallback {
    final ActivityCartoon activity;
    /**
     * This index is sent back by the success runnable as arg1 of message 920037.
     */
    final int index;

    ActivityCartoon$RewardLoadCallback(ActivityCartoon cartoon, int i) {
        this.activity = cartoon;
        this.index = i;
    }

    @Override
    public void onRewardFailed() {
        LOG.I("GZGZ_Video", " ActivityCartoon requestWatchReward  onLoadFail ");
        IreaderApplication.getInstance().getHandler().post(new ActivityCartoon$RewardLoadCallback$RewardFailRunnable(this));
    }

    @Override
    public void onRewardSuccess(Object data) {
        LOG.I("GZGZ_Video", "ActivityCartoon  requestWatchReward  onLoadSuccess ");
        IreaderApplication.getInstance().getHandler().post(new ActivityCartoon$RewardLoadCallback$RewardSuccessRunnable(this));
        // The book-detail refresh flag is set only on success; the failure path leaves it
        // untouched.
        PluginRely.mRefreshBookDetail = true;
    }
}
