/*
 * Fee variant with integer type and code fields; initFormJson returns true without reading the
 * JSON.
 */
package com.torbedor.iReader.core.fee;

import org.json.JSONObject;

public class CodePay extends BaseFee {

    public int type;

    public int code;

    @Override
    public boolean initFormJson(JSONObject json) {
        return true;
    }

    @Override
    public void exec() {
    }

}
