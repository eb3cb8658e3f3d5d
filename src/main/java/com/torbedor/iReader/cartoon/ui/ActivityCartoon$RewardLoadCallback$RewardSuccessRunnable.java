/*
 * Runs on the application handler after a reward video succeeds. It shows a toast chosen by the
 * cartoon's fee unit and applies any pending auto-order. It then marks the activity as loading and
 * awaiting refresh, passes the open book's id and file to the database adapter's reset call, and
 * schedules message 920037 for the activity's handler.
 */
package com.torbedor.iReader.cartoon.ui;

import android.os.Message;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.fee.AutoOrderManager;

/**
 * 奖励视频成功
 */
class ActivityCartoon$RewardLoadCallback$RewardSuccessRunnable implements Runnable {
    final ActivityCartoon$RewardLoadCallback loadCallback;

    ActivityCartoon$RewardLoadCallback$RewardSuccessRunnable(ActivityCartoon$RewardLoadCallback callback) {
        this.loadCallback = callback;
    }

    @Override
    public void run() {
        // A fee unit of 20 picks the reward_sucess_chap string; any other value picks
        // reward_sucess_full.
        if (this.loadCallback.activity.cartoonInfo.feeUnit == 20) {
            APP.showToast(APP.getString(R.string.reward_sucess_chap));
        } else {
            APP.showToast(R.string.reward_sucess_full);
        }
        AutoOrderManager.getInstance().applyPendingAutoOrder();
        this.loadCallback.activity.chapterLoading = true;
        // The reader or its book item may be absent, and in that case the database reset is
        // skipped.
        if (this.loadCallback.activity.cartoonReader != null && this.loadCallback.activity.cartoonReader.getBookItem() != null) {
            DBAdapter.getInstance().resetTmpInsertBookIdAndPath(this.loadCallback.activity.cartoonReader.getBookItem().mBookID, this.loadCallback.activity.cartoonReader.getBookItem().mFile);
        }
        this.loadCallback.activity.pendingRefresh = true;
        Message msg = Message.obtain();
        msg.what = 920037;
        // arg1 carries the index the callback was built with, and the message reaches the
        // activity's handler after 500 ms.
        msg.arg1 = this.loadCallback.index;
        this.loadCallback.activity.getHandler().sendMessageDelayed(msg, 500);
    }
}
