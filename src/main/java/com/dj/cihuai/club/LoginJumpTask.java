/*
 * Runs on the main looper after scheduleLoginJump and decides what happens to a task that needs
 * login. A task that isCurrentPlayFee rejects is dropped. When needsAuthCheck is true, the task is
 * deferred as a jumpLogin pendingBundle. Otherwise playback stops and the login flow starts with a
 * LoginResultCallback.
 */
package com.dj.cihuai.club;

import android.os.Bundle;

import com.dj.cihuai.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;

class LoginJumpTask implements java.lang.Runnable {

    final DownloadTask task;
    final Bundle bundle;
    final ClubFeeHelper helper;

    LoginJumpTask(ClubFeeHelper helper, DownloadTask task, Bundle bundle) {
        this.helper = helper;
        this.task = task;
        this.bundle = bundle;
    }

    public void run() {
        if (!helper.isCurrentPlayFee(task)) {
            helper.removeFee(task.key);
            if (task.action == 4) {
                helper.removeRetryFees();
            }
            return;
        }

        if (helper.needsAuthCheck(task)) {

            // The pending jump is saved only when neither the login nor the fee screen is showing,
            // and the task is then cancelled through onFeeCancel.
            if ((!(APP.getCurrActivity() instanceof LoginActivity)) && (!(APP.getCurrActivity() instanceof ActivityFee))) {
                helper.pendingBundle = new Bundle();
                helper.pendingBundle.putString("function", "jumpLogin");
                helper.pendingBundle.putString("key", task.key);
                helper.pendingBundle.putBoolean("needPlayerReusme", 8 == task.action);
                helper.pendingBundle.putInt("chapterId", task.getFirstChapterId());
                ClubFeeHelper.getInstance().onFeeCancel(task.key);
            }
            return;
        }

        PluginRely.showToast(R.string.str_voice_need_pay);
        com.torbedor.iReader.voice.media.PlayerController2.getInstance().stopPlaying(4, true);

        // bundle is the loginData given to scheduleLoginJump and may be null.
        AccountHelper.startLogin(APP.getCurrActivity(), bundle, 0, new LoginResultCallback(this));
    }
}
