/*
 * Payment request for a named channel that stores the JSON it was given. For the one channel name
 * the code tests, ignoring case, the JSON must carry a non-empty Tn. exec then passes that value
 * with mode "00" to sendPayIntent, which returns early when no activity is current and otherwise
 * packs the fields into a Bundle.
 */
package com.torbedor.iReader.core.fee;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

import org.json.JSONObject;

/**
 * TCL 支付请求
 */
public class TclPay extends BaseFee {

    private String channel;
    private JSONObject json;

    /**
     * channel must be non-null, because initFormJson and exec call equalsIgnoreCase on it.
     */
    public TclPay(String channel) {
        this.channel = channel;
    }


    @Override
    public boolean initFormJson(JSONObject json) {
        // Stored before the null check. For other channels any non-null JSON is accepted.
        this.json = json;
        if (json == null)
            return false;
        if (channel.equalsIgnoreCase("TCL")) {
            String tn = json.optString("Tn", "");
            if (TextUtils.isEmpty(tn))
                return false;
        }
        return true;
    }

    @Override
    public void exec() {
        if (channel.equalsIgnoreCase("TCL")) {
            String tn = json.optString("Tn", "");
            sendPayIntent("00", tn, null);
        }
    }


    private void sendPayIntent(String exMode, String tn, String amount) {
        if (APP.getCurrActivity() == null)
            return;
        Bundle bd = new Bundle();
        bd.putInt("reqOriginalId", 2);
        bd.putString("ex_mode", exMode);
        bd.putString("tn", tn);
        bd.putString("extra", amount);
    }

}
