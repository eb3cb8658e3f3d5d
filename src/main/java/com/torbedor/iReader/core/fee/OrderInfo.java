/*
 * Order record read from a JSON object into private fields: identifiers and codes, a callback URL,
 * contact details, an integer money amount, a purchase string and two boolean flags. initFormJson
 * uses the throwing getters for every key, so it returns true only when all of them are present
 * and of the right type.
 */
package com.torbedor.iReader.core.fee;

import org.json.JSONObject;

public class OrderInfo extends BaseFee {

    private String orderId;
    private String cpId;
    private String cpCode;
    private String game;
    private String appId;
    private String vacCode;
    private String customCode;
    private String callbackUrl;
    private String company;
    private String phone;
    private int money;
    private String buyStr;
    private boolean vacPay;
    private boolean otherPays;
    private String loginName;

    public OrderInfo() {
    }

    @Override
    public boolean initFormJson(JSONObject json) {
        JSONObject tempJson = json;
        try {
            orderId = tempJson.getString("orderId");
            cpId = tempJson.getString("cpId");
            cpCode = tempJson.getString("cpCode");
            appId = tempJson.getString("appId");

            vacCode = tempJson.getString("vacCode");
            customCode = tempJson.getString("customCode");
            callbackUrl = tempJson.getString("callbackUrl");
            company = tempJson.getString("company");
            game = tempJson.getString("game");
            phone = tempJson.getString("phone");
            money = tempJson.getInt("money");
            buyStr = tempJson.getString("buyStr");
            vacPay = tempJson.getBoolean("vacPay");
            otherPays = tempJson.getBoolean("otherPays");
            loginName = tempJson.getString("loginName");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void exec() {

    }

}
