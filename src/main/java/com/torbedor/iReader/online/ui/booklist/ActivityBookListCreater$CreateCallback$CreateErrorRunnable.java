/*
 * Runnable that the create callback posts to the main thread when a list cannot be created; it
 * either shows a plain network error or passes the code and message to the caller's
 * ResultCallback.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;

class ActivityBookListCreater$CreateCallback$CreateErrorRunnable implements Runnable {
    final ActivityBookListCreater$CreateCallback callback;
    final int code;
    final String message;

    ActivityBookListCreater$CreateCallback$CreateErrorRunnable(ActivityBookListCreater$CreateCallback createCallback, int i, String message) {
        this.callback = createCallback;
        this.code = i;
        this.message = message;
    }

    @Override
    public void run() {
        int i = this.code;
        // Code 0 whose message equals the network-error string is only shown as a toast, so a
        // ResultCallback never sees that case in onError.
        if (i == 0 && APP.getString(R.string.tip_net_error).equals(this.message)) {
            APP.showToast(this.message);
            return;
        }
        ActivityBookListCreater.ResultCallback resultCallback = this.callback.resultCallback;
        if (resultCallback != null) {
            resultCallback.onError(this.code, this.message);
        }
    }
}
