/*
 * Handles the server reply to an account-binding request. Event 0 gets the network-error toast,
 * and event 5 carries the response text, which is parsed as JSON. On success the returned userId
 * and nick are stored in the dialog's WithdrawInfo for the bound platform. BindAuthorRunnable is
 * then posted to the UI thread to start the withdrawal for the same type.
 */
package com.torbedor.iReader.read.withdrawal;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

class BindAuthorListener implements OnHttpEventListener {
    final  WithdrawCashDialog dialog;
    /**
     * Platform code that is passed on to setAccount and to requestWithdraw: 1 is weixin and 2 is
     * alipay.
     */
    final  int type;

    BindAuthorListener(WithdrawCashDialog dialog, int type) {
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
        APP.hideProgressDialog();
        if (event == 0) {
            APP.showToast(APP.getString(R.string.net_error_tips));
        } else if (event == 5) {
            try {
                JSONObject json = new JSONObject((String) obj);
                int code = json.optInt("code");
                JSONObject body = json.optJSONObject("body");

                // A nonzero code or an empty body counts as a failed bind, so the server's msg (or
                // the generic tip) is shown and no withdrawal is attempted.
                if (code != 0 || body == null || body.length() <= 0) {
                    dialog.showErrorMessage(json);
                    return;
                }

                if (dialog.withdrawInfo != null)
                    dialog.withdrawInfo.setAccount(type, body.optString("userId"),
                            body.optString("nick"));
                IreaderApplication.getInstance().runOnUiThread(new BindAuthorRunnable(this));

            } catch (Exception e) {
                APP.showToast(APP.getString(R.string.net_error_tips));
            }
        }
    }
}
