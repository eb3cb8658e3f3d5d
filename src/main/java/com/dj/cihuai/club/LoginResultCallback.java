/*
 * Receives the login result for a LoginJumpTask. After a successful login, a non-batch task is
 * requested again through requestFee with its own fields and listener. A failed login or a batch
 * task cancels the task through onFeeCancel.
 */
package com.dj.cihuai.club;

import com.torbedor.iReader.account.AccountHelper;

class LoginResultCallback implements AccountHelper.OnLoginListener {

    final LoginJumpTask owner;

    LoginResultCallback(LoginJumpTask owner) {
        this.owner = owner;
    }

    @Override
    public void onLogin(boolean loggedIn) {
        if (loggedIn) {
            LoginJumpTask spinner = owner;
            DownloadTask nn = owner.task;
            if(!nn.isBatch){
                spinner.helper.requestFee(spinner.task.batchIndex, nn.bookId, nn.chapterIds, nn.mediaType, nn.action, spinner.task.isBatch, 0, nn.listener);
                return;
            }
        }
        ClubFeeHelper.getInstance().onFeeCancel(owner.task.key);
    }
}
