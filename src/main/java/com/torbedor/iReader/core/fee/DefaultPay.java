/*
 * Fee variant holding a string value; initFormJson returns true without reading its JSON.
 */
package com.torbedor.iReader.core.fee;

import org.json.JSONObject;

public class DefaultPay extends BaseFee {

    public String value;

    @Override
    public boolean initFormJson(JSONObject json) {
        return true;
    }

    @Override
    public void exec() {
    }
}
