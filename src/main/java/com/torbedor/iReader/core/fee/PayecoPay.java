/*
 * Fee variant that keeps the res string from its JSON. Parsing fails with an error log when res is
 * missing or the JSON is unusable, and exec has an empty body.
 */
package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class PayecoPay extends BaseFee {

    private String res;


    @Override
    public boolean initFormJson(JSONObject json) {
        JSONObject tempJson = json;
        try {
            res = tempJson.getString("res");
        } catch (Exception e) {
            LOG.E("FeePayeco", "payeco order fail");
            return false;
        }
        return true;
    }

    @Override
    public void exec() {
    }

    private void sendPayeco(String orderData, String orderId, String merchantId) {
    }

}
